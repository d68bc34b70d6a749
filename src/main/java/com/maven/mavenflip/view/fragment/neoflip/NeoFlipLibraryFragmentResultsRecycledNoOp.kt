/*
 * Handler for a recycled progress indicator that does nothing.
 */
package com.maven.mavenflip.view.fragment.neoflip

import com.google.android.material.progressindicator.CircularProgressIndicator

object NeoFlipLibraryFragmentResultsRecycledNoOp : (CircularProgressIndicator) -> Unit {
    override fun invoke(it: CircularProgressIndicator) {
        //noop
    }
}
