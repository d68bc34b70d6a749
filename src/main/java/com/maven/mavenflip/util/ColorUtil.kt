/*
 * Recolours a menu item's icon by wrapping its drawable and tinting it with a colour resource.
 */
package com.maven.mavenflip.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MenuItem

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

class ColorUtil {
    companion object {
        fun tintMenuIcon(context: Context, item: MenuItem, color: Int) {
            // The non-null assertion throws if the menu item has no icon.
            val normalDrawable: Drawable = item.icon!!
            val wrapDrawable = DrawableCompat.wrap(normalDrawable)
            // The color argument is a colour resource id that is resolved here, not a raw ARGB
            // value.
            DrawableCompat.setTint(wrapDrawable, ResourcesCompat.getColor(context.resources, color, null))
            item.icon = wrapDrawable
        }
    }
}
