/*
 * Holds one gallery picture as a plain serializable bean: its database row id, title, link, the
 * gallery it belongs to by both id and title, and a page number. Every accessor reads or writes
 * its field directly, with no checks.
 */
package com.maven.mavenflip.model;

import java.io.Serializable;

/**
 * A picture of a gallery.
 */
public class Pic implements Serializable {

    private int dbId;
    private String title;
    private String href;
    /**
     * The gallery is kept both as idGallery and as galleryTitle, and nothing in this class keeps
     * the two consistent.
     */
    private int idGallery;
    private int nrPage;
    private String galleryTitle;

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public int getIdGallery() {
        return idGallery;
    }

    public void setIdGallery(int idGallery) {
        this.idGallery = idGallery;
    }

    public int getNrPage() {
        return nrPage;
    }

    public void setNrPage(int nrPage) {
        this.nrPage = nrPage;
    }

    public String getGalleryTitle() {
        return galleryTitle;
    }

    public void setGalleryTitle(String galleryTitle) {
        this.galleryTitle = galleryTitle;
    }
}
