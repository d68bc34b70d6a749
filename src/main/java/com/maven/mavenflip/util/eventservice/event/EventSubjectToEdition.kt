package com.maven.mavenflip.util.eventservice.event

/** Asks the edition reader to go to [page], chosen in the subjects (text mode). */
class EventSubjectToEdition(val page: Int)
