/*
 * Shows a plan purchase page in an embedded WebView, with a loading overlay, a link to the login
 * screen and a back button. onCreate binds the views, locks phones to portrait, applies dark-mode
 * styling to the toolbar and window decor, and calls load before it attaches the click listeners.
 */
package com.maven.mavenflip.view.activity.neoflip

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.maven.mavenflip.R
import com.maven.mavenflip.util.ColorUtil
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.util.DeviceUtil
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity

class NeoFlipChoosePlanActivity : MavenFlipBaseActivity() {
    private var txtLink: TextView? = null
    private var progressBar: ViewGroup? = null
    private var webViewBuy: WebView? = null
    private var imgBack: ImageView? = null
    private var imgTitle: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_neo_flip_choise_plan)

        txtLink = findViewById(R.id.txtLink)
        progressBar = findViewById(R.id.progressBar)
        webViewBuy = findViewById(R.id.webViewBuy)
        imgBack = findViewById(R.id.imgBack)
        imgTitle = findViewById(R.id.imgTitle)

        // Torna a orientação da activity de acordo com o tipo de aparelho
        requestedOrientation = if (DeviceUtil.isTablet(this)) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Ajusta as views para o dark mode
        val view = findViewById<View>(R.id.toolbar)
        val decorView = window.decorView as ViewGroup
        DarkModeUtil.setDarkMode(this,listOf(imgBack),imgTitle,null,view,decorView,null,null, listOf(R.id.layoutData))

        load()

        txtLink?.setOnClickListener {
            val intent = Intent(this, NeoFlipLoginActivity::class.java)
            // If the login activity is already in the back stack, the activities above it are
            // finished and it is brought forward rather than stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }

        imgBack?.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Tints only the items that are in the menu when this loop runs, before the superclass
        // call.
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            ColorUtil.tintMenuIcon(this, item, android.R.color.black)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            finish()
            return false
        }

        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Shows the overlay first, then turns on JavaScript and DOM storage for the purchase page. A
     * wide viewport with overview mode makes the page scale to the screen width. The start address
     * comes from a string resource.
     */
    private fun load() {
        progressBar?.visibility = View.VISIBLE

        webViewBuy?.run {
            settings.javaScriptEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.domStorageEnabled = true

            webViewClient = object : WebViewClient() {
                // Each navigation request is loaded again into this same WebView, so followed
                // links stay inside the activity.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    if (view != null && request != null) {
                        view.loadUrl(request.url.toString())
                    }

                    return super.shouldOverrideUrlLoading(view, request)
                }

                // The overlay is hidden when any page finishes. Since only load sets it visible,
                // later navigations show no overlay.
                override fun onPageFinished(view: WebView, url: String) {
                    progressBar?.visibility = View.GONE
                }
            }

            loadUrl(resources.getString(R.string.neoFlipBuyLink))
        }
    }
}
