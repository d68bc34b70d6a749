package com.maven.mavenflip.util.pagetransformer

import android.view.View
import androidx.viewpager.widget.ViewPager

/** Pages leaving to the left slide away; pages coming from the right fade in and grow from behind. */
class DepthPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        when {
            position < -1 || position > 1 -> page.alpha = 0f
            position <= 0 -> {
                page.alpha = 1f
                page.translationX = 0f
                page.scaleX = 1f
                page.scaleY = 1f
            }
            else -> {
                page.alpha = 1 - position
                page.translationX = page.width * -position
                val scale = 0.75f + 0.25f * (1 - position)
                page.scaleX = scale
                page.scaleY = scale
            }
        }
    }
}
