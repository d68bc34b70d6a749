/*
 * A Publish that also carries its editions, an ArrayList of Issue that starts empty and can be
 * replaced through setEditions.
 */
package com.maven.mavenflip.model;

import java.util.ArrayList;

public class PublishIssue extends Publish {

	private ArrayList<Issue> editions = new ArrayList<Issue>();

	public PublishIssue() {
	}

	public ArrayList<Issue> getEditions() {
		return editions;
	}

	public void setEditions(ArrayList<Issue> editions) {
		this.editions = editions;
	}

}
