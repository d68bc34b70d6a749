// Stand-in for the ad server integration: it shows no ads (no ad pages, no ad popups).
package com.maven.mavenflip.util;

import android.view.KeyEvent;

public class SmartAdServerUtil {

    public SmartAdServerUtil() {
    }

    public boolean isShowAdPages() {
        return false;
    }

    public boolean isAdPagePosition(int position) {
        return false;
    }

    public boolean isShowAdPopup() {
        return false;
    }

    public void callOnSwipe(int direction) {
    }

    public boolean handleKeyUpEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void callOnDestroy() {
    }
}
