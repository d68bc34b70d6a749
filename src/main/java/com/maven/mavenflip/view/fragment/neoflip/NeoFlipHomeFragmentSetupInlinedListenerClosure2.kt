package com.maven.mavenflip.view.fragment.neoflip

import io.reactivex.functions.Function

object NeoFlipHomeFragmentSetupInlinedListenerClosure2 : Function<Any, Any> {
    override fun apply(it: Any) = it
}
