/*
 * Shrinks a date TextView's text once, after the first layout, as the listener removes itself. The
 * size from StretchUtil.stretchTitle for Roboto Bold is converted to sp and lowered by one more.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.maven.mavenflip.R
import com.maven.mavenflip.util.StretchUtil

class NeoFlipNDHomeFragmentDateTextFitter(
    private val view: TextView,
    private val dateString: String,
    private val fragment: NeoFlipNDHomeFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // Before the view is laid out, layout is null and the text size is left alone.
        view.layout?.let { layout ->
            if (layout.toString() != dateString) {
                val f =
                    (StretchUtil().stretchTitle(
                        view,
                        ResourcesCompat.getFont(
                            fragment.requireContext(),
                            R.font.roboto_bold
                        )!!
                    ) / fragment.resources.displayMetrics.scaledDensity) - 1
                // Example: a stretch result of 42 at scaledDensity 2 gives 42 / 2 − 1 = 20 sp.
                view.textSize = f
            }
        }
    }
}
