/*
 * Keeps one option's int id and its name in three fields, with plain getters and setters and no
 * checks.
 */
package com.maven.mavenflip.model;

/**
 * An option of a registration form list (country, state, city, ...).
 */
public class Field {

    private int id;
    private String name;
    private String nameEn;
    private String nameEs;

    /**
     * Uses only name, never nameEn or nameEs, so an option shown through toString shows that name
     * and yields null if name was never set.
     */
    @Override
    public String toString() {
        return name;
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

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameEs() {
        return nameEs;
    }

    public void setNameEs(String nameEs) {
        this.nameEs = nameEs;
    }
}
