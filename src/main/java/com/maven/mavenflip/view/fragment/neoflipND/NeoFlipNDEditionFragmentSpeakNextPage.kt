/*
 * Starts speech on the fragment with the given text; null text throws NullPointerException.
 */
package com.maven.mavenflip.view.fragment.neoflipND

class NeoFlipNDEditionFragmentSpeakNextPage(
    private val fragment: NeoFlipNDEditionFragment
) : (String?) -> Unit {
    override fun invoke(text: String?) {
        fragment.startSpeech(text!!)
    }

}
