/*
 * Handler for a recycled progress indicator that does nothing.
 */
package com.maven.mavenflip.view.fragment.neoflip

import com.google.android.material.progressindicator.CircularProgressIndicator

internal object NeoFlipHomeFragmentEditionTagRecycledNoOp : (CircularProgressIndicator) -> Unit {
    override fun invoke(it: CircularProgressIndicator) {}
}
