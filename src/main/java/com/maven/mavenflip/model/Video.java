/*
 * Describes a video hotspot on a page: its rectangle, the link it opens, the page it belongs to, a
 * label, an online flag and an icon. The geometry getters turn the x, y, width and height fields
 * into Android rectangles, either in absolute units or as fractions of a given page size.
 * getVideo_id derives the ID from the href query string. Instances implement Serializable, so they
 * can go through Java serialization as a whole.
 */
package com.maven.mavenflip.model;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;

public class Video implements Serializable {

    private int dbId;
    private int x;
    private int y;
    private int width;
    private int height;
    private String href;
    private int idPage;
    private int nrPage;
    private String label;
    private int online;
    private String video_id;
    private String icon;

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

    /**
     * The edges are derived from position plus size; x=10 and width=50 give left 10 and right 60.
     */
    public Rect getRect(){
        return new Rect(x,y,x+width,y+height);
    }

    public RectF getRectF(int w, int h){
        return new RectF((h+x) / w, y / w , (h+x+width) / w , (y+height) / w);
    }

    /**
     * Divides by float so the result is a fraction of the page, for example x=100, width=200,
     * w=1000 gives left 0.1 and right 0.3; w and h must be non-zero.
     */
    public RectF getRectPer(int w, int h){
        return new RectF(x / (float)w, y / (float)h , (x+width) / (float)w , (y+height) / (float)h);
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public int getIdPage() {
        return idPage;
    }

    public void setIdPage(int idPage) {
        this.idPage = idPage;
    }

    public int getNrPage() {
        return nrPage;
    }

    public void setNrPage(int nrPage) {
        this.nrPage = nrPage;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    /**
     * Requires a non-null href. It takes the text after the first "v=" and cuts it at the first
     * '&', so "watch?v=abc&t=5" yields "abc"; an href without "v=" yields an empty string.
     */
    public String getVideo_id(){

        String video_id="";

        if(href.contains("v=")) {
            video_id = href.split("v=")[1];
            int ampersandPosition = video_id.indexOf('&');
            if (ampersandPosition != -1) {
                video_id = video_id.substring(0, ampersandPosition);
            }
        }

        return video_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
