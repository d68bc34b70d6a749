package com.maven.mavenflip.view.fragment.neoflipHarpers

import com.google.android.material.progressindicator.CircularProgressIndicator

internal object NeoFlipHarpersHomeFragmentSetupClosure27 : (CircularProgressIndicator) -> Unit {
    override fun invoke(p: CircularProgressIndicator) {
        /* no op */
    }
}
