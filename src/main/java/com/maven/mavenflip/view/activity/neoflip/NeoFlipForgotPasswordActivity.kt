/*
 * Shows a password-reset screen that checks an email address, then waits three seconds on the main
 * thread and shows a confirmation dialog. onCreate binds the views through setObjects, styles them
 * with setBack and DarkModeUtil, and attaches the listeners. A send click runs showProgress, which
 * disables input and adds a dimming overlay; the coroutine then calls openAlert and hideProgress.
 * Input comes back only when the dialog is dismissed, through closeAlert. onDestroy cancels
 * sendJob and clears the shared view fields, so a pending wait cannot open a dialog afterwards.
 */
package com.maven.mavenflip.view.activity.neoflip

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.maven.mavenflip.R
import com.maven.mavenflip.util.DarkModeUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NeoFlipForgotPasswordActivity : AppCompatActivity() {
    private var imgTitle: ImageView? = null
    private var btnSend: Button? = null
    private var txtEmail: EditText? = null
    private var layoutData: ViewGroup? = null
    private var lblBackLogin:TextView? = null
    private var txtError:TextView? = null
    private var progressBar:ProgressBar? = null
    private var imgBack:ImageView? = null
    private var viewBack:View? = null
    /**
     * Holds the delayed confirmation coroutine so onDestroy can cancel it.
     */
    private var sendJob: Job? = null


    /**
     * Must run after setContentView, because findViewById searches the inflated layout; viewBack
     * is not bound here because showProgress creates it.
     */
    private fun setObjects(){
        imgTitle = findViewById(R.id.imgTitle)
        btnSend = findViewById(R.id.btnSend)
        txtEmail = findViewById(R.id.txtEmail)
        layoutData = findViewById(R.id.layoutData)
        lblBackLogin = findViewById(R.id.lblBackLogin);
        txtError = findViewById(R.id.txtError)
        progressBar = findViewById(R.id.progressBar)
        imgBack = findViewById(R.id.imgBack)


    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling before the fields are cleared stops a pending delay from reaching openAlert
        // on a destroyed activity.
        sendJob?.cancel()
        sendJob = null
        imgTitle = null
        btnSend = null
        txtEmail = null
        layoutData = null
        lblBackLogin = null
        txtError = null
        progressBar = null
        imgBack = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_neo_flip_forgot_password)
        setObjects()
        val mContext = this
        // Empty, so DarkModeUtil receives no logo views to recolour.
        val listLogo:List<ImageView?> = listOf()

        DarkModeUtil.setDarkMode(
            mContext,
            listLogo,
            imgTitle,
            null,
            findViewById(R.id.toolbar),
            (window.decorView as ViewGroup),
            null,
            null,
            listOf(R.id.layoutViaForm, R.id.layoutSocial, R.id.lblUseTerm, R.id.lblPrivacyPolicy)
        )

        if (btnSend != null) {
            val colorBack = ContextCompat.getColor(mContext,R.color.neoFlipBottomBarTintColorSelected)
            // Fill and stroke share one colour, so the 1px border blends into the button.
            setBack(btnSend as View,colorBack, colorBack, 8f)
            btnSend?.setTextColor(Color.WHITE)
            btnSend?.setOnClickListener {
                // The error is hidden first, so a valid retry clears an earlier message and an
                // invalid one shows it again.
                txtError?.visibility = View.INVISIBLE
                if (isValidEmail(txtEmail!!.text)) {

                    showProgress()

                    sendJob = GlobalScope.launch(Dispatchers.Main) {
                        // Short wait before the confirmation message is shown
                        delay(3000)

                        runOnUiThread {
                            openAlert()
                            hideProgress()

                        }
                    }
                }else{
                    txtError?.visibility = View.VISIBLE
                }
            }
        }

        val isDarkMode = DarkModeUtil.isDarkMode(mContext);

        if (layoutData != null) {
            val colorData = if (isDarkMode) Color.parseColor("#353535") else Color.WHITE
            setBack(layoutData as View,colorData, colorData, 16f)
        }

        val colorBack = if (isDarkMode) Color.parseColor("#5c5c5c") else Color.WHITE
        val colorText = if (isDarkMode) Color.WHITE else Color.BLACK
        // In dark mode the stroke is transparent and the field has no visible outline; light mode
        // gets a grey border.
        val colorStroke = if (isDarkMode) Color.TRANSPARENT else Color.parseColor("#dcdcdc")
        if(txtEmail != null){
            setBack(txtEmail as View,colorBack, colorStroke, 8f)
            txtEmail?.setTextColor(colorText)

            // Validation runs only when focus leaves the field, so the error does not flash while
            // the user is still typing.
            txtEmail?.setOnFocusChangeListener { v, hasFocus ->
                if(!hasFocus){
                    txtError?.visibility = if(isValidEmail(txtEmail?.text)) View.INVISIBLE else View.VISIBLE
                }
            }
        }

        if (lblBackLogin != null) {
            val textBackLogin = getString(R.string.neoflip_back_to_login)
            val contentBackLogin = SpannableString(textBackLogin)
            // The span covers the whole text, from index 0 to its length, so the entire label is
            // underlined.
            contentBackLogin.setSpan(UnderlineSpan(), 0, contentBackLogin.length, 0)
            lblBackLogin?.text = contentBackLogin

            lblBackLogin?.setOnClickListener {
                finish()
            }
        }

        if(imgBack != null){
            imgBack?.setOnClickListener { finish() }
        }

        if(txtError != null){
            val textColor = Color.parseColor("#E34234")
            txtError?.setTextColor(textColor)
        }

    }

    private fun isValidEmail(target: CharSequence?): Boolean {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    /**
     * Reverses the disabling done by showProgress; the dialog's dismiss listener is its only
     * caller.
     */
    private fun closeAlert() {
        if(txtEmail != null) txtEmail?.isEnabled = true
        if(btnSend != null) btnSend?.isEnabled = true
    }

    internal fun openAlert() {
        val mContext = this
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        // Both dismiss() and cancelling the dialog fire this listener, so the form is re-enabled
        // either way.
        dialog.setOnDismissListener {
            closeAlert()
        }
        dialog.setContentView(R.layout.view_neoflip_forgot_password_message)

        val colorToolbar = if (DarkModeUtil.isDarkMode(mContext)) R.color.neoFlipBackColorDarkToolbar else R.color.neoFlipBackColorToolbar
        val colorBack = ContextCompat.getColor(mContext, colorToolbar)

        val lblBackLoginFromMessage = dialog.findViewById<TextView>(R.id.lblBackLoginFromMessage);
        if(lblBackLoginFromMessage != null){
            lblBackLoginFromMessage.setOnClickListener {
                dialog.dismiss()
                // Dismissing first runs closeAlert; the click then reuses the main label's
                // handler, which finishes the activity.
                lblBackLogin?.performClick()
            }
        }

        dialog.show()
        // Paints the dialog window in the toolbar colour chosen for the current dark-mode state.
        dialog.window?.setBackgroundDrawable(ColorDrawable(colorBack))
    }

    /**
     * Removes the overlay that showProgress added; the inputs stay disabled until closeAlert runs.
     */
    internal fun hideProgress(){
        if(progressBar != null) {
            progressBar?.visibility = View.GONE
            (window.decorView as ViewGroup).removeView(viewBack)
        }
    }

    private fun showProgress(){
        if(progressBar != null){
            progressBar?.visibility = View.VISIBLE
            progressBar?.bringToFront();

            val root = window.decorView as ViewGroup
            viewBack = View(this)
            viewBack?.setBackgroundColor(Color.BLACK);
            viewBack?.alpha = 0.3f

            // The overlay is inserted at child index 1, and bringToFront then moves it to the top
            // of the root's children, so 30% black dims the screen.
            root.addView(viewBack, 1)
            viewBack?.bringToFront();

            txtEmail?.isEnabled = false
            btnSend?.isEnabled = false
        }
    }

    /**
     * Gives the view a rounded rectangle with a 1px stroke; the corner value is in pixels, so 8f
     * means an 8px radius.
     */
    private fun setBack(obj:View,colorBack:Int, colorStroke:Int, corner: Float){
        val myGrad = GradientDrawable()
        myGrad.setColor(colorBack)
        myGrad.cornerRadius = corner
        myGrad.setStroke(1, colorStroke)
        obj.background = myGrad

    }
}
