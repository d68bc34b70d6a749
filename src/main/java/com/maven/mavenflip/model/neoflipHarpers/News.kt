/*
 * Plain mutable model for kotlinx serialization, with defaults so any field may be absent.
 */
package com.maven.mavenflip.model.neoflipHarpers

import kotlinx.serialization.Serializable

@Serializable
class News {
    var id = 0
    var title = ""
    var text = ""
    var imgCover = ""
    var url = ""
}
