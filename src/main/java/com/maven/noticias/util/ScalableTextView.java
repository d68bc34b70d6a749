/*
 * Text view that scales its XML text size by MavenFlipApp.getTextSizeMultiplier when created,
 * while originalSize keeps the unscaled pixel size. For example, 20px with a multiplier of 1.5
 * shows at 30px and originalSize stays 20.
 */
package com.maven.noticias.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.maven.mavenflip.MavenFlipApp;

/**
 * Text view para melhor visualizacao
 */
public class ScalableTextView extends TextView {

    private float originalSize = -1;

    public ScalableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(originalSize == -1)
            originalSize = getTextSize();

        float px = originalSize;
        setTextSize(TypedValue.COMPLEX_UNIT_PX,px * MavenFlipApp.getTextSizeMultiplier());
    }

    public void setOriginalSize(float originalSize) {
        this.originalSize = originalSize;
    }

    public float getOriginalSize() {
        return originalSize;
    }
}
