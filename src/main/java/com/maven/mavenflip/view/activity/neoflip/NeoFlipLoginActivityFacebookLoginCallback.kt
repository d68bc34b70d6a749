/*
 * Receives the outcome of a Facebook login for NeoFlipLoginActivity. On success it asks the Graph
 * API for the user's name and e-mail. Only a reply that contains an e-mail leads to loginSuccess,
 * called with the name, the e-mail, an empty third value and no token. A missing reply or e-mail,
 * or a login error, shows the generic login-error toast, and a cancel is only logged.
 */
package com.maven.mavenflip.view.activity.neoflip

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.maven.mavenflip.R

class NeoFlipLoginActivityFacebookLoginCallback(
    private val activity: NeoFlipLoginActivity
) : FacebookCallback<LoginResult> {

    override fun onSuccess(loginResult: LoginResult) {
        Log.d("NeoFlipLoginActivity", "LOGIN SUCCESS")
        val request =
            GraphRequest.newMeRequest(loginResult.accessToken) { json, _ ->
                if (json == null || !json.has("email")) {
                    Toast.makeText(activity, activity.getString(R.string.neoflip_error_login), Toast.LENGTH_LONG).show()
                    Log.e("NeoFlipLoginActivity", "LOGIN ERROR profile data unavailable")
                    return@newMeRequest
                }
                val email = json.getString("email")
                val name = json.getString("name")
                activity.loginSuccess(name, email, "", null)
            }
        val parameters = Bundle()
        // Only name and email are requested, which are the two fields the callback reads.
        parameters.putString("fields", "name,email")
        request.parameters = parameters
        request.executeAsync()
    }

    override fun onCancel() {
        Log.i("NeoFlipLoginActivity", "CANCEL SUCCESS")
    }

    override fun onError(exception: FacebookException) {
        Toast.makeText(activity, activity.getString(R.string.neoflip_error_login), Toast.LENGTH_LONG).show()
        Log.e("NeoFlipLoginActivity", "LOGIN ERROR ${exception.message}")
    }
}
