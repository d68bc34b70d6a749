/*
 * RxJava predicate that passes only EventSubjectToEdition events and drops every other object.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import com.maven.mavenflip.util.eventservice.event.EventSubjectToEdition
import io.reactivex.functions.Predicate

object NeoFlipNDEditionFragmentEditionEventFilter : Predicate<Any> {
    override fun test(t: Any): Boolean = t is EventSubjectToEdition

}
