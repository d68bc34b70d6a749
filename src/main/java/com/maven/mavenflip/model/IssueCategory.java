/*
 * Links a category id to an issue id as two boxed Integers, both null until their setters run.
 */
package com.maven.mavenflip.model;

public class IssueCategory {

    private Integer id_cat;
    private Integer id_issue;

    public Integer getId_cat() {
        return id_cat;
    }

    public void setId_cat(Integer id_cat) {
        this.id_cat = id_cat;
    }

    public Integer getId_issue() {
        return id_issue;
    }

    public void setId_issue(Integer id_issue) {
        this.id_issue = id_issue;
    }
}
