/*
 * Exercises the news flavour's detail screen and paywall with Robolectric. The activities are
 * built from the intents the list starts, and the WebView shadow's last URL, headers and bridge
 * object are inspected. The login dialog is found by a tag derived from its layout id and filled
 * in by the login helper, which both the paywall and the JS bridge tests reuse. The start and
 * closeAll helpers bracket each test, so every test begins from a fresh list against the backend
 * started once per class.
 */
package com.maven.mavenflip.flavors.news;

import static com.maven.mavenflip.flavors.news.NewsTestSupport.detailOf;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.start;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.tapNews;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.util.MavenAppExportAuth;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.WebViewActivity;
import com.maven.noticias.model.Labels;
import com.maven.noticias.model.News;

import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The news detail (page with the app's headers, favourite, font size, share), the paywall and login, the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    /**
     * The login dialog fragment is found under this tag, which is the layout resource id written
     * as a string.
     */
    static final String LOGIN_TAG = String.valueOf(R.layout.fragment_login_splash);

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once before any test in the class, so every test talks to a running backend.
        AppTestSupport.startBackend();
    }

    @After
    public void close() {
        // Runs after every test, so activities from one test do not carry into the next.
        NewsTestSupport.closeAll();
    }

    static WebViewActivity open(Intent intent) {
        WebViewActivity detail = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The condition never holds, so this waits out the whole 300 ms, giving the detail's
        // asynchronous setup time to run before callers inspect the page.
        AppTestSupport.waitFor(() -> false, 300);
        return detail;
    }

    static WebView page(Activity detail) {
        return detail.findViewById(R.id.webview);
    }

    /** Fills and sends the news login dialog the activity shows. */
    static void login(Activity a, String user, String password) {
        // The platform fragment manager commits dialogs asynchronously. Executing pending
        // transactions first makes a just-shown login dialog findable by its tag.
        a.getFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogFragment) a.getFragmentManager().findFragmentByTag(LOGIN_TAG)).getDialog();
        ((EditText) dialog.findViewById(R.id.login_splash_email)).setText(user);
        ((EditText) dialog.findViewById(R.id.login_splash_password)).setText(password);
        // Clicking enter starts the login. Callers must wait for its result, because it completes
        // later.
        dialog.findViewById(R.id.login_splash_enter).performClick();
    }

    @Test
    public void detailLoadsWithTheAppHeadersAndKeepsFavouriteFontAndShare() throws Exception {
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        NewsActivity a = start();
        tapNews(a, "Orçamento da cidade é aprovado");
        Intent intent = shadowOf(a).getNextStartedActivity();
        News news = detailOf(intent);
        // The tapped headline maps to news id 101. Favourite is checked below under that id.
        assertEquals(101, (int) news.getId());

        WebViewActivity detail = open(intent);
        WebView web = page(detail);
        assertEquals(news.getUrl(), shadowOf(web).getLastLoadedUrl());
        // The WebView loads the news URL with an extra "access-type" header of "app".
        assertEquals("app", shadowOf(web).getLastAdditionalHttpHeaders().get("access-type"));

        shadowOf(detail).clickMenuItem(R.id.fav);
        assertTrue(app.getDatasourceReadonly().isNewsFav(101));

        // the font bar steps the page's text by tenths, as the app's own font setting does
        shadowOf(detail).clickMenuItem(R.id.font);
        // The font control opens as a popup window, found as the application's latest one.
        SeekBar bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.seek_bar);
        bar.setProgress(2);
        // A progress of 2 must give a text zoom of 120.
        assertEquals(120, web.getSettings().getTextZoom());

        shadowOf(detail).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // Share goes through a chooser, and the news URL sits in the wrapped EXTRA_INTENT's text.
        assertEquals(news.getUrl(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void paywalledNewsAsksForLoginAndOpensWithTheSessionAfterIt() throws Exception {
        NewsActivity a = start();
        tapNews(a, "Candidatos apresentam propostas");
        // A locked news item starts no activity. The login dialog is shown instead.
        assertNull(shadowOf(a).getNextStartedActivity());
        login(a, "leitor", "leitor123");

        // the login-done broadcast opens the news that asked for it
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand the popped intent out of the poll. Calling
        // getNextStartedActivity again would return the next intent, not this one.
        assertTrue(AppTestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 20000));
        assertEquals(102, (int) detailOf(next[0]).getId());
        WebView web = page(open(next[0]));
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // After login, the WebView request carries a non-empty access token and the user's name as
        // headers.
        assertFalse(headers.get("access-token").isEmpty());
        assertEquals("Ana Leitora", headers.get("access-name"));

        // the subscriber is not asked again for the next locked news
        tapNews(a, "Técnico renova contrato por dois anos");
        // Next to be tapped is another locked item (id 106), and it opens straight away because
        // the session from the login above is still held.
        assertEquals(106, (int) detailOf(shadowOf(a).getNextStartedActivity()).getId());
    }

    @Test
    public void pageScriptsAskTheBridgeForTheLoginAndGoBack() throws Exception {
        NewsActivity a = start();
        // Any page URL built from the rootUrl resource opens the detail, which registers the
        // bridge on its WebView.
        WebViewActivity detail = open(new Intent(a, WebViewActivity.class).putExtra("url", app().getString(R.string.rootUrl) + "page/about"));
        // The bridge is fetched by the name under which the activity registered it on the WebView.
        MavenAppExportAuth bridge = (MavenAppExportAuth) shadowOf(page(detail)).getJavascriptInterface("MavenAppExportAuth");
        assertFalse(bridge.isLogged());

        // the page calls the bridge on the WebView's own thread, not the main one
        Thread js = new Thread(bridge::openLogin, "JavaBridge");
        js.start();
        // Joining ensures openLogin has returned before polling. The dialog itself appears later,
        // once the main thread runs what the bridge handed it.
        js.join();
        assertTrue(AppTestSupport.waitFor(() -> detail.getFragmentManager().findFragmentByTag(LOGIN_TAG) != null, 5000));
        login(detail, "leitor", "leitor123");
        // The login is done when the bridge reports a session and the page has been reloaded with
        // an access-token header.
        assertTrue(AppTestSupport.waitFor(() -> bridge.isLogged()
                && shadowOf(page(detail)).getLastAdditionalHttpHeaders().get("access-token") != null, 20000));

        Thread back = new Thread(bridge::back, "JavaBridge");
        back.start();
        back.join();
        // The bridge's back call, also made off the main thread, must end by finishing the
        // activity.
        assertTrue(AppTestSupport.waitFor(detail::isFinishing, 5000));
    }

    @Test
    public void otherSitesOpenInTheBrowserAndAPageAskingTheLocationGetsItOnceAllowed() throws Exception {
        NewsActivity a = start();
        String about = app().getString(R.string.rootUrl) + "page/about";
        // The controller is kept here, unlike in the other tests, because the activity is paused
        // and resumed below.
        ActivityController<WebViewActivity> detail = Robolectric.buildActivity(WebViewActivity.class, new Intent(a, WebViewActivity.class).putExtra("url", about)).setup();
        WebView web = page(detail.get());
        // A link on the same site is loaded in the WebView itself, so it becomes the last loaded
        // URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, about + "?p=2");
        assertEquals(about + "?p=2", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/");
        // A link to another site starts a view intent carrying that URL, leaving the WebView as it
        // was.
        assertEquals("https://example.org/", shadowOf(detail.get()).getNextStartedActivity().getDataString());

        boolean[] allowed = new boolean[1];
        // The callback records the allow flag it is given. Without the location permission the
        // prompt leaves it false.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(about, (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Pausing and resuming drives the activity's resume path, which answers the pending prompt
        // with allow once the permission is granted.
        detail.pause().resume();
        assertTrue(allowed[0]);
    }

    @Test
    public void paywallFollowsTheTipobloqueioLabel() throws Exception {
        // "n": nothing is locked
        NewsActivity a = start();
        // The label is written only after `a` has started, so `a` keeps the "e" rule it loaded and
        // only activities built afterwards see "n".
        app().getDatasourceWrite().saveLabel(label("tipobloqueio", "n"));
        // A fresh list activity reads the "n" label, so the locked item opens without a login.
        NewsActivity open = Robolectric.buildActivity(NewsActivity.class).setup().get();
        assertTrue(AppTestSupport.waitFor(() -> titles(open).contains("Candidatos apresentam propostas"), 20000));
        tapNews(open, "Candidatos apresentam propostas");
        assertEquals(102, (int) detailOf(shadowOf(open).getNextStartedActivity()).getId());

        // "e" (the start's label): free news opens, locked news asks for a login
        tapNews(a, "Técnico renova contrato por dois anos");
        assertNull(shadowOf(a).getNextStartedActivity());
        a.getFragmentManager().executePendingTransactions();
        // Under "e" the locked item starts nothing and the login dialog fragment is added instead.
        assertNotNull(a.getFragmentManager().findFragmentByTag(LOGIN_TAG));
    }

    static MavenFlipApp app() {
        return (MavenFlipApp) RuntimeEnvironment.getApplication();
    }

    static Labels label(String name, String value) {
        Labels l = new Labels();
        // Every label built here gets id 2, whatever its name.
        l.setId(2);
        l.setName(name);
        l.setValue(value);
        return l;
    }
}
