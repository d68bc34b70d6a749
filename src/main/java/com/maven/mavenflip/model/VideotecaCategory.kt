package com.maven.mavenflip.model

/**
 * A category of the video library.
 */
class VideotecaCategory {
    var id = 0
    var name = ""
}
