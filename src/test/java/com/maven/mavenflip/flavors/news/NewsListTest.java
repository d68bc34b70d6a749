/*
 * Drives the news flavor's home against the test backend, covering tag lists, paging,
 * pull-to-refresh, the new-news bar and the custom home. The backend and RequestLog are set up
 * once for the class, so a test can look up the query parameters of requests the app sent. Because
 * lists load off the main thread, most checks poll with AppTestSupport.waitFor. After every test,
 * closeAll stops and destroys the activities left open. The custom home comes from a NewsActivity
 * subclass whose resources report homeNewsCustom as true.
 */
package com.maven.mavenflip.flavors.news;

import static com.maven.mavenflip.flavors.news.NewsTestSupport.list;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.news;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.start;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.tag;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.tapTag;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.RequestLog;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.fragment.NewsFragment;
import com.maven.noticias.model.News;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The news home, lists by tag with paging and pull-to-refresh, the new-news poll, the custom home. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
        RequestLog.install();
    }

    @AfterClass
    public static void requests() {
        RequestLog.uninstall();
    }

    @After
    public void close() {
        // Runs after every test, so activities from one test can't react to broadcasts sent in the
        // next one.
        NewsTestSupport.closeAll();
    }

    @Test
    public void homeAndTagListsPageUpToTotalPagesAndRefresh() throws Exception {
        // start() goes from the splash screen to the news home and returns once titles and the
        // Economia tag are shown.
        NewsActivity a = start();
        assertNotNull(tag(a, "Início"));
        assertNull("link items stay out of the tag bar", tag(a, "WhatsApp"));

        // the home's first page; scrolling to its end loads the second and last one, and no more
        RecyclerView rv = list(a);
        // The home's first page holds 30 news; after one scroll to the end the list holds 35, so a
        // second page of 5 was appended.
        assertEquals(30, news(a).size());
        rv.scrollBy(0, 1000000);
        assertTrue(AppTestSupport.waitFor(() -> news(a).size() == 35, 10000));
        rv.scrollBy(0, 1000000);
        // The assertion passes only if no request for page 3 is logged during the whole two-second
        // wait, which shows paging stops after the last page.
        assertFalse(AppTestSupport.waitFor(() -> RequestLog.find("/articles", "page", "3") != null, 2000));
        assertEquals(35, news(a).size());

        // tapTag clicks the tag bar child whose name matches, ignoring case.
        tapTag(a, "Economia");
        assertTrue(AppTestSupport.waitFor(() -> titles(a).equals(Arrays.asList("Café sobe pela terceira semana",
                "Feira de empregos abre mil vagas")), 10000));

        // pull-to-refresh reloads the tag's list
        Object before = rv.getAdapter();
        NewsFragment fragment = (NewsFragment) a.getSupportFragmentManager().findFragmentByTag("news");
        fragment.onRefresh();
        // The adapter is captured first because the item count (2) is the same before and after
        // the refresh, so only a new adapter shows the list was rebuilt.
        assertTrue(AppTestSupport.waitFor(() -> rv.getAdapter() != before && news(a).size() == 2, 10000));
        // The logged page-1 request must carry menuId 3, the tag's id, rather than the home's.
        assertEquals("3", RequestLog.find("/articles", "page", "1").get("menuId"));
    }

    @Test
    public void newsPublishedSinceTheLastVisitShowTheBar() throws Exception {
        // the last visit stored the news up to Economia's 8 o'clock one
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        // Stores one news in the local database as the newest already seen; the poll counts news
        // published after its timestamp.
        News seen = new News();
        seen.setId(103.0);
        seen.setTitle("Café sobe pela terceira semana");
        // Converts a local time in the America/Sao_Paulo zone to the epoch milliseconds that
        // setTimestamp takes.
        seen.setTimestamp(LocalDateTime.parse("2024-03-05T08:00").atZone(ZoneId.of("America/Sao_Paulo")).toInstant().toEpochMilli());
        app.getDatasourceWrite().createNews(seen);

        NewsActivity a = start();
        tapTag(a, "Política");
        TextView bar = a.findViewById(R.id.news_notification);
        // The bar must read "2 novas notícias" and be slid into view (translationY above zero); on
        // failure the message shows the text and offset it had.
        assertTrue(bar.getText() + " " + bar.getTranslationY(), AppTestSupport.waitFor(() -> "2 novas notícias".equals(bar.getText().toString()) && bar.getTranslationY() > 0, 25000));
        bar.performClick();
        // Clicking the bar slides it back out, to a negative translation.
        assertTrue(AppTestSupport.waitFor(() -> bar.getTranslationY() < 0, 3000));
    }

    /** NewsActivity as built with homeNewsCustom on. */
    public static class CustomHomeNewsActivity extends NewsActivity {
        /**
         * Cached so every getResources call returns the same wrapper.
         */
        private Resources custom;

        @Override
        public Resources getResources() {
            Resources res = super.getResources();
            if (custom == null) {
                // Builds the wrapper from the real resources' assets, display metrics and
                // configuration, so only getBoolean differs.
                custom = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // For homeNewsCustom this returns true without reading the resource; any
                        // other id gets its real value.
                        return id == R.bool.homeNewsCustom || super.getBoolean(id);
                    }
                };
            }
            return custom;
        }
    }

    @Test
    public void customHomeLaysOutBannersHighlightsAndSections() throws Exception {
        // start() does this itself, but here the activity is built directly instead of being
        // reached from the splash screen.
        NewsTestSupport.gpsAsked();
        ActivityController<CustomHomeNewsActivity> c = Robolectric.buildActivity(CustomHomeNewsActivity.class);
        // The theme is set before setup because the activity is not started through the app's
        // normal launch path.
        c.get().setTheme(R.style.Theme_AppCompat_MyLight_NoActionBar);
        NewsActivity a = c.setup().get();
        // The 11 entries include banners, highlights and the section headings "POLÍTICA" and "MAIS
        // POLÍTICA", which sit in the adapter's list like news.
        assertTrue(AppTestSupport.waitFor(() -> titles(a).size() == 11, 20000));
        assertEquals(Arrays.asList("Destaque da capa 5", "Candidatos apresentam propostas", "Orçamento da cidade é aprovado",
                "Destaque da capa 4", "Destaque da capa 3", "POLÍTICA", "Candidatos apresentam propostas",
                "Orçamento da cidade é aprovado", "MAIS POLÍTICA", "Destaque da capa 2", "Destaque da capa 1"), titles(a));
        // The custom home's request for menu 1 is sent with timestamp 0.
        assertEquals("0", RequestLog.find("/articles", "menuId", "1").get("timestamp"));
    }
}
