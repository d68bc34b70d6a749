/*
 * Robolectric tests of the news lists that drawer entries show, and of the page a news item opens.
 * RequestLog is installed once for the class so the paging test can find the request for page 2;
 * it is removed after all tests. The first test opens a menu's news in a WebView and checks the
 * loaded URL, the access-type header and the MavenAppExportAuth JS bridge, including after a stop
 * and start. It also checks that a foreign URL is handed to another activity, and that going back
 * shows the cached list. The second test scrolls the latest news to its end, expects 30 rows to
 * grow to 35, and checks that a restored list adds no copies.
 */
package com.maven.mavenflip.flavors.harpers;

import static com.maven.mavenflip.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.RequestLog;
import com.maven.mavenflip.util.MavenAppExportAuth;
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersMainActivity;
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersListNewsAdapter;
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersListNewsFragment;
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersNewsDetailFragment;
import com.maven.noticias.model.News;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The news of a drawer menu, paged and cached, and a news item's page with the app's JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
        // Installed after the backend starts and kept for the whole class, so that RequestLog.find
        // can see the requests the app makes.
        RequestLog.install();
    }

    @AfterClass
    public static void uninstall() {
        // Removed once, after every test has run.
        RequestLog.uninstall();
    }

    @After
    public void dropEventBus() {
        Harpers.dropEventBus();
    }

    /**
     * Waits up to 5 s for the shown fragment to be the news list with its view created, then waits
     * for at least min rows in its recyclerNews.
     */
    static RecyclerView newsList(NeoFlipHarpersMainActivity main, int min) {
        assertTrue(waitFor(() -> Harpers.shown(main) instanceof NeoFlipHarpersListNewsFragment && Harpers.shown(main).getView() != null, 5000));
        return Harpers.list(Harpers.shown(main).requireView().findViewById(R.id.recyclerNews), min);
    }

    /**
     * Titles are read from the adapter's news list, in order, not from the rows on screen.
     */
    static List<String> titles(RecyclerView list) {
        return ((NeoFlipHarpersListNewsAdapter) list.getAdapter()).getListNews().stream().map(News::getTitle).collect(Collectors.toList());
    }

    /**
     * Taps the row, waits up to 5 s for the detail fragment to have a view, and returns the shadow
     * of its WebView, so the test can read the URL, headers and JS interfaces it was given.
     */
    static ShadowWebView open(NeoFlipHarpersMainActivity main, RecyclerView list, int position) {
        Harpers.row(list, position).performClick();
        assertTrue(waitFor(() -> Harpers.shown(main) instanceof NeoFlipHarpersNewsDetailFragment && Harpers.shown(main).getView() != null, 5000));
        return shadowOf((WebView) Harpers.shown(main).requireView().findViewById(R.id.webviewneoflip2));
    }

    static void scrollToEnd(NeoFlipHarpersMainActivity main) {
        NestedScrollView scroll = Harpers.shown(main).requireView().findViewById(R.id.nestedScroll);
        // The largest scroll offset is the content height minus the viewport height; for example,
        // 3000 px of content in a 1000 px view scrolls to 2000. The wait that follows has a
        // condition that never holds, which gives the scroll's effects time to run.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        waitFor(() -> false, 1000);
    }

    @Test
    public void menuNewsOpenTheirPageWithTheBridgeAndComeBackFromTheCache() throws Exception {
        NeoFlipHarpersMainActivity main = Harpers.main();
        // Waits for the drawer to hold more than 8 entries before looking for "Economia".
        assertTrue(waitFor(() -> ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().size() > 8, 20000));
        Harpers.drawer(main, "Economia");
        RecyclerView list = newsList(main, 2);
        assertEquals("Economia", ((TextView) Harpers.shown(main).requireView().findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(List.of("Café sobe pela terceira semana", "Feira de empregos abre mil vagas"), titles(list));
        // The URL of the second news item, at index 1, is kept so it can be compared with what the
        // page loads.
        String url = ((NeoFlipHarpersListNewsAdapter) list.getAdapter()).getListNews().get(1).getUrl();

        ShadowWebView page = open(main, list, 1);
        assertEquals(url, page.getLastLoadedUrl());
        // The page must be loaded with the header access-type set to "app".
        assertEquals("app", page.getLastAdditionalHttpHeaders().get("access-type"));
        MavenAppExportAuth bridge = (MavenAppExportAuth) page.getJavascriptInterface("MavenAppExportAuth");
        assertNotNull(bridge);
        // No login happens in this test, so the bridge reports that the user is not logged in.
        assertFalse(bridge.isLogged());
        // the bridge is back after the app returns from the background; other sites open in the browser
        new Instrumentation().callActivityOnStop(main);
        new Instrumentation().callActivityOnStart(main);
        assertNotNull(page.getJavascriptInterface("MavenAppExportAuth"));
        // The WebViewClient is called directly with a URL from another site. The next line expects
        // a started activity carrying that URL, and the one after expects the WebView's last URL
        // to be unchanged.
        page.getWebViewClient().shouldOverrideUrlLoading((WebView) Harpers.shown(main).requireView().findViewById(R.id.webviewneoflip2), "https://example.org/");
        assertEquals("https://example.org/", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(url, page.getLastLoadedUrl());

        // back: the list comes from the cache, and its news open their page again
        main.findViewById(R.id.imgBack).performClick();
        list = newsList(main, 2);
        // The list shown after going back has no arguments; it is asserted null.
        assertNull(Harpers.shown(main).getArguments());
        assertEquals(List.of("Café sobe pela terceira semana", "Feira de empregos abre mil vagas"), titles(list));
        // Opening the same row again loads the same URL as before.
        assertEquals(url, open(main, list, 1).getLastLoadedUrl());
    }

    @Test
    public void latestNewsAskTheNextPageAtTheEndAndARestoredListAddsNoCopies() throws Exception {
        NeoFlipHarpersMainActivity main = Harpers.main();
        // The latest-news drawer entry; its first page fills exactly 30 rows.
        Harpers.drawer(main, main.getString(R.string.harpers_last_news));
        RecyclerView first = newsList(main, 30);
        assertEquals(30, first.getAdapter().getItemCount());
        scrollToEnd(main);
        // Waits up to 10 s for two things: a logged "articles" request with page "2", and the
        // count reaching 35, that is 30 plus 5 from the second page.
        assertTrue(waitFor(() -> RequestLog.find("articles", "page", "2") != null && first.getAdapter().getItemCount() == 35, 10000));

        open(main, first, 0);
        main.findViewById(R.id.imgBack).performClick();
        // After back, the restored list must again hold at least 35 rows.
        RecyclerView list = newsList(main, 35);
        scrollToEnd(main);
        // Scrolling the restored list to its end keeps 35 rows and leaves the progress bar gone,
        // so nothing is fetched or appended a second time.
        assertEquals(35, list.getAdapter().getItemCount());
        assertEquals(View.GONE, Harpers.shown(main).requireView().findViewById(R.id.progressBar).getVisibility());
    }
}
