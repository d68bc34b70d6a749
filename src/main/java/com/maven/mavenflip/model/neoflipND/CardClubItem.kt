/*
 * Gson model for one card entry; "ordem" and "desconto" fill order and discount as written.
 */
package com.maven.mavenflip.model.neoflipND

import com.google.gson.annotations.SerializedName

@SuppressWarnings("unused")
class CardClubItem {
    var id = 0

    @SerializedName("ordem")
    var order = 0
    var title = ""
    var image = ""
    @SerializedName("desconto")
    var discount = ""
    var link = ""
}
