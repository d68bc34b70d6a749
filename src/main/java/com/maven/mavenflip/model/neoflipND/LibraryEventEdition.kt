/*
 * Paged Gson response holding edition items from "content", plus page and result totals.
 */
package com.maven.mavenflip.model.neoflipND

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class LibraryEventEdition {

    var totalPages: Int = 0
    var totalResult: Int = 0

    @SerializedName("content")
    var listIssue: ArrayList<LibraryEventEditionItem> = arrayListOf()
}
