/*
 * Holds a word's text and its box on a page in integer units, along with further page values, and
 * turns the box into a scaled RectF. getRectF is the only logic; everything else is plain field
 * access.
 */
package com.maven.mavenflip.model;

import android.graphics.RectF;

/**
 * A word of a page's text with the area it covers on the page.
 */
public class TextItem {

    private int dbId;
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * px, py, pagew and pageh are stored alongside the box but are not used by getRectF.
     */
    private int px;
    private int py;
    private int pagew;
    private int pageh;
    private int idPage;
    private String text;

    /**
     * Divides the left (x), top (y), right (x + width) and bottom (y + height) edges by factor in
     * float arithmetic; for example, x=200, y=100, width=50, height=20 with factor 2 gives
     * RectF(100, 50, 125, 60). The sums are int and are computed before the division. A factor of
     * 0 produces infinite or NaN edges instead of throwing.
     */
    public RectF getRectF(float factor) {
        return new RectF(x / factor, y / factor, (x + width) / factor, (y + height) / factor);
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

    public int getPx() {
        return px;
    }

    public void setPx(int px) {
        this.px = px;
    }

    public int getPy() {
        return py;
    }

    public void setPy(int py) {
        this.py = py;
    }

    public int getPagew() {
        return pagew;
    }

    public void setPagew(int pagew) {
        this.pagew = pagew;
    }

    public int getPageh() {
        return pageh;
    }

    public void setPageh(int pageh) {
        this.pageh = pageh;
    }

    public int getIdPage() {
        return idPage;
    }

    public void setIdPage(int idPage) {
        this.idPage = idPage;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
