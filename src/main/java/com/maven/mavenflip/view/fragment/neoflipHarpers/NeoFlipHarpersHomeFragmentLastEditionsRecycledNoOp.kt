/*
 * Handler for a recycled progress indicator that does nothing.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import com.google.android.material.progressindicator.CircularProgressIndicator

internal object NeoFlipHarpersHomeFragmentLastEditionsRecycledNoOp : (CircularProgressIndicator) -> Unit {
    override fun invoke(progress: CircularProgressIndicator) {
        /* no op */
    }
}
