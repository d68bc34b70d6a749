package com.maven.mavenflip.util;

/**
 * Receives the swipes and double taps found by SimpleGestureFilter.
 */
public interface SimpleGestureListener {
    void onSwipe(int direction);

    void onDoubleTap();
}
