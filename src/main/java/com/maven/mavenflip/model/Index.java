/*
 * Holds one contents entry's three int ids, its page number and its title as Serializable mutable
 * fields with plain getters and setters.
 */
package com.maven.mavenflip.model;

import java.io.Serializable;

/**
 * An entry of an issue's table of contents, pointing at a page.
 */
public class Index implements Serializable {

    private int dbId;
    /**
     * pageId and numberPage are stored apart, both default to 0, and nothing here keeps them
     * consistent with each other.
     */
    private int pageId;
    private int numberPage;
    private int idIssue;
    private String title;

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getNumberPage() {
        return numberPage;
    }

    public void setNumberPage(int numberPage) {
        this.numberPage = numberPage;
    }

    public int getIdIssue() {
        return idIssue;
    }

    public void setIdIssue(int idIssue) {
        this.idIssue = idIssue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
