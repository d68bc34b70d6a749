/*
 * Pairs a cd string with an ed string, both set by the constructor and changeable through setters,
 * with no null checks.
 */
package com.maven.mavenflip.model;

public class Permission {

    private String cd;
    private String ed;

    public Permission(String cd, String ed) {
        this.cd = cd;
        this.ed = ed;
    }

    public String getCd() {
        return cd;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public String getEd() {
        return ed;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }
}
