/*
 * Event object carrying one menu JSON string in a public field.
 */
package com.maven.mavenflip.events;

public class EventMenuJson {
    public String menuJson;

    public EventMenuJson(String menuJson) {
        this.menuJson = menuJson;
    }
}
