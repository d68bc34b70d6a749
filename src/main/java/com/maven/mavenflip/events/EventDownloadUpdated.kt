/*
 * Immutable event value holding an ed string and an integer percent.
 */
package com.maven.mavenflip.events

data class EventDownloadUpdated(val ed: String, val percent: Int)
