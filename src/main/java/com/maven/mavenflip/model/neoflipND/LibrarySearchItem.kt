/*
 * Search hit decoded by Gson that fills the shared issue fields from the renamed keys issueEd,
 * cover_thumb and dateOnTop, plus the texto string.
 */
package com.maven.mavenflip.model.neoflipND

import com.google.gson.annotations.SerializedName

import java.util.Date

class LibrarySearchItem : IssueInterface {

    @SerializedName("issueEd")
    override var ed: String = ""
    override var title: String = ""

    @SerializedName("cover_thumb")
    override var thumb: String = ""

    @SerializedName("dateOnTop")
    override var date: Date = Date()
    override var pageId: Int = -1

    @SerializedName("texto")
    var text: String = ""
}
