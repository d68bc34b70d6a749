package com.maven.mavenflip.model

import com.google.gson.Gson

/**
 * The logged-in reader as the login service answers it, kept as JSON in the preferences.
 */
class LoginUser(
    var logged: Boolean? = null,
    var user: String? = null,
    var token: String? = null,
    var email: String? = null,
    var nome: String? = null,
    var tipo: String? = null,
    subscribed: Boolean = false,
    printSubscribed: Boolean = false
) {
    var message: String? = null
    var isFlip: Boolean = subscribed
    var isGaz: Boolean = printSubscribed

    companion object {
        @JvmStatic
        fun getFromJson(json: String): LoginUser? = Gson().fromJson(json, LoginUser::class.java)
    }
}
