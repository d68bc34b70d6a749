/*
 * Gson page of card items, read from "content", along with a total page count.
 */
package com.maven.mavenflip.model.neoflipND

import com.google.gson.annotations.SerializedName

@SuppressWarnings("unused")
class CardClub {
    var totalPages = 0

    @SerializedName("content")
    var listCardItem = mutableListOf<CardClubItem>()
}
