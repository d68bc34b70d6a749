/*
 * A ViewPager that catches any Throwable from the base class's touch interception, prints it and
 * returns false, so the gesture is left to the child views instead of crashing the app.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MavenViewPager extends ViewPager {

    public MavenViewPager(Context context) {
        super(context);
    }

    public MavenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }
}
