/*
 * A no-argument function object that calls the edition activity's hidePlayer each time it is
 * invoked.
 */
package com.maven.mavenflip.view.activity.neoflipHarpers

internal class NeoFlipHarpersEditionActivityHidePlayerCallback(private val activity: NeoFlipHarpersEditionActivity) : () -> Unit {
    override fun invoke() {
        activity.hidePlayer()
    }
}
