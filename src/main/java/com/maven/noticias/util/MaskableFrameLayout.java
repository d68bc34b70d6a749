/*
 * Draws the frame's children only inside the largest circle centred in the view. onSizeChanged
 * rebuilds that circle as a path, and dispatchDraw clips the canvas to it around the normal child
 * drawing.
 */
package com.maven.noticias.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that draws its children through a round mask (the shape of the user's picture
 * in the drawer header).
 */
public class MaskableFrameLayout extends FrameLayout {

    private final Path mask = new Path();

    public MaskableFrameLayout(Context context) {
        super(context);
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mask.reset();
        // Radius is half the shorter side, so a 200x120 frame gets centre (100, 60) and radius 60.
        // The reset above stops earlier sizes' circles piling up in the path.
        mask.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(mask);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
