/*
 * Holds one help page's two int values and its title and text, with plain getters and setters and
 * no checks; this class is not Serializable.
 */
package com.maven.mavenflip.model;

/**
 * A page of the help tutorial.
 */
public class Help {

    private int background;
    private int icon;
    private String title;
    private String text;

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
