/*
 * A function object that puts the given string into the title TextView; a null value shows an
 * empty title.
 */
package com.maven.mavenflip.view.activity.neoflipHarpers

import android.widget.TextView

internal class NeoFlipHarpersEditionActivityTranslatedTitleSetter(private val txtTitle: TextView) : (String?) -> Unit {
    override fun invoke(p1: String?) {
        txtTitle.text = p1
    }
}
