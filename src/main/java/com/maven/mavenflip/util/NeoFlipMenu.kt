/*
 * Binds a side menu's buttons, found inside a given view group, to navigation actions of the
 * hosting MavenFlipBaseActivity, and colours them for light or dark mode. loadObjects must run
 * first. It stores the activity, looks up every view, registers a result launcher, then styles the
 * buttons and wires their listeners. reload re-wires them later, and closeObjects drops the view
 * references. Clicks reach the owner through the actionClose and actionBottomBar callbacks and
 * reach the host through activity methods such as openLogout, openLanguage and showRate.
 */
package com.maven.mavenflip.util

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity
import com.maven.mavenflip.view.activity.neoflip.NeoFlipClubActivity
import com.maven.mavenflip.view.activity.neoflip.NeoFlipLoginActivity
import com.maven.mavenflip.view.activity.neoflip.NeoFlipMainActivity
import com.maven.mavenflip.view.activity.neoflip.NeoFlipSettingsActivity
import com.maven.mavenflip.view.activity.neoflip.NeoFlipWebActivity
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersListNewsFragment

class NeoFlipMenu {
    
    /**
     * Asks the owner to close the menu. It is invoked after most clicks and when a launched
     * activity returns RESULT_OK; while null, nothing happens.
     */
    var actionClose: (() -> Unit)? = null
    /**
     * Receives 1 from the edition button and 2 from the library button; the owner decides what
     * each number selects.
     */
    var actionBottomBar: ((Int) -> Unit)? = null
    
    /**
     * Set in loadObjects. Every listener and setDarkMode read it, and they skip their work while
     * it is null.
     */
    private var activity: MavenFlipBaseActivity? = null
    
    private var btnUser: Button? = null
    private var btnConfig: ImageButton? = null
    private var viewLine1: View? = null
    private var btnEdition: Button? = null
    private var btnLibrary: Button? = null
    private var btnNews: Button? = null
    private var btnClub: Button? = null
    private var viewLine2: View? = null
    private var btnIdiom: Button? = null
    private var btnTalkUs: Button? = null
    private var btnRateApp: Button? = null
    private var btnAbout: Button? = null
    private var viewLine3: View? = null
    private var btnExit: Button? = null
    private var viewLine4: View? = null
    
    /**
     * Shared by the club and login buttons, so a result from either activity goes through the same
     * callback.
     */
    private var startForResult: ActivityResultLauncher<Intent>? = null
    
    /**
     * Must run before reload or setDarkMode can do anything, since both depend on the fields set
     * here. An id missing from view leaves its field null, and that button is then skipped
     * everywhere.
     */
    fun loadObjects(activity: MavenFlipBaseActivity, view: ViewGroup) {
        this.activity = activity
        
        btnUser = view.findViewById(R.id.btnUser)
        btnConfig = view.findViewById(R.id.btnConfig)
        viewLine1 = view.findViewById(R.id.viewLine1)
        btnEdition = view.findViewById(R.id.btnEdition)
        btnLibrary = view.findViewById(R.id.btnLibrary)
        btnNews = view.findViewById(R.id.btnNews)
        btnClub = view.findViewById(R.id.btnClub)
        viewLine2 = view.findViewById(R.id.viewLine2)
        btnIdiom = view.findViewById(R.id.btnIdiom)
        btnTalkUs = view.findViewById(R.id.btnTalkUs)
        btnRateApp = view.findViewById(R.id.btnRate)
        btnAbout = view.findViewById(R.id.btnAbout)
        viewLine3 = view.findViewById(R.id.viewLine3)
        btnExit = view.findViewById(R.id.btnExit)
        viewLine4 = view.findViewById(R.id.viewLine4)
        
        // AndroidX requires this registration before the activity reaches STARTED, so loadObjects
        // belongs in early setup such as onCreate; registering later throws IllegalStateException.
        startForResult = this.activity?.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A RESULT_OK from the club or login screen closes the menu; any other result code
                // leaves it open.
                actionClose?.invoke()
            }
        }
        
        // Styling runs before the listeners are set, but both touch only the views found above.
        setDarkMode()
        setListeners()
    }
    
    /**
     * Rebuilds every listener and, as part of that, refreshes the user button label so it matches
     * the current login state.
     */
    fun reload() {
        setListeners()
    }
    
    private fun setListeners() {
        btnClub?.setOnClickListener {
            val intent = Intent(this.activity, NeoFlipClubActivity::class.java)
            // The menu closes right after the launch without waiting for the result, so a
            // RESULT_OK later calls actionClose a second time.
            startForResult?.launch(intent)
            
            actionClose?.invoke()
        }
        
        btnEdition?.setOnClickListener {
            actionBottomBar?.invoke(1)
        }
        
        btnLibrary?.setOnClickListener {
            actionBottomBar?.invoke(2)
        }
        
        btnNews?.setOnClickListener {
            // Only a NeoFlipMainActivity host has the showFragment and setNavigationBack methods
            // that the news button needs.
            val activityFlip = this.activity as NeoFlipMainActivity
            
            val fragment = NeoFlipHarpersListNewsFragment()
            val bundle = Bundle()
            // The fragment receives menuId 0 and clear true as its arguments.
            bundle.putInt("menuId", 0)
            bundle.putBoolean("clear", true)
            fragment.arguments = bundle
            activityFlip.showFragment(fragment)
            activityFlip.setNavigationBack()
            actionClose?.invoke()
        }
        
        // Copied to a local so that the null check also holds inside the click listener below.
        val act = activity
        if (act != null) {
            val user = act.application as MavenFlipApp
            if (user.isLogin())
                // A logged-in user sees the first entry of the stored user data; otherwise the
                // label invites the user to start a session.
                btnUser?.text = StorageUtils.getUser(act)[0]
            else
                btnUser?.text = act.getString(R.string.neoflip_start_session)
            btnUser?.setOnClickListener {
                val app = act.application as MavenFlipApp
                // Login state is checked again at click time because it may have changed since the
                // label was set; a tap while logged in does nothing.
                if (!app.isLogin()) {
                    val intent = Intent(act, NeoFlipLoginActivity::class.java)
                    startForResult?.launch(intent)
                }
            }
        }
        
        btnExit?.setOnClickListener {
            val current = activity
            if (current != null) {
                val app = current.application as MavenFlipApp
                // Logout happens only while logged in; a tap while logged out neither logs out nor
                // closes the menu.
                if (app.isLogin) {
                    current.openLogout(null)
                    actionClose?.invoke()
                }
            }
        }
        
        btnIdiom?.setOnClickListener {
            activity?.openLanguage(null)
        }
        
        btnTalkUs?.setOnClickListener {
            // Without an activity the web view is skipped, but the menu still closes.
            activity?.resources?.getString(R.string.urlFaleConosco)?.let {
                openWebView(it)
            }
            actionClose?.invoke()
        }
        
        btnRateApp?.setOnClickListener {
            activity?.showRate(null)
            actionClose?.invoke()
        }
        
        btnAbout?.setOnClickListener {
            activity?.resources?.getString(R.string.urlAbout)?.let {
                openWebView(it)
            }
            actionClose?.invoke()
        }
        
        btnConfig?.setOnClickListener {
            val intent = Intent(this.activity, NeoFlipSettingsActivity::class.java)
            activity?.startActivity(intent)
            actionClose?.invoke()
        }
    }
    
    /**
     * Opens NeoFlipWebActivity with the address under the "uri" extra; an empty url or a missing
     * activity does nothing.
     */
    private fun openWebView(url: String) {
        val act = activity
        if (act != null && url.isNotEmpty()) {
            val intent = Intent(act, NeoFlipWebActivity::class.java)
            intent.putExtra("uri", url)
            act.startActivity(intent)
        }
    }
    
    /**
     * Public so the owner can call it again when the theme changes. Before loadObjects it does
     * nothing because activity is null.
     */
    fun setDarkMode() {
        val act = activity
        if (act != null) {
            val darkMode = DarkModeUtil.isDarkMode(act)
            val colorBack = if (darkMode)
                ContextCompat.getColor(act, R.color.neoFlipBackColorDarkToolbar)
            else
                ContextCompat.getColor(act, R.color.neoFlipBackColorToolbar)
            // Text and icon tint: a light shade on the dark background, a dark shade on the light
            // one.
            val colorWhiteFull = if (darkMode) "#E7E7E7" else "#373737"
            val tintColor = Color.parseColor(colorWhiteFull)
            btnUser?.let { setButtonStyle(it, colorBack, tintColor) }
            // An ImageButton has no text, so setButtonStyle does not apply. Only its background
            // and its own drawable are coloured.
            btnConfig?.let {
                it.background = ColorDrawable(colorBack)
                DrawableCompat.setTint(it.drawable, tintColor)
            }
            btnEdition?.let { setButtonStyle(it, colorBack, tintColor) }
            btnLibrary?.let { setButtonStyle(it, colorBack, tintColor) }
            btnNews?.let { setButtonStyle(it, colorBack, tintColor) }
            btnClub?.let { setButtonStyle(it, colorBack, tintColor) }
            btnIdiom?.let { setButtonStyle(it, colorBack, tintColor) }
            btnTalkUs?.let { setButtonStyle(it, colorBack, tintColor) }
            btnRateApp?.let { setButtonStyle(it, colorBack, tintColor) }
            btnAbout?.let { setButtonStyle(it, colorBack, tintColor) }
            btnExit?.let { setButtonStyle(it, colorBack, tintColor) }
            
            // Divider colour is chosen the same way: a darker gray in dark mode, a lighter gray
            // otherwise.
            val colorGrayLine = if (darkMode) "#4E4E4E" else "#CDCDCD"
            val parsedLineColor = Color.parseColor(colorGrayLine)
            viewLine1?.background = ColorDrawable(parsedLineColor)
            viewLine2?.background = ColorDrawable(parsedLineColor)
            viewLine3?.background = ColorDrawable(parsedLineColor)
            viewLine4?.background = ColorDrawable(parsedLineColor)
        }
    }
    
    /**
     * compoundDrawables is ordered left, top, right, bottom, so index 0 tints only the left icon.
     */
    private fun setButtonStyle(button: Button, colorBack: Int, tintColor: Int) {
        button.background = ColorDrawable(colorBack)
        button.setTextColor(tintColor)
        DrawableCompat.setTint(button.compoundDrawables[0], tintColor)
    }
    
    /**
     * Only the views are released; activity and the result launcher stay. Because every button is
     * now null, a later reload registers no listeners.
     */
    fun closeObjects() {
        btnUser = null
        btnConfig = null
        viewLine1 = null
        btnEdition = null
        btnLibrary = null
        btnNews = null
        btnClub = null
        viewLine2 = null
        btnIdiom = null
        btnTalkUs = null
        btnRateApp = null
        btnAbout = null
        viewLine3 = null
        btnExit = null
        viewLine4 = null
    }
}
