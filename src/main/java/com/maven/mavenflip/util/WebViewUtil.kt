/*
 * Applies one fixed set of settings to the given WebView and returns the same instance. The
 * settings turn on DOM storage, JavaScript and popup windows, enable zoom and a wide viewport,
 * block cross access from file URLs and switch the view to software rendering.
 */
package com.maven.mavenflip.util

import android.os.Build
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView

class WebViewUtil {

    companion object {
        fun getChromeWebView(browser: WebView): WebView {

            browser.settings.domStorageEnabled = true
            browser.settings.databaseEnabled = true
            browser.settings.setSupportMultipleWindows(true)
            browser.settings.javaScriptCanOpenWindowsAutomatically = true
            browser.settings.allowFileAccess = true
            browser.settings.builtInZoomControls = true
            // This cache mode is replaced by LOAD_NO_CACHE further down, so the cache is not used
            // for loads.
            browser.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            browser.settings.useWideViewPort = true
            browser.settings.javaScriptEnabled = true
            browser.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            // A 1 percent initial scale is clamped to the minimum, so a wide-viewport page opens
            // zoomed out to fit.
            browser.setInitialScale(1)
            browser.settings.allowFileAccessFromFileURLs = false
            browser.settings.allowUniversalAccessFromFileURLs = false

            // Mixed content mode exists only from API 21. Compatibility mode lets some insecure
            // content load inside HTTPS pages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                browser.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

            browser.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)

            browser.settings.cacheMode = WebSettings.LOAD_NO_CACHE

            // A software layer turns off hardware acceleration for this view only.
            browser.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

            return browser
        }

    }

}
