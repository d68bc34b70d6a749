/*
 * RxJava predicate that passes only EventChangeLanguage events and drops every other object.
 */
package com.maven.mavenflip.view.fragment.neoflip

import com.maven.mavenflip.util.eventservice.event.EventChangeLanguage

import io.reactivex.functions.Predicate

object NeoFlipHomeFragmentLanguageChangeFilter : Predicate<Any> {
    override fun test(it: Any) = it is EventChangeLanguage
}
