/*
 * Shows either a news item or a plain web address inside a WebView, sending extra request headers
 * that carry an access token and name. The token and name come from the arguments or the stored
 * session. onCreate reads the news item or address and the credentials from saved state or
 * arguments, and looks up whether the news item is a favourite. onCreateView fills the toolbar
 * comment area, writes the credentials into the static header map and then calls createWebView,
 * which loads the page or restores its saved history. A JavaScript bridge is added when the view
 * is built and in onStart, and removed in onStop. The menu offers a favourite toggle, a text-size
 * popup and sharing, while page location requests wait for the Android location permission and are
 * answered in onResume.
 */
package com.maven.noticias.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.util.MavenAppExportAuth;
import com.maven.mavenflip.util.SessionManager;
import com.maven.noticias.WebViewActivity;
import com.maven.noticias.model.News;
import com.maven.noticias.util.AnalyticsApplication;
import com.maven.noticias.util.NetworkHelper;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * WebViewFragment à une WebView utilisé pour afficher des liens web.
 */
public class WebViewFragment extends Fragment {
    /**
     * Bundle keys shared by the arguments that newInstance writes and the state that
     * onSaveInstanceState writes, so onCreate can read either source the same way.
     */
    public static final String URL = "url";
    public static final String NEWS = "news";
    /**
     * Used both as a Bundle key and, in onCreateView, as the name of the request header that
     * carries the token; the name key below works the same way.
     */
    public static final String ACESS_TOKEN = "access-token";
    public static final String ACESS_NAME = "access-name";
    public static final String TAG = "webview - %url";

    /**
     * Static, so each onCreate overwrites it; toggleFav reads it to send favourite events and
     * skips sending when it is null.
     */
    public static Tracker tracker;
    /**
     * Static, so every instance shares one map: access-type=app is always present, while the token
     * and name entries are put or removed in each onCreateView before the map is passed to
     * loadUrl.
     */
    private static final HashMap<String, String> headers;

    static {
        headers = new HashMap<>();
        headers.put("access-type", "app");
    }
    /**
     * The Bundle passed to onCreate; when it is non-null, createWebView restores the WebView
     * history instead of loading the page again.
     */
    Bundle save;
    private WebView webview;
    private ProgressBar progress;
    private String acessToken;
    private String acessName;
    private String url;
    private News news;
    private String geoOrigin;
    private GeolocationPermissions.Callback geoCallback;
    private boolean isFav;
    /**
     * goBack only reports a handled back press while this is false.
     */
    private boolean exit = false;
    private Repository dataSource;
    /**
     * Base text zoom in percent; the font popup scales it by (10 + progress) / 10.
     */
    private int defaultFontZoom = 100;

    /**
     * Fills the placeholder with the address, so the address "a.b" gives "webview - a.b".
     */
    public static String getStringTag(String url) {
        return TAG.replace("%url", url);
    }

    /**
     * The name is stored only when non-null, so onCreate reads it back as null otherwise; onCreate
     * checks the news key before the address key.
     */
    public static WebViewFragment newInstance(News news, String token, String name) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(NEWS, news);
        bundle.putString(ACESS_TOKEN, token);
        if(name != null) {
            bundle.putString(ACESS_NAME, name);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    public static WebViewFragment newInstance(String url, String accessToken, String accessName) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        // The address goes in through putSerializable, and onCreate reads it back with getString
        // because the value is a String.
        bundle.putSerializable(URL, url);
        bundle.putString(ACESS_TOKEN, accessToken);
        if(accessName != null) {
            bundle.putString(ACESS_NAME, accessName);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart, so the bridge object is gone from the WebView while the fragment is
        // stopped.
        webview.removeJavascriptInterface("MavenAppExportAuth");
    }

    /**
     * Configura o webview.
     */
    private void createWebView() {

        Log.d("maven", "createwebview " + save);
        // Saved state wins over a fresh load and brings back the page history. Because headers is
        // passed here, onCreateView must fill it before calling this method.
        if (save != null) {
            webview.restoreState(save);
        } else {
            if (news != null) {
                webview.loadUrl(news.getUrl(), headers);
            } else {
                webview.loadUrl(url, headers);
            }
        }

        // The name given here must match the object name used by the injected script functions
        // below.
        webview.addJavascriptInterface(new MavenAppExportAuth(getActivity()), "MavenAppExportAuth");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Runs after every resource load and defines the global functions isLogged,
                // openLogin and appback, each forwarding to the bridge. Page scripts can therefore
                // call them whenever they run.
                webview.loadUrl(
                        "javascript:" +
                                "function isLogged(){return MavenAppExportAuth.isLogged();}" +
                                "function openLogin(){MavenAppExportAuth.openLogin();} " +
                                "function appback(){MavenAppExportAuth.back();}");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // bringToFront keeps the spinner drawn above the WebView while the page loads.
                progress.setVisibility(View.VISIBLE);
                progress.bringToFront();
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links to other sites open in the browser, away from the login bridge
                String home = news != null ? news.getUrl() : WebViewFragment.this.url;
                // A link whose host differs from the home host is handed to an outside app through
                // ACTION_VIEW, while a link on the same host is loaded in this WebView with a
                // plain loadUrl call; both paths return true.
                if (!java.util.Objects.equals(Uri.parse(url).getHost(), Uri.parse(home).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
        });

        // Uses the geolocation handling below and writes page console output to the log; returning
        // true marks each message as handled.
        webview.setWebChromeClient(new GeoWebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("JavaScriptConsole", "" + cm.message());
                return true;
            }
        });

        WebSettings contentFormat = webview.getSettings();
        contentFormat.setUseWideViewPort(true);
        contentFormat.setDomStorageEnabled(true);
        // JavaScript must be on for the injected helper functions and the bridge to work.
        contentFormat.setJavaScriptEnabled(true);
        contentFormat.setJavaScriptCanOpenWindowsAutomatically(true);
        contentFormat.setGeolocationEnabled(true);
        // Mixed-content mode exists only from API 21, and forced dark mode only from API 29, hence
        // the version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentFormat.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        contentFormat.setAllowFileAccess(true);
        contentFormat.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentFormat.setForceDark(WebSettings.FORCE_DARK_OFF);
        }
        // Comes after the LOAD_DEFAULT call so that, with no connection, it replaces that mode and
        // cached pages are used first.
        if (!NetworkHelper.isConnected(getActivity())) {
            //LOAD_CACHE_ELSE_NETWORK
            contentFormat.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tracker may be null, and later code checks for that before sending.
        Tracker trac = new AnalyticsApplication().getDefaultTracker();
        tracker = trac;

        if (trac != null) {
            // Set screen name.
            trac.setScreenName("webViewFragment");
            // Send a screen view.
            trac.send(new HitBuilders.ScreenViewBuilder().build());
            // This screen name value will remain set on the tracker and sent with
            // hits until it is set to a new value or to null.
            trac.setScreenName("");
        }

        // Saved state takes precedence over the arguments. Keeping it in save makes createWebView
        // restore the page instead of reloading it.
        if (savedInstanceState != null) { // parameters saved instance

            save = savedInstanceState;
            // The news key is checked first and the address is read only when no news item is
            // present, so at most one of news and url is set.
            if (savedInstanceState.getSerializable(NEWS) != null) {
                news = (News) savedInstanceState.getSerializable(NEWS);
            } else { // just an url
                url = savedInstanceState.getString(URL);
            }
            acessToken = savedInstanceState.getString(ACESS_TOKEN);
            acessName = savedInstanceState.getString(ACESS_NAME);

        } else if (getArguments() != null) { // paramters arguments

            if (getArguments().getSerializable(NEWS) != null) {
                news = (News) getArguments().getSerializable(NEWS);
            } else {
                url = getArguments().getString(URL);
            }
            acessToken = getArguments().getString(ACESS_TOKEN);
            acessName = getArguments().getString(ACESS_NAME);
        }

        // dataSource and isFav are set only for news items, and toggleFav relies on both.
        if (news != null) {
            dataSource = ((MavenFlipApp) getActivity().getApplicationContext()).getDatasourceWrite();
            isFav = dataSource.isNewsFav(news.getId());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the WebView history in the same Bundle under the keys that onCreate reads back.
        webview.saveState(outState);
        if (news != null) {
            outState.putSerializable(NEWS, news);
        } else {
            outState.putString(URL, url);
        }
        outState.putString(ACESS_TOKEN, acessToken);
        outState.putString(ACESS_NAME, acessName);
        super.onSaveInstanceState(outState);
    }


    /**
     * When location permission is missing, it stores the origin and callback and requests the
     * permission, first showing a dialog when Android asks for a rationale. onResume answers the
     * stored callback once the permission is granted. When the permission is already granted, the
     * page gets access at once without retaining the decision.
     */
    public class GeoWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                geoOrigin = origin;
                geoCallback = callback;

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)) {


                    new AlertDialog.Builder(getActivity())
                            .setMessage("Teste de mensagem")
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Request code 0; the result is picked up through the
                                    // permission check in onResume, not through a result callback
                                    // in this class.
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            0);
                                }
                            })
                            .show();
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            0);

                }
            } else {
                callback.invoke(origin, true, false);
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle params) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        // Only news items get the toolbar comment area, and the cast requires the host activity to
        // be a WebViewActivity.
        if (news != null) {

            Toolbar toolbar = ((WebViewActivity) getActivity()).getToolbar();
            toolbar.findViewById(R.id.comment_container).setVisibility(View.VISIBLE);

            TextView commentsCount = (TextView) toolbar.findViewById(R.id.comment_count);
            TextView commentsText = (TextView) toolbar.findViewById(R.id.comment_text);
            RelativeLayout commentsButton = (RelativeLayout) toolbar.findViewById(R.id.comment_button);
            if (news.doesPermitComms()) {

                int count = news.getCommentsCount();
                commentsCount.setText(String.valueOf(news.getCommentsCount()));

                // With zero comments the count view shows the comentar label and the text view is
                // emptied, one comment takes the singular label, and, for example, 3 shows "3"
                // with the plural label.
                switch (count) {
                    case 0:
                        commentsText.setText("");
                        commentsCount.setText(R.string.comentar);
                        break;
                    case 1:
                        commentsText.setText(R.string.comentario);
                        break;
                    default:
                        commentsText.setText(R.string.comentarios);
                }

                if(commentsCount != null) {
                    MavenFlipApp.addTV(commentsCount);
                }

                if(commentsText != null) {
                    MavenFlipApp.addTV(commentsText);
                }
            } else {
                // INVISIBLE hides the button but keeps its space in the toolbar layout.
                commentsButton.setVisibility(RelativeLayout.INVISIBLE);
            }
        }

        webview = (WebView) view.findViewById(R.id.webview);
        progress = (ProgressBar) view.findViewById(R.id.progressBarWebView);

        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);

        SessionManager sm = new SessionManager(getContext());
        User user = sm.getUserDetails();

        // Verify if access token exists
        if (acessToken == null || acessToken.isEmpty()) {
            if (user != null) {
                acessToken = user.getToken();
                acessName = user.getName();
            }
            Log.d("maven", "access token set: " + (acessToken != null) + " - " + user);
        } else {
            if (user == null || !sm.isLoggedIn()) {
                acessToken = null;
                acessName = null;
            } else {
                // Variaveis session e acessToken estão preenchidas
                Log.d("maven", "access token set");
            }
        }

        // Configura header
        if (acessToken != null) {
            // Because the map is static, removing the entry matters: without it, a token left by
            // an earlier instance would still be sent.
            headers.put(ACESS_TOKEN, acessToken);
        } else {
            headers.remove(ACESS_TOKEN);
        }

        if (acessName != null) {
            headers.put(ACESS_NAME, acessName);
        } else {
            headers.remove(ACESS_NAME);
        }

        // App-wide header entries are applied last, so they override any entry with the same key,
        // including the token and name.
        if (((MavenFlipApp) MavenFlipApp.getAppContext()).getHeader() != null) {
            headers.putAll(((MavenFlipApp) MavenFlipApp.getAppContext()).getHeader());
        }

        // Must come after webview and progress are found and after headers is filled, because the
        // page loads inside this call.
        createWebView();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu with the favourite item is used only for a news item with a nonzero id.
        if (news != null && news.getId() != 0) {
            inflater.inflate(R.menu.web_menu, menu);
        } else {
            inflater.inflate(R.menu.web_menu_no_fav, menu);
        }

        // Every item's icon is tinted; the favourite icon is chosen from isFav first so that the
        // tint applies to the new icon.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            if (item.getItemId() == R.id.fav) {
                if (news != null) {
                    item.setIcon(isFav ? R.drawable.ic_favorite_24dp : R.drawable.ic_unfavorite_24dp);
                }
            }
            Drawable drawable = DrawableCompat.wrap(item.getIcon());
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.news_buttons_color));
            item.setIcon(drawable);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Looked up before the branch; it is the anchor for the font popup.
        View view = getActivity().findViewById(R.id.font);
        if (item.getItemId() == R.id.fav) {
            toggleFav();
        } else if (item.getItemId() == R.id.font) {
            openFontSizePopup(view);
        } else if (item.getItemId() == R.id.share) {
            //REGULAR SHARING
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = news != null ? news.getUrl() : url;
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleFav() {
        // Uses the old isFav, so the news item receives the new state before the flag is flipped
        // below.
        news.setFavorite(!isFav);
        if (isFav) {
            if (tracker != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Favorite")
                        .setAction("unfavorite")
                        .setLabel("id: " + news.getId() + "Title: " + news.toString())
                        .build());
            }
            dataSource.unsetNewsAsFav(news);
        } else {
            if (tracker != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Favorite")
                        .setAction("favorite")
                        .setLabel("id: " + news.getId() + "Title: " + news.toString())
                        .build());
            }
            // When marking a favourite, the news row is created before it is flagged; unmarking
            // only clears the flag.
            dataSource.createNews(news);
            dataSource.setNewsAsFav(news);

        }

        isFav = !isFav;

        // Invalidate menu details
        getActivity().invalidateOptionsMenu();
    }

    public void openFontSizePopup(View anchorView) {
        View popup = getActivity().getLayoutInflater().inflate(R.layout.popup_font, null);

        SeekBarCompat seekBar = (SeekBarCompat) popup.findViewById(R.id.seek_bar);
        // The seek position comes from the text size multiplier minus one, rounded to one decimal
        // and scaled by ten: for a multiplier of 1.3 that is 0.3, giving position 3.
        BigDecimal progress = new BigDecimal((double) MavenFlipApp.getTextSizeMultiplier() - 1);
        seekBar.setProgress(progress.setScale(1, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(10)).intValue());
        // The listener is attached after setProgress, so opening the popup does not change the
        // zoom; only moving the bar does.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer arithmetic: position 3 gives 100 * 13 / 10 = 130 percent, and position 0
                // restores 100.
                getSettings().setTextZoom(defaultFontZoom * (10 + progress) / 10);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        PopupWindow popupWindow = new PopupWindow(
                popup,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getActivity().getResources().getColor(android.R.color.transparent));

        // A background drawable is set together with outside-touchable so that touching outside
        // the popup dismisses it.
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.setOutsideTouchable(true);
        // Places the popup 50 px to the right of and 30 px above the anchor's lower left corner.
        popupWindow.showAsDropDown(anchorView, 50, -30);
    }

    /**
     * Valid only after onCreateView has assigned webview.
     */
    public WebSettings getSettings() {
        return webview.getSettings();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Adds back the bridge that onStop removed; on the first start it replaces the one
        // createWebView registered under the same name.
        webview.addJavascriptInterface(new MavenAppExportAuth(getActivity()), "MavenAppExportAuth");
    }

    /** Answers the page's location request that waited for the permission, once it is granted. */
    @Override
    public void onResume() {
        super.onResume();
        if (geoCallback != null && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            geoCallback.invoke(geoOrigin, true, false);
            // Cleared so that the stored page request is answered only once.
            geoCallback = null;
        }
    }


    /**
     * Moves back one page in the WebView history when it can. It returns true only when that
     * happened and exit is false, so the caller handles the back press otherwise.
     */
    public boolean goBack() {
        boolean canBack = this.webview.canGoBack();
        if (canBack) this.webview.goBack();
        return canBack && !exit;
    }
}
