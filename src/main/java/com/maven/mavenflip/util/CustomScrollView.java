/*
 * ScrollView that only takes over a touch gesture when it is clearly vertical, leaving horizontal
 * swipes to its children.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private GestureDetector mGestureDetector;
    View.OnTouchListener mGestureListener;
    
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // A scroll counts as vertical only when the vertical distance is more than twice the
            // horizontal: dy 30 with dx 10 passes, while dy 30 with dx 20 does not.
            return Math.abs(distanceY) > Math.abs(2 * distanceX);
        }
    }
    
    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(
                context, new YScrollDetector());
         
        setFadingEdgeLength(0);
    }
    
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
        // Both conditions must hold: the ScrollView must want the event and the detector must see
        // a vertical scroll; otherwise the child keeps the gesture.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);  
    }
    
}
