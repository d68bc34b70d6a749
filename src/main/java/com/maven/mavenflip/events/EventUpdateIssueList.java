/*
 * Event type with no fields; its class alone is the signal, carrying no data.
 */
package com.maven.mavenflip.events;

public class EventUpdateIssueList {

	public EventUpdateIssueList() {
	}
}
