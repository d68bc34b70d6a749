/*
 * Same shape as EventChangeCategoryLayout: an int visibility value plus the AppMenu item it
 * applies to, in public fields.
 */
package com.maven.mavenflip.events;

import com.maven.mavenflip.model.AppMenu;

public class EventStickyChangeCategoryLayout {
    public int visibility;
    public AppMenu menuItem;

    public EventStickyChangeCategoryLayout(int visibility, AppMenu menuItem) {
        this.visibility = visibility;
        this.menuItem = menuItem;
    }
}
