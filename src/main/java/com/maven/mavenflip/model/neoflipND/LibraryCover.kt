/*
 * Gson target mapping the JSON "content" array to event-edition items for covers.
 */
package com.maven.mavenflip.model.neoflipND

import com.google.gson.annotations.SerializedName

class LibraryCover {

    @SerializedName("content")
    var listEventEditionItem: List<LibraryEventEditionItem> = arrayListOf()
}
