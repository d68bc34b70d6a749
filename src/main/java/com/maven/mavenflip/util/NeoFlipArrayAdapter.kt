/*
 * Array adapter for string lists that restyles each closed and drop-down view as it is handed out:
 * Lato font, 11sp text and a text color that follows the dark-mode preference. The base adapter
 * creates or reuses each view, and these overrides only restyle it.
 */
package com.maven.mavenflip.util

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.maven.mavenflip.R

class NeoFlipArrayAdapter(context: Context, resource: Int, listAdapter: List<String>) :
    ArrayAdapter<String>(context, resource, listAdapter) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast requires the layout resource passed in to be a plain TextView.
        val textView = super.getView(position, convertView, parent) as TextView
        textView.typeface = getFont()
        // The textSize property setter takes scaled pixels.
        textView.textSize = 11f
        // Height in raw pixels; drop-down rows below use 60.
        textView.layoutParams.height = 40
        textView.setTextColor(getTextColor())

        return textView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val textView = super.getDropDownView(position, convertView, parent) as TextView
        textView.typeface = getFont()
        textView.textSize = 11f
        textView.layoutParams.height = 60
        textView.setTextColor(getTextColor())

        return textView
    }

    private fun getFont(): Typeface? {
        // May return null, in which case the TextView falls back to its default typeface.
        return ResourcesCompat.getFont(context, R.font.lato)
    }

    private fun getTextColor(): Int {
        // Read on every call, so views styled after a mode change get the new color.
        val isDarkMode = DarkModeUtil.isDarkMode(context)
        return if (isDarkMode) ContextCompat.getColor(
            context, android.R.color.white
        ) else Color.parseColor("#1e1e1e")
    }
}
