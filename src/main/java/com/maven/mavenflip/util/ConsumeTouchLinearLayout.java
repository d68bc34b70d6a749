/*
 * LinearLayout that takes every touch gesture for itself: it intercepts all events so its children
 * never see them, then consumes them in onTouchEvent, printing down, up and move actions.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ConsumeTouchLinearLayout extends LinearLayout {

    public ConsumeTouchLinearLayout(Context context) {
        super(context);
    }

    public ConsumeTouchLinearLayout(Context context,
                                    AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsumeTouchLinearLayout(Context context,
                                    AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                System.out.println("LL DOWN ACTION_DOWN ");
                break;
            case MotionEvent.ACTION_UP:
                System.out.println("LL DOWN ACTION_UP ");
                break;
            case MotionEvent.ACTION_MOVE:
                System.out.println("LL DOWN ACTION_MOVE ");
                break;
        }
        // Returning true for every action, including ACTION_DOWN, keeps the rest of the gesture
        // coming here and stops parents from handling it.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting unconditionally sends all events to this layout's onTouchEvent, so child
        // views never receive touches.
        return true;
    }

}
