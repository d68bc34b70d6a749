/*
 * Event object carrying one selected int, set by the constructor.
 */
package com.maven.mavenflip.events;

public class EventInteractivitySelected {
	public int selected;

	public EventInteractivitySelected(int selected) {
		this.selected = selected;
	}
}
