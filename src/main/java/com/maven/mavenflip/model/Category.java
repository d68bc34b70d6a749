/*
 * Holds one category's two numeric ids, its three titles and its image and thumb strings as
 * mutable fields with plain getters and setters; with only int and String fields it can be
 * serialized whole.
 */
package com.maven.mavenflip.model;

import java.io.Serializable;

/**
 * A category of publications, with its titles in each language.
 */
public class Category implements Serializable {

    private int dbId;
    /**
     * categoryId is kept apart from dbId, and nothing here links the two or requires them to
     * match.
     */
    private int categoryId;
    private String title;
    /**
     * title, titleEn and titleEs are independent; no getter falls back to another title when one
     * is null.
     */
    private String titleEn;
    private String titleEs;
    private String image;
    private String thumb;

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getTitleEs() {
        return titleEs;
    }

    public void setTitleEs(String titleEs) {
        this.titleEs = titleEs;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
