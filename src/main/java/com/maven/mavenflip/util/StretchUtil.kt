/*
 * Finds a text size at which a TextView's text fits its current laid-out width, measuring each
 * candidate size with a fresh TextPaint.
 */
package com.maven.mavenflip.util

import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.widget.TextView

class StretchUtil {

    fun String.getWidth(fontSize: Float, typeFace: Typeface): Float {

        val paint = TextPaint().apply {
            this.textSize = fontSize
            this.typeface = typeFace
        }
        val wb = Rect()
        // getTextBounds gives the inked bounding box of the whole string; only its width is used.
        paint.getTextBounds(this, 0, this.length, wb)
        return wb.width().toFloat()
    }


    // Shrinks the text size step by step until the text fits the view's width
    fun stretchTitle(textView: TextView, typeFace: Typeface): Float {

        // Width comes from the view's layout bounds, so the result only makes sense after the view
        // has been laid out.
        val width = textView.right - textView.left
        var textSize = textView.textSize
        var textWidth = textView.text.toString().getWidth(textSize, typeFace)
        while (textWidth > width) {
            // textSize is in pixels, so each pass shrinks by one pixel. For example, 40 px text
            // measuring 300 px in a 280 px view is retried at 39, 38 and so on until it fits.
            textSize--
            textWidth = textView.text.toString().getWidth(textSize, typeFace)
        }

        return textSize
    }
}
