/*
 * Hosts a plan-choice web page in a WebView, loaded from the neoFlipNDUrlCompra string resource,
 * plus a text link that opens NeoFlipNDLoginCpfActivity. onCreate binds the views, sets the
 * orientation and then calls load(). load() shows the progress container and installs a client
 * whose onPageFinished hides it again. The Up button finishes the activity.
 */
package com.maven.mavenflip.view.activity.neoflipND

import android.annotation.SuppressLint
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
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.maven.mavenflip.R
import com.maven.mavenflip.util.ColorUtil
import com.maven.mavenflip.util.DeviceUtil

class NeoFlipNDChoosePlanActivity : AppCompatActivity() {

    private var webViewBuy: WebView? = null
    private var txtLink: TextView? = null
    private var progressBar: ViewGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_neo_flip_nd_choise_plan)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Assinatura"

        this.txtLink = findViewById(R.id.txtLink)
        this.progressBar = findViewById(R.id.progressBar)
        this.webViewBuy = findViewById<WebView>(R.id.webViewBuy)

        // Tablets may rotate freely; phones are locked to portrait.
        requestedOrientation = if (DeviceUtil.isTablet(this)) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Must run after the findViewById calls, because with null fields every safe call in
        // load() would silently do nothing.
        load()

        txtLink?.setOnClickListener {
            val intent = Intent(this, NeoFlipNDLoginCpfActivity::class.java)
            // If a login screen is already in the back stack, the activities above it are cleared
            // instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val size = menu.size()

        for (i in 0 until (size)) {
            val item = menu.getItem(i)
            ColorUtil.tintMenuIcon(this, item, android.R.color.black)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                finish()
                // The activity closes whatever this method returns.
                return false
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun load() {
        progressBar?.visibility = View.VISIBLE
        webViewBuy?.apply {
            settings.javaScriptEnabled = true
            // Overview mode with a wide viewport scales the page to the screen width.
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.domStorageEnabled = true
            webViewClient = object : WebViewClient() {

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    view?.apply {
                        if (request != null) {
                            // Links the page follows are loaded into this same WebView rather than
                            // handed to another app.
                            loadUrl(request.url.toString())
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun onPageFinished(view: WebView, url: String) {
                    // This runs for every finished page, but only load() shows the container, so
                    // later navigations inside the page run without it.
                    progressBar?.visibility = View.GONE
                }
            }
            loadUrl(resources.getString(R.string.neoFlipNDUrlCompra))
        }
    }
}
