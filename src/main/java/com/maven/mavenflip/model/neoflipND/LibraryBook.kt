/*
 * Gson target whose JSON "content" array fills the book item list.
 */
package com.maven.mavenflip.model.neoflipND

import com.google.gson.annotations.SerializedName

class LibraryBook {

    @SerializedName("content")
    var listBookItem: List<LibraryBookItem> = arrayListOf()
}
