/*
 * Describes one edition, with descriptive strings (title, number, description, prices, cover,
 * category text), long dates and sizes, counters for download progress and reading position, and
 * lists of pages, indexes and banners. It is Serializable, so every field, including the lists,
 * goes along when the object is serialized, and Page, Index and Banner must also be serializable
 * for that to succeed. The constructor fills pages and indexes with empty lists, but banners stays
 * null until setBanners runs. Apart from toString and getDataFormatada, each method reads or
 * writes one field.
 */
package com.maven.mavenflip.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Issue implements Serializable {

    private String titulo;
    private String numero;
    private String ed;
    private String periodicidade;
    private long data;
    private String preview;
    private String capaedicao;
    private String id;
    private String Acesso;
    private long	dataUpdate;
    private String cd;

    private String dataDesc;
    private String dataText;
    private String	linkshare;
    private String	metatags;
    private String	description;
    private int	buy;
    private String	price;
    private String	pricePlay;
    private int favority;
    private int lastreadpage;
    private String sku;
    private String adMagSmart;
    private String categorias;
    private long dataDownload;
    private int auto;
    private long bytes;
    private String especial;

    // Auxiliaries
    private List<Page>	pages;
    private List<Index>	indexes;
    /**
     * Unlike pages and indexes, this is left null by the constructor.
     */
    private List<Banner> banners;

    /**
     * Int id that defaults to 0; it sits beside the String id field and is set separately from it.
     */
    private int	dbId;
    /**
     * These three ints are set independently; the class does not tie downloadActual to downloadMax
     * or to downloadStatus.
     */
    private int	downloadStatus;
    private int	downloadMax;
    private int	downloadActual;
    /**
     * Boxed Integer, so it is null until set, while the int dbId defaults to 0.
     */
    private Integer	idPublish;

    /**
     * Starts with empty mutable ArrayLists so callers can add pages and indexes at once without
     * null checks.
     */
    public Issue() {
        setIndexes(new ArrayList<>());
        setPages(new ArrayList<>());
    }

	@Override
	public String toString() {
		// Joins ed, title and capaedicao with colons, and null fields print as "null": ed "12",
		// titulo null and capaedicao "c.jpg" give "12:null:c.jpg".
		return ed + ":" + getTitulo() + ":" + capaedicao;
	}

    // Getters and Setters

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getEd() {
        return ed;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }

    public String getPeriodicidade() {
        return periodicidade;
    }

    public void setPeriodicidade(String periodicidade) {
        this.periodicidade = periodicidade;
    }

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getCapaedicao() {
        return capaedicao;
    }

    public void setCapaedicao(String capaedicao) {
        this.capaedicao = capaedicao;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAcesso() {
        return Acesso;
    }

    public void setAcesso(String Acesso) {
        this.Acesso = Acesso;
    }

    public String getCd() {
        return cd;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public Integer getIdPublish() {
        return idPublish;
    }

    public void setIdPublish(Integer idPublish) {
        this.idPublish = idPublish;
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadMax() {
        return downloadMax;
    }

    public void setDownloadMax(int downloadMax) {
        this.downloadMax = downloadMax;
    }

    public int getDownloadActual() {
        return downloadActual;
    }

    public void setDownloadActual(int downloadActual) {
        this.downloadActual = downloadActual;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes alter this Issue.
     */
    public List<Index> getIndexes() {
        return indexes;
    }

    /**
     * Keeps the given reference; passing null replaces the empty list the constructor created.
     */
    public void setIndexes(List<Index> indexes) {
        this.indexes = indexes;
    }

    /**
     * Returns the stored list itself, so adding to it adds pages to this Issue.
     */
    public List<Page> getPages() {
        return pages;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public String getDataDesc() {
        return dataDesc;
    }

    public void setDataDesc(String dataDesc) {
        this.dataDesc = dataDesc;
    }

    public String getDataText() {
        return dataText;
    }

    /**
     * Prefers dataText when it is non-null and has at least one character, and otherwise falls
     * back to dataDesc, which may itself be null; dataText "" with dataDesc "abc" gives "abc".
     */
    public String getDataFormatada() {
        if(dataText != null && !dataText.isEmpty()){
            return dataText;
        }
        return dataDesc;
    }

    public void setDataText(String dataText) {
        this.dataText = dataText;
    }

    public String getLinkshare() {
        return linkshare;
    }

    public void setLinkshare(String linkshare) {
        this.linkshare = linkshare;
    }

    public String getMetatags() {
        return metatags;
    }

    public void setMetatags(String metatags) {
        this.metatags = metatags;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getBuy() {
        return buy;
    }

    public void setBuy(int buy) {
        this.buy = buy;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPricePlay() {
        return pricePlay;
    }

    public void setPricePlay(String pricePlay) {
        this.pricePlay = pricePlay;
    }

    public int getFavority() {
        return favority;
    }

    public void setFavority(int favority) {
        this.favority = favority;
    }

    public int getLastreadpage() {
        return lastreadpage;
    }

    public void setLastreadpage(int lastreadpage) {
        this.lastreadpage = lastreadpage;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getAdMagSmart() {
        return adMagSmart;
    }

    public void setAdMagSmart(String adMagSmart) {
        this.adMagSmart = adMagSmart;
    }

    public long getDataUpdate() {
        return dataUpdate;
    }

    public void setDataUpdate(long dataUpdate) {
        this.dataUpdate = dataUpdate;
    }

    public long getDataDownload() {
        return dataDownload;
    }

    public void setDataDownload(long dataDownload) {
        this.dataDownload = dataDownload;
    }

    public String getCategorias() {
        return categorias;
    }

    public void setCategorias(String categorias) {
        this.categorias = categorias;
    }

    public int getAuto() {
        return auto;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public String getEspecial() {
        return especial;
    }

    public void setEspecial(String especial) {
        this.especial = especial;
    }

    /**
     * May return null, since the constructor creates no banners list.
     */
    public List<Banner> getBanners() {
        return banners;
    }

    /**
     * Stores the reference as given; nothing copies the list.
     */
    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }
}
