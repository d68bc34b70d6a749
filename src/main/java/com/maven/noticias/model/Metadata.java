/*
 * Plain holder for one user key/value entry with its time, all as strings. The constructor sets
 * all four fields, and each setter can change one afterwards.
 */
package com.maven.noticias.model;

/**
 * A user metadata entry sent to the collect service.
 */
public class Metadata {

    private String userId;
    private String key;
    private String value;
    /**
     * time is kept as a String, so its format is whatever the caller passes in.
     */
    private String time;

    public Metadata(String userId, String key, String value, String time) {
        this.userId = userId;
        this.key = key;
        this.value = value;
        this.time = time;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
