package com.maven.mavenflip.view.fragment.neoflipND

class NeoFlipNDEditionFragmentStartSpeechDoneClosure1x1x1x1x1(
    private val fragment: NeoFlipNDEditionFragment
) : (String?) -> Unit {
    override fun invoke(text: String?) {
        fragment.startSpeech(text!!)
    }

}
