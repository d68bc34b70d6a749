/*
 * In-app browser screen: one WebView with a progress bar, an up-enabled action bar and an optional
 * share item. onCreate configures the WebView through applyChromeWebView before any load, then
 * loads the "url" extra if present. Subclasses call loadUrl after super.onCreate returns. url
 * holds the address from the extra and currenturl the latest one, updated by loadUrl and by
 * onChangeUrl, the GenericWebInterface callback; isHomeUrl compares the two. The chrome client
 * drives the progress bar, the title and popup windows, whose first navigation is sent to the main
 * WebView.
 */
package com.maven.mavenflip.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import com.maven.mavenflip.R;
import com.maven.mavenflip.util.GenericWebInterface;
import com.maven.mavenflip.util.SSLTolerentWebViewClient;

public class GenericWebActivity extends MavenFlipBaseActivity implements GenericWebInterface {
	private ProgressBar progressBar;

	private WebView browser;
	/**
	 * url is only set from the "url" extra, so screens that load through loadUrl alone keep it
	 * null and isHomeUrl returns false for them.
	 */
	private String url, currenturl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState );
		setContentView( R.layout.activity_about );

		browser = (WebView) findViewById( R.id.webView );
		browser.getSettings().setJavaScriptEnabled(true);
		progressBar = (ProgressBar) findViewById( R.id.progBar );
		progressBar.setVisibility( View.VISIBLE );
		// The page stays invisible until onProgressChanged passes 80, so half-drawn content is not
		// shown.
		browser.setVisibility( View.INVISIBLE );
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled( true );
		actionBar.setDisplayShowHomeEnabled( true );
		actionBar.setDisplayShowTitleEnabled( true );
		actionBar.setDisplayUseLogoEnabled( false );
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Settings, clients and cache mode must be in place before the first loadUrl for that load
		// to use them.
		applyChromeWebView();

		// Carrega dados do usuário logado, pode ser null.
		App.getLoginUser();

		// Subclasses started without extras skip this and load their own address.
		if( super.getIntent().getExtras() != null ) {
			url = super.getIntent().getExtras().getString( "url" );
			loadUrl( url );
		}
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch ( item.getItemId() ) {
			case R.id.share_button_webview:
				shareURL();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu2) {
		getMenuInflater().inflate(R.menu.webview, menu2);


		if (menu2 != null) {
			MenuItem shareButton = menu2.findItem( R.id.share_button_webview );
			// The share item is hidden only when the string resource is exactly "false"; any other
			// value shows it.
			if (shareButton != null)
				if( "false".equals( getResources().getString(R.string.show_sharing_button_content))) {
					shareButton.setVisible(false);
				} else {
					shareButton.setVisible(true);
				}
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The custom transition is set after super.onBackPressed so it applies to the finishing
		// activity.
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	private void shareURL() {
		Intent intent = new Intent( Intent.ACTION_SEND );
		intent.setType( "text/plain" );
		// This shares the address the WebView is showing now, which after navigation can differ
		// from currenturl.
		intent.putExtra( android.content.Intent.EXTRA_TEXT, browser.getUrl() );
		startActivity( Intent.createChooser( intent, "Compartilhar" ) );
	}

	public void backPage() {
		// With no history this does nothing.
		if( browser.canGoBack() )
			browser.goBack();

	}

	@Override
	public boolean isHomeUrl() {
		// Both values must be non-null and equal; for example, starting at address A and then
		// navigating so onChangeUrl reports B makes this false.
		return url != null && currenturl != null && url.equals( currenturl ) ;
	}

	protected void loadUrl(String urlStr) {
		if( urlStr != null ) {
			Log.d("maven url", "Loading " + urlStr);
			browser.loadUrl( urlStr );
			// Only the requested address is recorded here; later changes arrive through
			// onChangeUrl.
			this.currenturl = urlStr;
			// The URL acts as the title until onReceivedTitle replaces it with the page title.
			super.setTitle( urlStr );
		}
	}

	@Override
	public void onChangeUrl( String url ){
		currenturl = url;
	}



	// apply some settings to the webview

	@SuppressLint( "SetJavaScriptEnabled" )
	private void applyChromeWebView() {
		// The client gets the progress bar and this activity, which it can use through
		// GenericWebInterface.
		browser.setWebViewClient( new SSLTolerentWebViewClient( progressBar, GenericWebActivity.this ) );
		browser.getSettings().setDomStorageEnabled(true);
		browser.getSettings().setDatabaseEnabled(true);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setLoadsImagesAutomatically(true);
		browser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		browser.getSettings().setPluginState(WebSettings.PluginState.ON);
	    // setMixedContentMode exists only from API 21, hence the version check.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            browser.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
	    // multiple windows on / off

		browser.getSettings().setSupportMultipleWindows(true);

		browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		browser.getSettings().setBuiltInZoomControls(false);

		// Online: always fetch from the network; offline: fall back to the cache.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// The cache mode is decided once at setup, so a later change in connectivity does not
		// change it.
		if (cm == null || cm.getActiveNetworkInfo() == null ||
			!cm.getActiveNetworkInfo().isConnected())
			browser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		else
			browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		browser.getSettings().setUseWideViewPort(true);
		browser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		browser.setInitialScale(1);

		browser.getSettings().setAllowFileAccessFromFileURLs(true);
		browser.getSettings().setAllowUniversalAccessFromFileURLs(true);

		browser.setWebChromeClient(new WebChromeClient() {

			// Need for progress bar support

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress runs 0–100; at 85 the page becomes visible while the bar still shows,
				// and at 100 the bar hides.
				progressBar.setProgress(progress);
				if (progress == 100)
					progressBar.setVisibility(View.GONE);
				else {
					if (progress > 80)
						view.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			// Need for Titlebar
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				// Empty titles are ignored, which keeps the URL title set by loadUrl.
				if (TextUtils.isEmpty(title))
					return;

				GenericWebActivity.this.setTitle(title);

			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// The popup WebView is added as a child of the requesting view and handed to the
				// engine through the transport message.
				WebView newWebView = new WebView(GenericWebActivity.this);
				view.addView(newWebView);

				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(newWebView);
				resultMsg.sendToTarget();

				newWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// The popup's first navigation is loaded in the main browser; the popup is
						// then removed and destroyed, and returning true stops it loading there.
						browser.loadUrl(url);
						browser.removeView(view);
						view.destroy();
						return true;
					}
				});
				// Returning true tells WebView that a window was supplied through resultMsg.
				return true;
			}
		});
	}
}
