/*
 * Gson model whose "data" string holds a service date, turned into a Date by getDate.
 */
package com.maven.mavenflip.model.neoflipND

import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressWarnings("unused")
class CardClubUserData {
    @SerializedName("data")
    var dateService = ""
    var cpf = ""
    var name = ""

    /**
     * Parses dateService on every call with pattern dd-MM-yyyy in a pt-BR locale; text that does
     * not fit throws ParseException.
     */
    fun getDate(): Date {
        val formatter = SimpleDateFormat("dd-MM-yyyy", Locale("pt", "BR"))
        return formatter.parse(dateService)
    }
}
