/*
 * Plain holder for an id, a name and a value.
 */
package com.maven.noticias.model;

/**
 * A setting label of the news service (name and value).
 */
public class Labels {

    private int id;
    private String name;
    private String value;

    @Override
    public String toString() {
        // Null fields print as "null": name "theme" with no value gives "theme=null".
        return name + "=" + value;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
