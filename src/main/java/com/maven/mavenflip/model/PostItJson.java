/*
 * Carries a note in the shape sent to the post-it service, with every field held as a String,
 * including page, position and size. Numeric values taken from a PostIt must be turned into text
 * before they are set. The class is not Serializable and does no validation; accessors pass values
 * straight through.
 */
package com.maven.mavenflip.model;

/**
 * A note as the post-it service receives it.
 */
public class PostItJson {

    private String chave;
    private String device;
    private String pg;
    private String descricao;
    /**
     * top, left, height and width hold numbers as text, and nothing here checks that they parse.
     */
    private String top;
    private String left;
    private String height;
    private String width;
    private String tipo;

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getPg() {
        return pg;
    }

    public void setPg(String pg) {
        this.pg = pg;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
