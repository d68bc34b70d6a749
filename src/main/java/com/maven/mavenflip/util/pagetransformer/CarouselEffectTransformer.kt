package com.maven.mavenflip.util.pagetransformer

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/** Thumbnails of a carousel: the centred one full size, its neighbours smaller and dimmer. */
class CarouselEffectTransformer(context: Context) : ViewPager.PageTransformer {
    private val maxTranslate = 16 * context.resources.displayMetrics.density

    override fun transformPage(page: View, position: Float) {
        val distance = abs(position).coerceAtMost(1f)
        val scale = 1f - 0.2f * distance
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = 1f - 0.4f * distance
        page.translationX = -position * maxTranslate
    }
}
