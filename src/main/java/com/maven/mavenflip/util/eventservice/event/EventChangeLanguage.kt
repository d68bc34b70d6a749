package com.maven.mavenflip.util.eventservice.event

/** Tells the screens that the app's language changed. */
class EventChangeLanguage
