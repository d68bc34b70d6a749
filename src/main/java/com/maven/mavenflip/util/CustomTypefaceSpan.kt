/*
 * A TypefaceSpan that draws and measures text with a given Typeface object instead of a family
 * name. Bold or italic from the previous paint style is faked when the new typeface lacks it.
 */
package com.maven.mavenflip.util

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(family: String?, private val newType: Typeface) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    /**
     * Measurement uses the same change as drawing, so layout widths match the drawn text.
     */
    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }

    companion object {
        // Fakes bold/italic the new typeface lacks but the old style had.
        private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
            // A paint with no typeface counts as style 0, so nothing is faked.
            val oldStyle: Int = paint.typeface?.style ?: 0
            // Keeps only the style bits the old style had and tf lacks, e.g. old BOLD_ITALIC (3)
            // and tf BOLD (1) give 3 and ~1 = 2, so only italic is faked.
            val fake = oldStyle and tf.style.inv()
            if (fake and Typeface.BOLD != 0) {
                paint.isFakeBoldText = true
            }
            if (fake and Typeface.ITALIC != 0) {
                paint.textSkewX = -0.25f
            }
            paint.typeface = tf
        }
    }
}
