/*
 * A suspend block that asks the Credential Manager for a credential matching the given request and
 * passes the result to finalizeGoogle. A GetCredentialException, which includes the user
 * dismissing the picker, shows the login-error toast on the UI thread. Other exceptions are not
 * caught here.
 */
package com.maven.mavenflip.view.activity.neoflip

import android.util.Log
import android.widget.Toast
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import com.maven.mavenflip.R
import kotlinx.coroutines.CoroutineScope

internal class NeoFlipLoginActivityGoogleCredentialFetch(
    private val activity: NeoFlipLoginActivity,
    private val request: GetCredentialRequest
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val credentialManager = CredentialManager.create(activity)
            val result = credentialManager.getCredential(activity, request)
            activity.finalizeGoogle(result)
        } catch (e: GetCredentialException) {
            activity.runOnUiThread {
                Toast.makeText(activity, activity.getString(R.string.neoflip_error_login), Toast.LENGTH_LONG).show()
                Log.e("NeoFlipLoginActivity", "GetCredentialException::" + e.errorMessage)
            }
        }
    }
}
