/*
 * Event object carrying one selected int, set by the constructor.
 */
package com.maven.mavenflip.events;

public class EventKeepAvailableSelected {
	public int	selected;

	public EventKeepAvailableSelected(int selected) {
		this.selected = selected;
	}
}
