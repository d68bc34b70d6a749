package com.maven.mavenflip.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.maven.mavenflip.R;

import im.delight.android.webview.AdvancedWebView;

public class AdvancedWebViewActivity extends Activity  implements AdvancedWebView.Listener {

    private AdvancedWebView mWebView;
    private String url;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_web_view);
        mWebView = (AdvancedWebView) findViewById(R.id.webviewadvanced);
        mWebView.setListener(this, this);
        applyChromeWebView();

	    // Without extras nothing is loaded and the view stays blank; a missing "url" key gives a
	    // null url.
	    if (super.getIntent().getExtras() != null) {
            url = super.getIntent().getExtras().getString("url");
            mWebView.loadUrl(url);
        }

    }

    private void applyChromeWebView(){
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // setMixedContentMode exists only from API 21 (Lollipop), so older devices keep their
        // default mixed-content handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setBuiltInZoomControls(false);

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        // When online, every load skips the cache and goes to the network; when offline, cached
        // copies are used even if stale, so previously visited pages can still open.
        if (isConnected) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // A wide viewport with initial scale 1 makes the WebView start fully zoomed out, fitting
        // the page width to the screen.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setInitialScale(1);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        // The view is paused before the activity's own onPause, and destroyed before
        // super.onDestroy, while the activity is still intact.
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded so the view receives results of activities it launched itself.
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }
    @Override
    public void onBackPressed() {
        // The view returns false when it used the back key itself, such as by going back in its
        // history; only otherwise does the activity close.
        if (!mWebView.onBackPressed()) { return; }
        super.onBackPressed();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        Log.d("maven","maven web - onPageStarted " + url);
    if (url.startsWith("facebook.com")){
            mWebView.loadUrl(url);
        }else if(url != null && url.startsWith("whatsapp://")){
            try {
                mWebView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (android.content.ActivityNotFoundException e) {
                Log.d("maven","maven web - no activity for " + url);
            }
        }
    }

    @Override
    public void onPageFinished(String url) {
        Log.d("maven","maven web - onPageFinished " + url);
    }

    /**
     * Load errors are ignored; the view shows whatever the WebView renders for them.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        // Downloads are only logged; no file is fetched.
        Log.d("maven","maven web - onDownloadRequest " + url);
    }

    @Override
    public void onExternalPageRequest(String url) {
        Log.d("maven","maven web - onExternalPageRequest " + url);
    }
}
