/*
 * Edit field that applies the app-wide text size multiplier when inflated: the XML size in pixels
 * times MavenFlipApp.getTextSizeMultiplier. For example, 40px with a multiplier of 1.25 becomes
 * 50px.
 */
package com.maven.noticias.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.maven.mavenflip.MavenFlipApp;

public class ScalableEditText extends EditText {

    private float originalSize = -1;

    public ScalableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(originalSize == -1)
            originalSize = getTextSize();

        float px = originalSize;

        MavenFlipApp app = (MavenFlipApp) context.getApplicationContext();

        setTextSize(TypedValue.COMPLEX_UNIT_PX,px * MavenFlipApp.getTextSizeMultiplier());
    }

    public void setOriginalSize(float originalSize) {
        this.originalSize = originalSize;
    }

    public float getOriginalSize() {
        return originalSize;
    }
}
