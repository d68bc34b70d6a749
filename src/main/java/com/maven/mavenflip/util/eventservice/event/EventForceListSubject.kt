package com.maven.mavenflip.util.eventservice.event

/** Asks the subjects (text mode) to jump to the subjects of page [jumpTo]. */
class EventForceListSubject(val jumpTo: Int)
