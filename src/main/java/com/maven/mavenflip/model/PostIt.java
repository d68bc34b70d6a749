/*
 * Holds a note's page id, position, size, text and id string, plus the Android view currently
 * drawing it. Because viewPostIt is transient, Java serialization drops the view, so a
 * deserialized note comes back with a null view and needs a new one through setViewPostIt.
 */
package com.maven.mavenflip.model;

import android.view.View;
import java.io.Serializable;

/**
 * A note placed on a page.
 */
public class PostIt implements Serializable {

    private int dbId;
    private int idPage;
    /**
     * Position and size are floats, and this class enforces no unit or range on them.
     */
    private float x;
    private float y;
    private float width;
    private float height;
    private String text;
    /**
     * postid is a String kept apart from the int dbId; neither is derived from the other here.
     */
    private String postid;
    /**
     * A view cannot be serialized, so this field is excluded; it is only a link to the on-screen
     * view, not note data.
     */
    private transient View viewPostIt;

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public int getIdPage() {
        return idPage;
    }

    public void setIdPage(int idPage) {
        this.idPage = idPage;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public View getViewPostIt() {
        return viewPostIt;
    }

    public void setViewPostIt(View viewPostIt) {
        this.viewPostIt = viewPostIt;
    }
}
