/*
 * Plain holder for a radio station's name, description, url and selected flag; each is null or
 * false until set.
 */
package com.maven.noticias.model;

/**
 * A radio station of the news service.
 */
public class Radio {

    private String name;
    private String description;
    private String url;
    /**
     * selected is only a stored flag; setting it on one radio does not clear it on the others.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
