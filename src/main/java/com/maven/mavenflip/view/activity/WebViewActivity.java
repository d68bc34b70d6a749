/*
 * Loads the URL stored under the config key cadastroUrl in the read-only datasource into a WebView
 * with JavaScript enabled.
 */
package com.maven.mavenflip.view.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;

public class WebViewActivity extends MavenFlipBaseActivity {

    private WebView webview;
    private void findViews(){
        webview = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViews();

        webview.getSettings().setJavaScriptEnabled(true);
        // This SSLTolerentWebViewClient is the empty inner class below, not a class from the util
        // package.
        webview.setWebViewClient(new SSLTolerentWebViewClient());

        String url = ((MavenFlipApp) getApplicationContext()).getDatasourceReadonly().getConfig("cadastroUrl");
        webview.loadUrl(url);
    }

    /**
     * Overrides nothing, so it behaves as a plain WebViewClient and page navigation stays inside
     * this WebView.
     */
    private class SSLTolerentWebViewClient extends  WebViewClient{
    }
}
