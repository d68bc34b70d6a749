/*
 * Paged Gson search response where "content" holds search hits, with page and result totals.
 */
package com.maven.mavenflip.model.neoflipND

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class LibrarySearch {

    var totalPages: Int = 0
    var totalResult: Int = 0

    @SerializedName("content")
    var listIssue: ArrayList<LibrarySearchItem> = arrayListOf()
}
