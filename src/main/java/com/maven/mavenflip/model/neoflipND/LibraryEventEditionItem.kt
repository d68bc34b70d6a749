/*
 * Edition entry read by Gson, where only the thumbnail uses a renamed JSON key, "cover_thumb".
 */
package com.maven.mavenflip.model.neoflipND

import com.google.gson.annotations.SerializedName

import java.util.Date

class LibraryEventEditionItem : IssueInterface {

    override var ed: String = ""
    override var title: String = ""

    @SerializedName("cover_thumb")
    override var thumb: String = ""
    override var date: Date = Date()
    /**
     * -1 stays when the JSON omits pageId.
     */
    override var pageId: Int = -1
}
