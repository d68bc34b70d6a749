/*
 * Gson-mapped record whose Kotlin property names differ from the JSON keys they read.
 */
package com.maven.mavenflip.model

import com.google.gson.annotations.SerializedName

@SuppressWarnings("unused")
class Videoteca {
    var id = 0
@SerializedName("idCategoria")
var idCategory: Int = 0
@SerializedName("titulo")
    var title: String = ""
    @SerializedName("categoria")
var category: String = ""
@SerializedName("datCadastro")
    var date: String = ""
/**
 * The JSON key "path" fills uri; any absent key keeps its empty or zero default.
 */
@SerializedName("path")
    var uri: String = ""
@SerializedName("status")
    var status: String = ""
}
