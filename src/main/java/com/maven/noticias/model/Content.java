/*
 * Gson model for one page of news results: the JSON "content" array fills the news list, alongside
 * paging totals and first/last flags.
 */
package com.maven.noticias.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A page of news from the news service.
 */
public class Content {

    /**
     * Maps the JSON key "content" to this field, so renaming the field does not change parsing.
     */
    @SerializedName("content")
    private ArrayList<News> news;
    /**
     * Totals are held as double; callers must convert them before using them as int counts or
     * indexes.
     */
    private double totalPages;
    private double totalElements;
    private boolean first;
    private boolean last;

    public ArrayList<News> getNews() {
        return news;
    }

    public void setNews(ArrayList<News> news) {
        this.news = news;
    }

    public double getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(double totalPages) {
        this.totalPages = totalPages;
    }

    public double getTotalElements() {
        return totalElements;
    }

    public void setTotalElements(double totalElements) {
        this.totalElements = totalElements;
    }

    public boolean getFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean getLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
