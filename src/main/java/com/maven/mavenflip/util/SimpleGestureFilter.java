/*
 * Wraps a GestureDetector built around this object. The activity forwards each MotionEvent to
 * onTouchEvent, the detector calls back onFling and onDoubleTap, and these report to the listener
 * given at construction.
 */
package com.maven.mavenflip.util;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touch events an activity hands to onTouchEvent into swipes (up, down, left, right)
 * and double taps for a SimpleGestureListener.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;

    /**
     * Distance is in pixels and velocity in pixels per second, and neither is scaled by screen
     * density.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private final GestureDetector detector;
    private final SimpleGestureListener listener;

    public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
        this.detector = new GestureDetector(context, this);
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Without both the start and end events no distance can be measured, so the fling is
        // ignored.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // The longer axis decides the direction, and a tie goes to the vertical branch. For
        // example, dx=-150, dy=40 with velocityX=-800 reports SWIPE_LEFT, while dx=80 fails the
        // 100-pixel minimum and reports nothing.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
                return true;
            }
        } else if (Math.abs(dy) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_MIN_VELOCITY) {
            listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        listener.onDoubleTap();
        // Returning true marks the double tap as consumed.
        return true;
    }
}
