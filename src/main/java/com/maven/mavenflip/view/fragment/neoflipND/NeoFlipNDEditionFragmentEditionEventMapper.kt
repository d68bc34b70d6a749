/*
 * RxJava mapper casting each event to EventSubjectToEdition; without the edition filter first,
 * other events throw ClassCastException.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import com.maven.mavenflip.util.eventservice.event.EventSubjectToEdition
import io.reactivex.functions.Function

object NeoFlipNDEditionFragmentEditionEventMapper : Function<Any, EventSubjectToEdition> {
    override fun apply(t: Any): EventSubjectToEdition = t as EventSubjectToEdition

}
