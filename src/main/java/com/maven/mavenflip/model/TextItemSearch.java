/*
 * Adds to TextItem a cd and ed string pair, a page id, a number and a text string, each with a
 * plain getter and setter; the strings start null and the ints start at zero.
 */
package com.maven.mavenflip.model;

public class TextItemSearch extends TextItem {
    private String cd;
    private String ed;
    private int pageid;
    private int number;
    private String textContent;

    public String getCd() {
        return cd;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public String getEd() {
        return ed;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }

    public int getPageid() {
        return pageid;
    }

    public void setPageid(int pageid) {
        this.pageid = pageid;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }
}
