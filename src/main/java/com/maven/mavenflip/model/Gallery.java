/*
 * Stores a gallery's rectangle in whole-number coordinates together with a list of Pic objects,
 * and turns that rectangle into an android RectF, either scaled by an integer divisor with a
 * horizontal shift or as fractions of a given width and height.
 */
package com.maven.mavenflip.model;

import android.graphics.RectF;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A gallery area on a page and its pictures.
 */
public class Gallery implements Serializable {

    private int dbId;
    private int x;
    private int y;
    private int width;
    private int height;
    private int idPage;
    private String title;
    private String icon;
    private ArrayList<Pic> pics = new ArrayList<>();

    /**
     * Each edge is computed in int arithmetic before RectF gets it, so remainders are dropped, and
     * sum shifts only left and right: x=10, y=20, width=30, height=40, sum=100, div=2 gives (55,
     * 10, 70, 30). A div of 0 throws ArithmeticException.
     */
    public RectF getRectF(int div, int sum) {
        return new RectF((x + sum) / div, (y) / div, (x + sum + width) / div, (y + height) / div);
    }

    /**
     * Divides by w and h as floats, so x=100, width=200, w=1000 gives left 0.1 and right 0.3; a
     * zero w or h gives infinite or NaN edges, not an exception.
     */
    public RectF getRectPer(int w, int h) {
        return new RectF((x) / (float) w, (y) / (float) h, (x + width) / (float) w, (y + height) / (float) h);
    }

    public void addPics(Pic pic) {
        pics.add(pic);
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public ArrayList<Pic> getPics() {
        return pics;
    }

    public void setPics(ArrayList<Pic> pics) {
        this.pics = pics;
    }
}
