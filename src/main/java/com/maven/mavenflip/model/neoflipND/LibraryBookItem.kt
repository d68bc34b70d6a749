package com.maven.mavenflip.model.neoflipND

/**
 * A book (section) of the editions, offered by the advanced search.
 */
class LibraryBookItem {
    var name = ""
}
