/*
 * Invoked with a progress indicator being recycled: if it is the one the search activity holds in
 * progressTemp, it clears that reference and the paired imgTemp and layoutTemp references
 * together.
 */
package com.maven.mavenflip.view.activity.neoflipHarpers

import com.google.android.material.progressindicator.CircularProgressIndicator

class NeoFlipHarpersGlobalSearchActivityRecycledProgressReset(
    private val activity: NeoFlipHarpersGlobalSearchActivity
) : (CircularProgressIndicator) -> Unit {
    override fun invoke(progressBar: CircularProgressIndicator) {
        if (progressBar == activity.progressTemp) {
            activity.progressTemp = null
            activity.imgTemp = null
            activity.layoutTemp = null
        }
    }
}
