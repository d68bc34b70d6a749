/*
 * Custom view that draws three filled circles joined by two horizontal lines. The circle color
 * comes from the neoFlip resource flag and the line color from colorBack, and the positions scale
 * with the view width.
 */
package com.maven.mavenflip.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.maven.mavenflip.R

class NeoFlipLibraryProgressTime(context: Context, attrs: AttributeSet) :
    View(context, attrs) {
    /**
     * Line color; null means black. Assigning it does not redraw the view, so the new color
     * appears on the next draw.
     */
    var colorBack: Int? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Width split in quarters; circles at 0.5, 2 and 3.5 quarters
        val delta = (width / 4).toFloat()
        // The width is divided as an integer first, so a width of 402 gives delta 100 and centers
        // at 50, 200 and 350.
        val x1 = (delta * 0.5).toFloat()
        val x2 = delta * 2
        val x3 = delta * 3 + x1

        val paint = Paint()
        paint.color =
            if (context.resources.getBoolean(R.bool.neoFlip))
                ContextCompat.getColor(
                    context,
                    R.color.neoFlipBottomBarTintColorSelected
                ) else Color.BLACK

        val paint2 = Paint()
        paint2.color = colorBack ?: Color.BLACK

        // Radius 20 centered at y 20, so whole circles need at least 40 pixels of height; each
        // line is drawn before the next circle, so that circle covers the line's end.
        canvas.drawCircle(x1, 20f, 20f, paint)
        canvas.drawLine(x1, 22f, x2, 22f, paint2)
        canvas.drawCircle(x2, 20f, 20f, paint)
        canvas.drawLine(x2, 22f, x3, 22f, paint2)
        canvas.drawCircle(x3, 20f, 20f, paint)
    }
}
