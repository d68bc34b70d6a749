/*
 * Sets the card club button's text size once, after the first layout pass. The listener removes
 * itself, then divides stretchButton's value by scaledDensity, because the textSize setter takes
 * sp.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import android.view.ViewTreeObserver
import android.widget.Button

class NeoFlipNDHomeFragmentCardClubButtonFitter(
    private val btnCardClub: Button,
    private val fragment: NeoFlipNDHomeFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        btnCardClub.viewTreeObserver.removeOnGlobalLayoutListener(this)
        btnCardClub.textSize =
            (fragment.stretchButton() / fragment.requireContext().resources.displayMetrics.scaledDensity)
    }
}
