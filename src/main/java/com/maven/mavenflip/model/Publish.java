/*
 * Describes one publication: its title, cover and client, type and category, a background for each
 * screen orientation, and a set of URL strings for push, install, register, password recovery,
 * permissions, contact and store pages. Almost every method reads or writes one private field; the
 * exceptions are toString and addBanners, which appends to banners. The no-argument constructor
 * sets nothing, so object fields begin null and int fields begin at zero.
 */
package com.maven.mavenflip.model;

import java.util.List;

public class Publish {

    private String cliente;
    private String titulo;
    private String pushUrl;
    private String capa;
    private String cd;
    /**
     * Defaults to 0 until setDbId runs.
     */
    private int dbId;

    private String ep;
    private String type;
    private int categoria;
    private String periodicidade;

    /**
     * Boxed Booleans have three states, and unboxing an unset null into a boolean throws
     * NullPointerException, so callers test for null first.
     */
    private Boolean allowRegister;
    private Boolean allowForget;

    /**
     * Two separate background strings, one per orientation, with no fallback from one to the
     * other.
     */
    private String backgroundportrait;
    private String backgroundlandscape;

    private String prefix;
    private String sobre;
    private String installUrl;
    private String registerUrl;
    private String cadastroUrl;
    private String forgetUrl;
    private String permissionUrl;

    private String postItUrl;
    private String contactUrl;
    private String lojaProdutoUrl;

    /**
     * Stays null until setBanners supplies a list; addBanners depends on that list existing.
     */
    private List<Banner> banners;
    private String urlForgetUsername;
    private String categoryIssueUrl;


    /**
     * Leaves every field at its default, banners included.
     */
    public Publish() {
    }


    @Override
    public String toString() {
        // Joins cd, title and cover with colons: cd "abc", titulo "News" and capa null give
        // "abc:News:null".
        return cd + ":" + titulo + ":" + capa;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getCapa() {
        return capa;
    }

    public void setCapa(String capa) {
        this.capa = capa;
    }

    public String getCd() {
        return cd;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public String getEp() {
        return ep;
    }

    public void setEp(String ep) {
        this.ep = ep;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCategoria() {
        return categoria;
    }

    public void setCategoria(int categoria) {
        this.categoria = categoria;
    }

    public String getPeriodicidade() {
        return periodicidade;
    }

    public void setPeriodicidade(String periodicidade) {
        this.periodicidade = periodicidade;
    }

    /**
     * Returns the stored list itself, or null if none was set.
     */
    public List<Banner> getBanners() {
        return banners;
    }

    /**
     * Keeps the caller's list by reference, and later addBanners calls append to that same list,
     * so it must accept add; a fixed-size list throws UnsupportedOperationException there.
     */
    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    /**
     * Appends one banner to the current list; while banners is still null this throws
     * NullPointerException, so setBanners must run first.
     */
    public void addBanners(Banner banner) {
        this.banners.add(banner);
    }

    public String getSobre() {
        return sobre;
    }

    public void setSobre(String sobre) {
        this.sobre = sobre;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public void setRegisterUrl(String registerUrl) {
        this.registerUrl = registerUrl;
    }

    public String getCadastroUrl() {
        return cadastroUrl;
    }

    public void setCadastroUrl(String cadastroUrl) {
        this.cadastroUrl = cadastroUrl;
    }

    public String getForgetUrl() {
        return forgetUrl;
    }

    public void setForgetUrl(String forgetUrl) {
        this.forgetUrl = forgetUrl;
    }

    /**
     * Returns the boxed value, null if it was never set.
     */
    public Boolean getAllowRegister() {
        return allowRegister;
    }

    public void setAllowRegister(Boolean allowRegister) {
        this.allowRegister = allowRegister;
    }

    public Boolean getAllowForget() {
        return allowForget;
    }

    public void setAllowForget(Boolean allowForget) {
        this.allowForget = allowForget;
    }

    public String getBackgroundportrait() {
        return backgroundportrait;
    }

    public void setBackgroundportrait(String backgroundportrait) {
        this.backgroundportrait = backgroundportrait;
    }

    public String getBackgroundlandscape() {
        return backgroundlandscape;
    }

    public void setBackgroundlandscape(String backgroundlandscape) {
        this.backgroundlandscape = backgroundlandscape;
    }

    public String getPermissionUrl() {
        return permissionUrl;
    }

    public void setPermissionUrl(String permissionUrl) {
        this.permissionUrl = permissionUrl;
    }

    public String getPostItUrl() {
        return postItUrl;
    }

    public void setPostItUrl(String postItUrl) {
        this.postItUrl = postItUrl;
    }

    public String getContactUrl() {
        return contactUrl;
    }

    public void setContactUrl(String contactUrl) {
        this.contactUrl = contactUrl;
    }

    public String getLojaProdutoUrl() {
        return lojaProdutoUrl;
    }

    public void setLojaProdutoUrl(String lojaProdutoUrl) {
        this.lojaProdutoUrl = lojaProdutoUrl;
    }

    public String getUrlForgetUsername() {
        return urlForgetUsername;
    }

    public void setUrlForgetUsername(String urlForgetUsername) {
        this.urlForgetUsername = urlForgetUsername;
    }

    public String getCategoryIssueUrl() {
        return categoryIssueUrl;
    }

    public void setCategoryIssueUrl(String categoryIssueUrl) {
        this.categoryIssueUrl = categoryIssueUrl;
    }
}
