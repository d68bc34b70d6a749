/*
 * Serializable holder of seven string fields for a user: id, deviceKey, cid, and further date and
 * address strings. They are set through constructors or setters, and toString prints them all.
 */
package com.maven.noticias.model;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * Every field, including id, is a String, so no parsing or validation happens here.
     */
    private String id;
    private String deviceKey;
    private String cid;
    private String regDate;
    private String updDate;
    private String lastIp;
    private String dateDeleted;

    /**
     * Assigns all seven arguments in order with no checks, so null or empty values are kept as
     * given.
     */
    public User(String id, String deviceKey, String cid, String regDate, String updDate, String lastIp, String dateDeleted) {
        this.id = id;
        this.deviceKey = deviceKey;
        this.cid = cid;
        this.regDate = regDate;
        this.updDate = updDate;
        this.lastIp = lastIp;
        this.dateDeleted = dateDeleted;
    }

    /**
     * Sets only deviceKey, cid and regDate, while id, updDate, lastIp and dateDeleted stay null.
     */
    public User(String deviceKey, String cid, String regDate) {
        this.id = id;
        this.deviceKey = deviceKey;
        this.cid = cid;
        this.regDate = regDate;
        this.updDate = updDate;
        this.lastIp = lastIp;
        this.dateDeleted = dateDeleted;
    }

    /**
     * Leaves every field null until the setters fill it.
     */
    public User() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getUpdDate() {
        return updDate;
    }

    public void setUpdDate(String updDate) {
        this.updDate = updDate;
    }

    public String getLastIp() {
        return lastIp;
    }

    public void setLastIp(String lastIp) {
        this.lastIp = lastIp;
    }

    public String getDateDeleted() {
        return dateDeleted;
    }

    public void setDateDeleted(String dateDeleted) {
        this.dateDeleted = dateDeleted;
    }

    @Override
    public String toString() {
        // Prints every field in name='value' form, with null shown as 'null'. An object from the
        // three-argument constructor prints as User{id='null', deviceKey='abc', ...}.
        return "User{" +
                "id='" + id + '\'' +
                ", deviceKey='" + deviceKey + '\'' +
                ", cid='" + cid + '\'' +
                ", regDate='" + regDate + '\'' +
                ", updDate='" + updDate + '\'' +
                ", lastIp='" + lastIp + '\'' +
                ", dateDeleted='" + dateDeleted + '\'' +
                '}';
    }
}
