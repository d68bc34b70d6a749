/*
 * Paged Gson response of event items under "content", with page and result totals.
 */
package com.maven.mavenflip.model.neoflipND

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class LibraryEvent {

    var totalPages: Int = 0
    var totalResult: Int = 0

    @SerializedName("content")
    var listEvent: ArrayList<LibraryEventItem> = arrayListOf()
}
