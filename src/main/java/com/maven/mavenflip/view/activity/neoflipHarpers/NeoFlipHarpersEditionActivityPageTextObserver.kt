/*
 * A function object that passes every string it receives straight to the wrapped callback,
 * unchanged.
 */
package com.maven.mavenflip.view.activity.neoflipHarpers

internal class NeoFlipHarpersEditionActivityPageTextObserver (private val callBack: (String) -> Unit) : (String) -> Unit {
    override fun invoke(p1: String) {
        callBack(p1)
    }
}
