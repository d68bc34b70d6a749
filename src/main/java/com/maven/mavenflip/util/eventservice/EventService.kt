package com.maven.mavenflip.util.eventservice

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** An app-wide bus of events between screens: [post] an event, subscribe to [publisher]. */
object EventService {
    private val subject = PublishSubject.create<Any>()

    val publisher: Observable<Any>
        get() = subject

    fun post(event: Any) {
        subject.onNext(event)
    }
}
