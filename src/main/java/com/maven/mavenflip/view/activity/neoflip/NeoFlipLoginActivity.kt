/*
 * Runs a login screen that signs the user in with an email and password, or with a Google ID token
 * through Credential Manager, or starts a Facebook login through LoginManager. onCreate binds the
 * views in setObjects, styles them for dark mode, then calls setup, which draws backgrounds and
 * wires every click and focus listener. A password login goes through SecurityViewModel, and a
 * Google token goes through finalizeGoogle; both end in loginSuccess, which stores the user, calls
 * Login and hands off to navigateSuccess. Facebook results come back through onActivityResult into
 * callbackManager and the callback object registered with this activity. showProgress and
 * hideProgress share the viewBack overlay and must be called in pairs.
 */
package com.maven.mavenflip.view.activity.neoflip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.GetCredentialException
import androidx.lifecycle.ViewModelProvider

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.maven.mavenflip.R
import com.maven.mavenflip.model.LoginUser
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.util.StorageUtils
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersEditionActivity
import com.maven.mavenflip.viewmodel.SecurityViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NeoFlipLoginActivity : MavenFlipBaseActivity() {
    /**
     * One instance per activity: the same object is registered with LoginManager in setup and is
     * fed every result in onActivityResult, so both must use this field.
     */
    private val callbackManager = CallbackManager.Factory.create()

    private var txtEmail: EditText? = null
    private var textPassword: EditText? = null
    private var imgFacebook: ImageView? = null
    private var imgGoogle: ImageView? = null
    private var imgLinkedIn: ImageView? = null
    private var btnLogin: Button? = null
    private var lblForgotPassword: TextView? = null
    private var lblSignUp: TextView? = null
    private var lblUseTerm: TextView? = null
    private var lblPrivacyPolicy: TextView? = null
    private var imgTitle: ImageView? = null
    private var imgBack: ImageView? = null
    private var lblForm: TextView? = null
    private var txtErrorEmail: TextView? = null
    private var txtErrorPassword: TextView? = null
    private var layoutData: ViewGroup? = null
    private var progressBar: ProgressBar? = null
    private var viewBack: View? = null
    /**
     * Holds the pending Credential Manager request, so a new tap on the Google button can cancel
     * the previous one and onDestroy can cancel it too.
     */
    private var googleJob: Job? = null

    /**
     * Must run after setContentView, because setup reads these fields. A view missing from the
     * layout leaves its field null, and every later safe call on it is skipped. viewBack is not
     * looked up here, because showProgress creates it.
     */
    private fun setObjects() {
        layoutData = findViewById(R.id.layoutData)
        imgFacebook = findViewById(R.id.imgFacebook)
        imgGoogle = findViewById(R.id.imgGoogle)
        imgLinkedIn = findViewById(R.id.imgLinkedIn)
        txtEmail = findViewById(R.id.txtEmail)
        textPassword = findViewById(R.id.txtPassword)
        btnLogin = findViewById(R.id.btnLogin)
        lblForgotPassword = findViewById(R.id.lblForgotPassword)
        lblSignUp = findViewById(R.id.lblSignUp)
        lblUseTerm = findViewById(R.id.lblUseTerm)
        lblPrivacyPolicy = findViewById(R.id.lblPrivacyPolicy)
        imgTitle = findViewById(R.id.imgTitle)
        imgBack = findViewById(R.id.imgBack)
        lblForm = findViewById(R.id.lblForm)
        txtErrorEmail = findViewById(R.id.txtErrorEmail)
        txtErrorPassword = findViewById(R.id.txtErrorPassword)
        progressBar = findViewById(R.id.progressBar)
    }

    /**
     * Cancels any Google request still in flight and drops the view references, so the listeners
     * and coroutines that read them through safe calls do nothing after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        googleJob?.cancel()
        googleJob = null
        layoutData = null
        imgFacebook = null
        imgGoogle = null
        imgLinkedIn = null
        txtEmail = null
        textPassword = null
        btnLogin = null
        lblForgotPassword = null
        lblSignUp = null
        lblUseTerm = null
        lblPrivacyPolicy = null
        imgTitle = null
        imgBack = null
        lblForm = null
        txtErrorEmail = null
        txtErrorPassword = null
        progressBar = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_neo_flip_login)
        setObjects()
        // The first pass gets the whole decor view with the lstIgnore ids. The second pass targets
        // only lblForm and imgBack.
        DarkModeUtil.setDarkMode(
            this,
            emptyList(),
            imgTitle,
            null,
            findViewById(R.id.toolbar),
            window.decorView as ViewGroup,
            null, null, lstIgnore = listOf(R.id.layoutViaForm, R.id.layoutSocial, R.id.lblUseTerm, R.id.lblPrivacyPolicy)
        )
        DarkModeUtil.setDarkMode(this, listOf(lblForm), listOf(imgBack))
        // The error labels get the same fixed color in both light and dark mode.
        txtErrorEmail?.setTextColor(Color.parseColor("#E34234"))
        txtErrorPassword?.setTextColor(Color.parseColor("#E34234"))
        // Runs after the dark mode passes, so the backgrounds and text colors that setup sets
        // through setBack are the ones left on layoutData, the fields and the button.
        setup()
    }

    /**
     * Forwarding to callbackManager is what lets a Facebook login started in setup reach its
     * registered callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i("NeoFLipLoginActivity", "onActivityResult $requestCode")
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Called on the main thread from the coroutine in setup. Only a CustomCredential of the Google
     * ID token type reaches loginSuccess. Every other branch, a parsing failure included, ends in
     * a log line or a toast and leaves the user on this screen.
     */
    internal fun finalizeGoogle(result: GetCredentialResponse) {
        when (val credential = result.credential) {
            is PublicKeyCredential -> {
                val responseJson = credential.authenticationResponseJson
                Log.d("finalizeGoogle", "PublicKeyCredential")
            }

            is PasswordCredential -> {
                val username = credential.id
                val password = credential.password
                Log.d("finalizeGoogle", "PasswordCredential")
            }

            is CustomCredential -> {
                Log.d("finalizeGoogle", "CustomCredential")
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        // The Google account id is used as the user's e-mail
                        val googleIdTokenCredential = GoogleIdTokenCredential
                            .createFrom(credential.data)

                        // The token's display name, or "" when it is absent, becomes the name, and
                        // the account id becomes the email. The password is "", so
                        // StorageUtils.saveUser receives an empty password for Google logins.
                        loginSuccess(googleIdTokenCredential.displayName ?: "", googleIdTokenCredential.id, "")
                        Log.d("finalizeGoogle", googleIdTokenCredential.id)
                        Log.d("finalizeGoogle", googleIdTokenCredential.displayName ?: "")
                    } catch (e: GoogleIdTokenParsingException) {
                        Toast.makeText(this, "Houve um erro ao fazer o login no Google", Toast.LENGTH_LONG).show()
                        Log.e("NeoFLipLoginActivity", "Received an invalid google id token response", e)
                    }
                } else {
                    Log.e("NeoFLipLoginActivity", "Unexpected type of credential")
                }
            }

            else -> {
                Log.e("NeoFLipLoginActivity", "Unexpected type of credential")
            }

        }
    }

    private fun setup() {
        // When the googleClientId resource is empty, nothing is requested and only an error is
        // logged.
        imgGoogle?.setOnClickListener {
            val key = resources.getString(R.string.googleClientId)
            if (key.isNotEmpty()) {
                val signInWithGoogleOption: GetSignInWithGoogleOption = GetSignInWithGoogleOption
                    .Builder(serverClientId = key)
                    .build()
                val request: GetCredentialRequest = GetCredentialRequest.Builder()
                    .addCredentialOption(signInWithGoogleOption)
                    .build()
                // Cancelling first means repeated taps never leave two credential requests running
                // at once.
                googleJob?.cancel()
                // getCredential suspends while the system sign-in UI is shown. The result is
                // switched to the main dispatcher because finalizeGoogle touches views and starts
                // activities. Any GetCredentialException, a user cancelling included, is only
                // logged.
                googleJob = GlobalScope.launch {
                    try {
                        val result = CredentialManager.create(this@NeoFlipLoginActivity)
                            .getCredential(this@NeoFlipLoginActivity, request)
                        withContext(Dispatchers.Main) {
                            finalizeGoogle(result)
                        }
                    } catch (e: GetCredentialException) {
                        Log.e("NeoFLipLoginActivity", "Google credential request failed", e)
                    }
                }
            } else {
                Log.e("NeoFLipMainActivity", "CHAVE DO GOOGLE NÃO CONFIGURADA")
            }
        }
        lblSignUp?.let {
            val types = getString(R.string.neoflip_register)
            val content = SpannableString(types)
            // The underline spans the whole label, from index 0 to its length.
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            it.text = content
            it.setOnClickListener {
                val intent = Intent(this, NeoFlipChoosePlanActivity::class.java)
                startActivity(intent)
            }
        }
        imgFacebook?.setOnClickListener {
            // The callback is registered on the shared LoginManager right before each login, so
            // the result routed through callbackManager reaches a callback bound to this activity.
            LoginManager.getInstance().registerCallback(callbackManager, NeoFlipLoginActivityFacebookLoginCallback(this@NeoFlipLoginActivity))
            LoginManager.getInstance().logInWithReadPermissions(
                this@NeoFlipLoginActivity,
                callbackManager,
                listOf("email", "public_profile")
            )
        }
        btnLogin?.let {
            val color = ContextCompat.getColor(this, R.color.neoFlipBottomBarTintColorSelected)
            // Uses the same color for fill and stroke, so the border does not show, with an 8
            // pixel corner radius.
            setBack(it, color, color, 8f)
            it.setTextColor(Color.WHITE)
            it.setOnClickListener {
                val e = txtEmail
                val p = textPassword
                // Both fields are checked before deciding, so both error labels can show at once.
                // For example, an email of "  " trims to empty and shows txtErrorEmail even when
                // the password is filled.
                if (e != null && p != null) {
                    var allValid = true
                    if (e.text.toString().trim().isEmpty()) {
                        txtErrorEmail?.visibility = View.VISIBLE
                        allValid = false
                    } else {
                        txtErrorEmail?.visibility = View.INVISIBLE
                    }
                    if (p.text.toString().trim().isEmpty()) {
                        txtErrorPassword?.visibility = View.VISIBLE
                        allValid = false
                    } else {
                        txtErrorPassword?.visibility = View.INVISIBLE
                    }
                    if (allValid) {
                        showProgress()
                        // The factory's create builds a new SecurityViewModel on each tap rather
                        // than taking one from a ViewModelStore. Each tap therefore observes a
                        // fresh login result, tied to this activity's lifecycle.
                        ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                            .create(SecurityViewModel::class.java)
                            .login(e.text.toString(), p.text.toString())
                            .observe(this@NeoFlipLoginActivity) { user ->
                                hideProgress()
                                closeKeyboard()
                                if (user != null) {
                                    // Stores the untrimmed field texts and an empty name; the
                                    // returned user object itself is not passed on.
                                    loginSuccess("", e.text.toString(), p.text.toString())
                                } else {
                                    Toast.makeText(this, "Houve um erro ao fazer o login", Toast.LENGTH_LONG).show()
                                }
                            }
                    }
                }
            }
        }
        val darkMode = DarkModeUtil.isDarkMode(this)
        layoutData?.let {
            val colorDefault = if (darkMode) Color.parseColor("#353535") else Color.WHITE
            setBack(it, colorDefault, colorDefault, 16f)
        }
        val colorLightBack = if (darkMode) Color.parseColor("#5c5c5c") else Color.WHITE
        val colorLightStroke = if (darkMode) Color.TRANSPARENT else Color.parseColor("#dcdcdc")
        val colorText = if (darkMode) Color.WHITE else Color.BLACK
        txtEmail?.let {
            setBack(it, colorLightBack, colorLightStroke, 8f)
            it.setTextColor(colorText)
            // On blur, this check uses the untrimmed text. A field holding only spaces hides its
            // error here, while the login button still rejects it.
            it.onFocusChangeListener = OnFocusChangeListener { v, h ->
                if (!h) {
                    txtErrorEmail?.visibility = if (it.text.isEmpty()) View.VISIBLE else View.INVISIBLE
                }
            }
        }
        textPassword?.let {
            setBack(it, colorLightBack, colorLightStroke, 8f)
            it.setTextColor(colorText)
            it.onFocusChangeListener = OnFocusChangeListener { v, h ->
                if (!h) {
                    txtErrorPassword?.visibility = if (it.text.isEmpty()) View.VISIBLE else View.INVISIBLE
                }
            }
        }
        // loadWeb ignores an empty string resource, so a flavor can disable either link by leaving
        // it blank.
        lblPrivacyPolicy?.setOnClickListener { loadWeb(getString(R.string.neoFlipPrivacyPolice)) }
        lblUseTerm?.setOnClickListener { loadWeb(getString(R.string.neoFlipUseTerm)) }
        imgBack?.setOnClickListener {
            // Leaving through the back icon reports RESULT_CANCELED to the caller, whereas
            // navigateSuccess reports RESULT_OK.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        lblForgotPassword?.let {
            val types = getString(R.string.neoflip_forgot_password)
            val content = SpannableString(types)
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            it.text = content
            it.setOnClickListener {
                val intent = Intent(this, NeoFlipForgotPasswordActivity::class.java)
                startActivity(intent)
            }
        }
        // These flags only hide the social icons; the Google and Facebook listeners above stay
        // attached either way.
        if (resources.getBoolean(R.bool.neoFlipLoginFacebook).not()) {
            imgFacebook?.visibility = View.GONE
        }
        if (resources.getBoolean(R.bool.neoFlipLoginGoogle).not()) {
            imgGoogle?.visibility = View.GONE
        }
        if (resources.getBoolean(R.bool.neoFlipLoginLinkedin).not()) {
            imgLinkedIn?.visibility = View.GONE
        }
    }

    /**
     * Every login path converges here. The email is passed to Login in both the second and fourth
     * positions and also fills the LoginUser, which is marked as subscribed to both plans. token
     * stays null unless a caller supplies one.
     */
    internal fun loginSuccess(name: String, email: String, password: String, token: String? = null) {
        StorageUtils.saveUser(this, email, password)
        Login(
            true,
            email,
            password,
            email,
            LoginUser(true, email, token, email, name, "", subscribed = true, printSubscribed = true),
            false
        )
        navigateSuccess()
    }

    /**
     * The address travels to NeoFlipWebActivity under the "uri" extra.
     */
    private fun loadWeb(uri: String) {
        if (uri.isNotEmpty()) {
            val intent = Intent(this, NeoFlipWebActivity::class.java)
            intent.putExtra("uri", uri)
            startActivity(intent)
        }
    }

    /**
     * GradientDrawable takes the 1 pixel stroke width and the corner radius in pixels, not dp.
     */
    private fun setBack(obj: View, colorBack: Int, colorStroke: Int, corner: Float) {
        val gradient = GradientDrawable()
        gradient.setColor(colorBack)
        gradient.cornerRadius = corner
        gradient.setStroke(1, colorStroke)
        obj.background = gradient
    }

    /**
     * Does nothing when progressBar is missing, mirroring showProgress, so the login button is
     * re-enabled only if it was disabled there.
     */
    internal fun hideProgress() {
        progressBar?.let {
            it.visibility = View.GONE
            btnLogin?.isEnabled = true
            (window.decorView as ViewGroup).removeView(viewBack)
        }
    }

    /**
     * Each call creates a new overlay and stores only the latest in viewBack. hideProgress removes
     * that one, so a second call before hiding would leave the earlier overlay on screen.
     */
    private fun showProgress() {
        progressBar?.let {
            it.visibility = View.VISIBLE
            btnLogin?.isEnabled = false
            it.bringToFront()
            (window.decorView as ViewGroup).let { decorView ->
                // Translucent overlay that dims the screen while loading
                viewBack = View(this).apply { setBackgroundColor(Color.BLACK) }
                viewBack?.alpha = 0.3f
                // The overlay is inserted at index 1 and then brought to the front, so it covers
                // the content and blocks touches while loading.
                decorView.addView(viewBack, 1)
                viewBack?.bringToFront()
            }
        }
    }

    private fun navigateSuccess() {
        // Without an "ed" extra, the screen just finishes with RESULT_OK for its caller. With one,
        // it finishes and opens the edition instead. For example, ed="x" with no cd and no pageId
        // gives openEdition("", "x", null).
        var ed: String? = intent.getStringExtra("ed")
        val cd: String = intent.getStringExtra("cd") ?: ""
        val pageId: Int = intent.getIntExtra("pageId", 0)
        if (ed.isNullOrEmpty()) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            ed = ed!!
            finish()
            // A pageId of 0 means absent, so it becomes null and openEdition omits the extra.
            openEdition(cd, ed, if (pageId == 0) null else pageId)
        }
    }

    /**
     * Forwards the edition extras under the same "ed", "cd" and "pageId" keys that navigateSuccess
     * read, leaving out "pageId" when it is null.
     */
    private fun openEdition(cd: String, ed: String, pageId: Int?) {
        val intent = Intent(this, NeoFlipHarpersEditionActivity::class.java)
        val b = Bundle()
        b.putString("ed", ed)
        b.putString("cd", cd)
        if (pageId != null) {
            b.putInt("pageId", pageId)
        }
        intent.putExtras(b)
        startActivity(intent)
    }

    /**
     * Hides the soft keyboard using the focused view's window token. It then asks lblUseTerm for
     * focus, so the text fields lose focus and, if the move succeeds, their focus listeners
     * recheck the error labels.
     */
    internal fun closeKeyboard() {
        if (this.currentFocus != null) {
            val inputManager: InputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager
            inputManager.hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)
        }
        lblUseTerm?.requestFocus()
    }

}
