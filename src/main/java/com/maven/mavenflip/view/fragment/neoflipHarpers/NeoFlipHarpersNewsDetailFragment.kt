/*
 * Shows one News item's page in a WebView, with a progress overlay and an in-page JavaScript
 * bridge. onCreateView binds the views, and onViewCreated applies dark mode and sends a
 * screen-view hit. It then takes the News from saved state or from the arguments and calls
 * loadData, which shows progress, swaps the native layout for the WebView and calls createWebView.
 * createWebView either restores saved WebView state or loads the URL with the headers, then
 * installs hooks that toggle the overlay and inject bridge functions. The bridge is also added in
 * onStart and removed in onStop.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.maven.mavenflip.R
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.util.MavenAppExportAuth
import com.maven.mavenflip.util.extension.visible
import com.maven.noticias.model.News
import com.maven.noticias.util.AnalyticsApplication
import com.maven.noticias.util.NetworkHelper

import kotlin.random.Random

class NeoFlipHarpersNewsDetailFragment : Fragment() {

    /**
     * NEWS is the key that onSaveInstanceState writes and onViewCreated reads. The argument lookup
     * uses the literal "news", which has the same value.
     */
    val ACESS_TOKEN = "access-token"
    val ACESS_NAME = "access-name"
    val NEWS = "news"
    val URL = "url"
    /**
     * getStringTag fills in the %url placeholder.
     */
    val TAG = "webview - %url"

    private var imgCover: ImageView? = null
    private var progress: ViewGroup? = null
    var news: News? = null
    internal var txtText: TextView? = null
    private var txtTitle: TextView? = null
    internal var recyclerMoreNews: RecyclerView? = null
    internal var scroll: NestedScrollView? = null
    /**
     * Counts hideProgress calls made while there is no WebView. The overlay is hidden on the
     * second such call.
     */
    private var countService = 0
    /**
     * Sent with the initial loadUrl. The init block seeds access-type = app.
     */
    private val headers = HashMap<String, String>()
    private var nativeLayout : LinearLayout? = null
    private var webview: WebView? = null
    /**
     * Set only when onViewCreated finds a News in the saved state. While it is non-null,
     * createWebView restores WebView state instead of fetching the URL.
     */
    var save: Bundle? = null
    private var exit: Boolean = false;

    //Google Analytics
    var tracker : Tracker? = null

    init {
        headers["access-type"] = "app"
    }

    /**
     * loadData, loadProgress and createWebView dereference these views with !!, so the layout must
     * contain these ids.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view : View = inflater.inflate(R.layout.fragment_neo_flip_harpers_news_detail, container, false)

        txtTitle = view.findViewById(R.id.txtTitle)
        txtText = view.findViewById(R.id.txtText)
        imgCover = view.findViewById(R.id.imgCover)
        recyclerMoreNews = view.findViewById(R.id.recyclerNews)
        progress = view.findViewById(R.id.progressBar)
        scroll = view.findViewById(R.id.nestedScroll)
        nativeLayout = view.findViewById(R.id.nativenewsdiv)
        webview = view.findViewById(R.id.webviewneoflip2)

        return view
    }

    /**
     * Clears the view references. The callbacks use safe calls on txtText, recyclerMoreNews and
     * scroll, so after this they do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        txtTitle = null
        txtText = null
        imgCover = null
        recyclerMoreNews = null
        progress = null
        scroll = null
    }

    override fun onStart() {
        super.onStart()
        // The bridge is exposed to page scripts under the name MavenAppExportAuth only between
        // onStart and onStop.
        webview?.addJavascriptInterface(MavenAppExportAuth(activity as Activity), "MavenAppExportAuth")
    }

    override fun onStop() {
        super.onStop()
        if(webview != null ){
            webview?.removeJavascriptInterface("MavenAppExportAuth")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDarkMode()

        // Obtain the shared Tracker instance.
        val application = AnalyticsApplication()
        tracker = application.defaultTracker

        // Set screen name.
        tracker?.setScreenName("webViewFragmentNeoflip2")

        // Send a screen view.
        tracker?.send(HitBuilders.ScreenViewBuilder().build())

        // Clear the screen name field when we're done.
        tracker?.setScreenName("")

        // Restored state wins over the arguments. This is the only path that sets save, which
        // switches createWebView to restoreState.
        if (savedInstanceState != null && savedInstanceState.getSerializable(NEWS) != null) {
            save = savedInstanceState
            news = savedInstanceState.getSerializable(NEWS) as News
        } else {
            // Callers must supply a News under "news". requireArguments throws when there are no
            // arguments, and a missing entry fails the cast.
            news = requireArguments().getSerializable("news") as News
        }

        news?.also {
            loadData(it)
        }
    }

    /**
     * Requires the root view to be a ViewGroup. An empty list is passed as the last argument.
     */
    fun setDarkMode() {
        view?.let {
            with(requireContext()) {
                DarkModeUtil.setDarkMode(this, it as ViewGroup, listOf())
            }
        }
    }

    /**
     * Called from onViewCreated and from MoreNewsClickCallback. It needs onCreateView to have run,
     * or the !! calls throw.
     */
    internal fun loadData(news: News) {

        loadProgress()
        nativeLayout!!.visible(false)
        webview!!.visible(true)
        createWebView(news)
    }

    /**
     * With a WebView present, any call hides the overlay. Without one, only the second counted
     * call hides it.
     */
    internal fun hideProgress(){

      if(webview != null){
            progress?.visibility = View.GONE
        }
        else if(++countService==2) {
            progress?.visibility = View.GONE
        }
    }

    private fun loadProgress() {
        progress?.visibility = View.VISIBLE
        // Keeps the overlay drawn above the WebView.
        progress!!.bringToFront()
    }

    /**
     * With more than four items, returns four entries picked by random index, for example four of
     * ten. With four or fewer, returns the list unchanged.
     */
    internal fun selectNews(listOriginal: List<News>): List<News> {
        if (listOriginal.size > 4) {
            val finalList = ArrayList<Int>(4)
            for (i in 0 until 4) {
                finalList.add(Random.nextInt(0, listOriginal.size - 1))
            }
            return listOf<News>(
                    listOriginal.get(finalList[0]),
                    listOriginal.get(finalList[1]),
                    listOriginal.get(finalList[2]),
                    listOriginal.get(finalList[3])
            )
        } else
            return listOriginal
    }

    fun getStringTag(url: String?): String {
        return TAG.replace("%url", url!!)
    }

    override fun onSaveInstanceState(outState: Bundle) {

        // WebView state goes into the same bundle as the News, and onViewCreated later hands that
        // bundle back through save.
        webview!!.saveState(outState);

        news?.also {
            outState.putSerializable(NEWS, it)
        }

        super.onSaveInstanceState(outState)
    }

    @SuppressLint("SetJavaScriptEnabled","JavascriptInterface")
    private fun createWebView(news: News) {

        Log.d("maven","createwebview "+ save)
        Log.d("maven", "url = " + news.url)


        if(save != null) {
            webview!!.restoreState(save!!)
        }
        else
        {
            webview!!.loadUrl(news.url,headers);
        }


        // Registers the bridge again under the same name for this load, in addition to the
        // registration in onStart.
        webview!!.addJavascriptInterface(MavenAppExportAuth(activity as Activity), "MavenAppExportAuth")

        webview!!.setWebViewClient(object :
            WebViewClient() {

            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)
                // Runs on every resource load. It defines isLogged, openLogin and appback in the
                // page so they forward to the bridge object.
                webview!!.loadUrl("javascript:function isLogged(){return MavenAppExportAuth.isLogged();}" +
                        "function openLogin(){MavenAppExportAuth.openLogin();} " +
                        "function appback(){MavenAppExportAuth.back();}")
            }

            override fun onPageFinished(view: WebView, url: String) {
                hideProgress()
                super.onPageFinished(view, url)

            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each navigation shows the overlay again, and onPageFinished hides it.
                this@NeoFlipHarpersNewsDetailFragment.loadProgress()

            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Links to other sites open in the browser, away from the login bridge
                if (Uri.parse(url).host != Uri.parse(news.url).host) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                }
                view.loadUrl(url)
                return super.shouldOverrideUrlLoading(view, url)
            }
        })

        webview!!.setWebChromeClient(object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Log.d("JavaScriptConsole", "" + consoleMessage.message())
                // Returning true marks the console message as handled after it is written to
                // logcat.
                return true
            }
        })

        var settings = webview!!.settings
        settings.setUseWideViewPort(true)
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setGeolocationEnabled(true)
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // From Android Q on, stops the WebView from darkening page content automatically,
            // leaving theme handling to setDarkMode on the native views.
            settings.forceDark = WebSettings.FORCE_DARK_OFF
        }
        // Offline: prefer cached content
        if (!NetworkHelper.isConnected(activity as Context)){
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        }

    }

    /**
     * Gives callers the live settings object of the bound WebView. It throws if called before
     * onCreateView.
     */
    public fun getSettings(): WebSettings {
        return webview!!.getSettings()
    }

}
