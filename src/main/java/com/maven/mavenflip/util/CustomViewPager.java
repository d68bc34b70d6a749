/*
 * Lets swiping be switched off. While pagingEnabled is false, both touch hooks return false
 * without calling the parent, so the pager neither intercepts nor consumes touches, and those
 * touches go to child views instead.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager whose swiping can be turned off, e.g. while a page is zoomed.
 */
public class CustomViewPager extends MavenViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so while paging is off the parent never sees the event and its
        // drag state is not updated.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
