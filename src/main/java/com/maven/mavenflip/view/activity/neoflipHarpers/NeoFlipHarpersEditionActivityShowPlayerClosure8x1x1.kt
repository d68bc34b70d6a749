package com.maven.mavenflip.view.activity.neoflipHarpers

internal class NeoFlipHarpersEditionActivityShowPlayerClosure8x1x1(private val activity: NeoFlipHarpersEditionActivity) : () -> Unit {
    override fun invoke() {
        activity.hidePlayer()
    }
}
