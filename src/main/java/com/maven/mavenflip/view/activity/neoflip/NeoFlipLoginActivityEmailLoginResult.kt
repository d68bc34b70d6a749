/*
 * Handles the result of an e-mail login. A non-null user counts as success: the trimmed e-mail,
 * the trimmed password, the e-mail again and the user's token go to loginSuccess. A null user
 * counts as failure, which hides the progress, closes the keyboard and shows an
 * invalid-credentials toast.
 */
package com.maven.mavenflip.view.activity.neoflip

import android.widget.EditText
import android.widget.Toast
import com.maven.mavenflip.R
import com.maven.mavenflip.model.User

internal class NeoFlipLoginActivityEmailLoginResult(
    private val activity: NeoFlipLoginActivity,
    private val txtEmail: EditText,
    private val txtPassword: EditText
) : (User?) -> Unit {

    override fun invoke(user: User?) {
        if (user != null) {
            activity.loginSuccess(
                txtEmail.text.toString().trim(),
                txtPassword.text.toString().trim(),
                txtEmail.text.toString().trim(),
                user.token
            )
        } else {
            activity.hideProgress()
            activity.closeKeyboard()
            Toast.makeText(
                activity,
                activity.getString(R.string.neoflip_user_password_invalid),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
