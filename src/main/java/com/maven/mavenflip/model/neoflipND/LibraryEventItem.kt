package com.maven.mavenflip.model.neoflipND

/**
 * An event of the library (a carousel of editions).
 */
class LibraryEventItem {
    var id = 0
    var name = ""
}
