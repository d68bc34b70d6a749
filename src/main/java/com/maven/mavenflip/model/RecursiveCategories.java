/*
 * Wraps one boxed category id, null from the no-argument constructor until it is set through the
 * setter, or given by the other constructor.
 */
package com.maven.mavenflip.model;

public class RecursiveCategories {
    private Integer id_cat;

    public Integer getId_cat() {
        return id_cat;
    }

    public RecursiveCategories() {
    }

    public RecursiveCategories(Integer id_cat) {
        this.id_cat = id_cat;
    }

    public void setId_cat(Integer id_cat) {
        this.id_cat = id_cat;
    }
}
