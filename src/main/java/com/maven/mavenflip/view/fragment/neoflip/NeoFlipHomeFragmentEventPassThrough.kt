/*
 * RxJava mapping function that returns each event unchanged.
 */
package com.maven.mavenflip.view.fragment.neoflip

import io.reactivex.functions.Function

object NeoFlipHomeFragmentEventPassThrough : Function<Any, Any> {
    override fun apply(it: Any) = it
}
