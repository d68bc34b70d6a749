/*
 * Shows the current publication's store page in a WebView with JavaScript enabled, using the util
 * package's SSLTolerentWebViewClient.
 */
package com.maven.mavenflip.view.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.maven.mavenflip.R;
import com.maven.mavenflip.util.SSLTolerentWebViewClient;

public class WebStoreActivity extends MavenFlipBaseActivity {
    private WebView webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_web_store);

        webview = (WebView) findViewById( R.id.webView);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.setWebViewClient( new SSLTolerentWebViewClient( this));

        // App.actualPublish must already be set when this activity starts, or this dereference
        // throws.
        webview.loadUrl(App.actualPublish.getLojaProdutoUrl());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
