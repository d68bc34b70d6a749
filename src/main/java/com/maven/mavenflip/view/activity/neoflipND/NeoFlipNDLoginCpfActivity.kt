/*
 * Shows a login screen that, depending on a string resource, asks either for a CPF/CNPJ number or
 * for a user name and password, then signs in and moves on. onCreate binds the views, then picks
 * the visible form and wires the listeners, and the login button's click handler does the work: it
 * checks the input, shows a dimming progress overlay, runs the login, and then either calls
 * navigateSuccess or shows an error and removes the overlay. showProgress and hideProgress share
 * the viewBack overlay, so each show needs one matching hide. navigateSuccess reads the "ed" and
 * "pageId" extras to decide between going back and opening an edition.
 */
package com.maven.mavenflip.view.activity.neoflipND

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.maven.mavenflip.R
import com.maven.mavenflip.model.LoginUser
import com.maven.mavenflip.util.DeviceUtil
import com.maven.mavenflip.util.LoginUtil
import com.maven.mavenflip.util.Mask
import com.maven.mavenflip.util.StorageUtils
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity
import com.maven.mavenflip.viewmodel.SecurityViewModel

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class NeoFlipNDLoginCpfActivity : MavenFlipBaseActivity() {

    /**
     * These view fields stay null until loadObjects runs, and every later use goes through ?., so
     * a view missing from the layout just skips its step.
     */
    private var layoutMain: ViewGroup? = null
    private var txtLink: TextView? = null
    private var txtTitle: TextView? = null
    private var txtMessage: TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Holds the dimming overlay that showProgress creates and hideProgress removes; only the most
     * recent overlay is kept here.
     */
    private var viewBack: View? = null

    private var layLoginCpf: ViewGroup? = null
    private var txtCpf: EditText? = null
    private var btnLogin: Button? = null

    private var layLoginUser: ViewGroup? = null
    private var txtUser: EditText? = null
    private var txtMessageUser: TextView? = null
    private var txtPassword: EditText? = null
    private var txtMessagePassword: TextView? = null

    /**
     * Must run after setContentView, since findViewById looks up views in the layout that is
     * already set.
     */
    private fun loadObjects() {
        layoutMain = findViewById(R.id.layoutMain)
        txtLink = findViewById(R.id.txtLink)
        txtTitle = findViewById(R.id.txtTitle)
        txtMessage = findViewById(R.id.txtMessage)
        progressBar = findViewById(R.id.progressBar)

        layLoginCpf = findViewById(R.id.layLoginCpf)
        layLoginUser = findViewById(R.id.layLoginUser)

        txtCpf = findViewById(R.id.txtCpf)
        btnLogin = findViewById(R.id.btnLogin)

        txtUser = findViewById(R.id.txtUser)
        txtMessageUser = findViewById(R.id.txtMessageUser)
        txtPassword = findViewById(R.id.txtPassword)
        txtMessagePassword = findViewById(R.id.txtMessagePassword)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_neo_flip_nd_login_cpf)

        // loadObjects comes first because loadSettings and setListeners read the fields it
        // assigns.
        loadObjects()
        loadSettings()
        setListeners()

        // Tablets may rotate freely, while other devices are locked to portrait.
        requestedOrientation =
            if (DeviceUtil.isTablet(this))
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            else
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        supportActionBar?.title = ""
    }

    private fun setListeners() {

        // A tap on the background area hides the soft keyboard.
        layoutMain?.setOnClickListener {
            closeKeyboard()
        }

        txtLink?.setOnClickListener {
            startActivity(Intent(this, NeoFlipNDChoosePlanActivity::class.java))
        }
    }

    /**
     * The keyboard is hidden only when some view has focus; focus then moves to the title so the
     * edit fields no longer hold it.
     */
    fun closeKeyboard() {
        if (currentFocus != null) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
                hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            }
        }
        txtTitle?.requestFocus()
    }

    /**
     * The user/password path reports failures with this dialog; its button only dismisses it.
     */
    fun setMessageAlert(message: String) {
        val builder = AlertDialog.Builder(this)
        builder
            .setTitle("Problema no Login")
            .setMessage(message)
            .setPositiveButton(android.R.string.yes) { dialog, which -> }
            .show()
    }

    fun setMessage(message: String) {
        txtMessage?.let {
            it.text = message
            it.visibility = View.VISIBLE
        }
    }

    private fun hideMessage() {
        txtMessage?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * Removes the overlay that showProgress added to the decor view, but only when the progress
     * bar exists, the same condition showProgress uses.
     */
    fun hideProgress() {
        progressBar?.let {
            it.visibility = View.GONE

            val viewMain = window.decorView as ViewGroup
            viewMain.removeView(viewBack)
        }
    }

    private fun showProgress() {
        progressBar?.let {
            it.visibility = View.VISIBLE
            // Raises the progress bar above its siblings within its parent.
            it.bringToFront()

            val viewMain = window.decorView as ViewGroup
            // A new black view at 30% opacity is inserted into the decor view at index 1 and then
            // brought to the front, dimming the whole window while the login runs.
            viewBack = View(this).apply {
                setBackgroundColor(Color.BLACK)
            }
            viewBack?.alpha = 0.3f
            viewMain.addView(viewBack, 1)

            viewBack?.bringToFront()
        }
    }

    /**
     * An absent or empty "ed" extra returns to the previous screen. A pageId of 0, which is also
     * the default when the extra is missing, becomes null so that openEdition leaves the key out.
     * For example, pageId 5 is forwarded as 5.
     */
    fun navigateSuccess() {
        val ed = intent.getStringExtra("ed")
        val pageId = intent.getIntExtra("pageId", 0)

        if (ed.isNullOrEmpty()) {
            onBackPressed()

        } else {
            openEdition(
                ed,
                if (pageId == 0) null else pageId
            )
        }
    }

    private fun openEdition(ed: String?, pageId: Int?) {
        val intent = Intent(this, NeoFlipNDEditionActivity::class.java)
        val bundle = Bundle()

        bundle.putString("ed", ed)

        // When pageId is null the key is left out, so the edition screen receives only "ed".
        if (pageId != null)
            bundle.putInt("pageId", pageId)

        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Any resource value other than exactly "CPF" selects the user/password form.
     */
    private fun isCpf() = getString(R.string.neoFlipNDLoginTipo) == "CPF"

    private fun loadSettings() {
        val cpf = isCpf()

        // Exactly one of the two forms is visible, never both.
        layLoginCpf?.visibility = if (cpf) View.VISIBLE else View.GONE
        layLoginUser?.visibility = if (cpf) View.GONE else View.VISIBLE

        txtCpf?.let {
            it.addTextChangedListener(object : TextWatcher {
                // Any edit to the number clears a validation or login message shown earlier.
                override fun afterTextChanged(s: Editable?) {
                    hideMessage()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
            })

            // The two patterns are 14 and 18 characters long, which are the only lengths the login
            // button accepts below.
            it.addTextChangedListener(Mask.insert("###.###.###-##", "##.###.###/####-##", it))
        }

        btnLogin?.let {

            it.background = ColorDrawable(ContextCompat.getColor(this, R.color.neoFlipNDCorFundoBotaoPadrao))
            it.setTextColor(ContextCompat.getColor(this, R.color.neoFlipNDCorHintBotaoPadrao))

            it.setOnClickListener {

                if (cpf) {

                    // Input is accepted only when the masked text is 14 or 18 characters long; any
                    // other length shows the fill-in message without calling login.
                    txtCpf?.let { txt ->

                        if (txt.text.toString().length == 14 || txt.text.toString().length == 18) {

                            showProgress()

                            // Stripping the dots, dash and slash turns a 14-character CPF into 11
                            // digits and an 18-character CNPJ into 14 digits.
                            val cpf = txt.text.toString().replace(".", "").replace("-", "").replace("/", "")

                            // The number is sent with an empty password, and any non-null value
                            // from the LiveData counts as a successful login.
                            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                                .create(SecurityViewModel::class.java)
                                .login(cpf, "").observe(this, {
                                    if (it != null) {
                                        // What gets saved is the masked text as typed, not the
                                        // stripped digits.
                                        StorageUtils.saveUser(this, txt.text.toString(), "")

                                        Login(true, cpf, "", "", LoginUser(), false)

                                        navigateSuccess()

                                    } else {
                                        //mensagem erro login
                                        setMessage("Login inválido")

                                        // On failure the overlay and keyboard are removed so the
                                        // user can correct the number.
                                        hideProgress()
                                        closeKeyboard()

                                    }
                                })

                        } else {
                            setMessage("Preencha corretamente o CPF ou CNPJ")
                        }
                    }
                } else {
                    // LoginUtil receives this activity and App; the entered user and password are
                    // then passed to it before login.
                    val t = LoginUtil(this, App)

                    txtUser?.let {
                        t.setUser(it.text.toString())

                        txtMessageUser?.let {
                            // An empty user shows its message and ends the click handler there, so
                            // the password check and its message are skipped.
                            if (t.user.isEmpty()) {
                                it.text = "Preencha o usuário"
                                it.visibility = View.VISIBLE
                                return@setOnClickListener

                            } else {
                                it.visibility = View.GONE
                            }
                        }
                    }

                    txtPassword?.let {
                        t.setPassword(it.text.toString())

                        txtMessagePassword?.let {
                            // An empty password likewise shows its message and stops before any
                            // login attempt.
                            if (t.password.isNotEmpty()) {
                                it.visibility = View.GONE
                            } else {
                                it.text = "Preencha a senha"
                                it.visibility = View.VISIBLE
                                return@setOnClickListener

                            }
                        }
                    }

                    // The overlay appears only after both fields pass their checks.
                    showProgress()

                    // The login call runs on a background coroutine, and both outcomes are sent
                    // back through runOnUiThread because they touch views.
                    GlobalScope.async {
                        //tentativa de login
                        if (t.login(false, "")) {
                            runOnUiThread {
                                Login(true, t.user, t.password, "", LoginUser(), false)

                                navigateSuccess()
                            }
                        } else {
                            runOnUiThread {
                                //mensagem erro login
                                setMessageAlert(if (t.message.isNullOrEmpty()) "Login inválido" else t.message!!)

                                hideProgress()
                                closeKeyboard()

                            }
                        }
                    }
                }
            }
        }
    }
}
