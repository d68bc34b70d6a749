/*
 * Carries one banner's data as plain mutable fields, each read and written through its own getter
 * and setter with no checks, so any value, including null or a negative size, is kept as given.
 * The class implements Serializable and every field is an int or a String, so a Banner can be
 * serialized whole.
 */
package com.maven.mavenflip.model;

import java.io.Serializable;

/**
 * A banner of the app, of a publication or of a page: an image, a zip or html shown at a place.
 */
public class Banner implements Serializable {

    /**
     * Every int field starts at 0 and every String field at null until its setter runs, so an id
     * that was never set reads the same as a real 0.
     */
    private int dbId;
    private int width;
    private int height;
    private int idPage;
    private int idPublish;
    private int idIssue;
    private String link;
    /**
     * type, src, media, place and html are free strings; nothing in this class compares them with
     * a set of allowed values.
     */
    private String type;
    private String src;
    private String media;
    private String place;
    private String html;

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getIdPage() {
        return idPage;
    }

    public void setIdPage(int idPage) {
        this.idPage = idPage;
    }

    public int getIdPublish() {
        return idPublish;
    }

    public void setIdPublish(int idPublish) {
        this.idPublish = idPublish;
    }

    public int getIdIssue() {
        return idIssue;
    }

    public void setIdIssue(int idIssue) {
        this.idIssue = idIssue;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
