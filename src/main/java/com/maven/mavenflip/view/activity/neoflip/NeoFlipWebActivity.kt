/*
 * Shows a web page in an embedded WebView below a toolbar coloured for dark or light mode.
 * onCreate inflates the layout and calls load. load colours the toolbar, makes the back image
 * finish the activity and opens the URL given in the "uri" intent extra.
 */
package com.maven.mavenflip.view.activity.neoflip

import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.maven.mavenflip.R
import com.maven.mavenflip.util.DarkModeUtil

class NeoFlipWebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_neo_flip_web)
        load()
    }

    private fun load() {
        val context: Context = this
        val color = ContextCompat.getColor(
            context,
            if (DarkModeUtil.isDarkMode(context)) R.color.neoFlipBackColorDarkToolbar else R.color.neoFlipBackColorToolbar
        )

        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(color)
        val imgBack = findViewById<ImageView>(R.id.imgBack)
        imgBack.setOnClickListener {
            finish()
        }
        DarkModeUtil.setDarkMode(
            context, listOf(
                imgBack
            )
        )

        // Without a "uri" extra the WebView stays blank.
        intent.getStringExtra("uri")?.let {
            val webView = findViewById<WebView>(R.id.webView)
            // With a plain WebViewClient set, links open inside this WebView instead of going to
            // an external browser.
            webView.webViewClient = WebViewClient()
            webView.loadUrl(it)
        }
    }
}
