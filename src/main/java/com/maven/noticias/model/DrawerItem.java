/*
 * Serializable model of a news menu entry with its nested sub-entries, so a whole menu tree can
 * travel in a Bundle or Intent. Fields are plain values filled through setters or the id-and-name
 * constructor. subMenus starts as an empty list, so a new item has no children rather than null.
 */
package com.maven.noticias.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An item of the news menu (drawer and tag bar), with its sub-items.
 */
public class DrawerItem implements Serializable {

    private int id;
    private String name;
    /**
     * order is stored as given; nothing here sorts subMenus by it.
     */
    private int order;
    /**
     * parentId holds another item's id, while the tree itself is held in subMenus; this class does
     * not link the two.
     */
    private int parentId;
    private String description;
    private String type;
    private int productId;
    /**
     * active is kept as a String, not a boolean.
     */
    private String active;
    private int languageId;
    private int layoutId;
    private String pageUrl;
    /**
     * Colours are stored as strings as received; nothing here parses or checks them.
     */
    private String color;
    private String bgcolor;
    private String iconcolor;
    private String environment;
    private String appVertical;
    private String appHorizontal;
    private String iconeMenuapp;
    /**
     * Starting with an empty list means getSubMenus returns null only after setSubMenus is given
     * null.
     */
    private ArrayList<DrawerItem> subMenus = new ArrayList<>();

    /**
     * Leaves every field at its default except the empty subMenus list.
     */
    public DrawerItem() {
    }

    /**
     * Sets only id and name; the other fields keep their defaults.
     */
    public DrawerItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getIconcolor() {
        return iconcolor;
    }

    public void setIconcolor(String iconcolor) {
        this.iconcolor = iconcolor;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getAppVertical() {
        return appVertical;
    }

    public void setAppVertical(String appVertical) {
        this.appVertical = appVertical;
    }

    public String getAppHorizontal() {
        return appHorizontal;
    }

    public void setAppHorizontal(String appHorizontal) {
        this.appHorizontal = appHorizontal;
    }

    public String getIconeMenuapp() {
        return iconeMenuapp;
    }

    public void setIconeMenuapp(String iconeMenuapp) {
        this.iconeMenuapp = iconeMenuapp;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this item's children.
     */
    public ArrayList<DrawerItem> getSubMenus() {
        return subMenus;
    }

    /**
     * Replaces the list reference; passing null makes getSubMenus return null.
     */
    public void setSubMenus(ArrayList<DrawerItem> subMenus) {
        this.subMenus = subMenus;
    }
}
