package com.maven.mavenflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.parser.IssuesXmlParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.res.Resources;

/** The catalogue refresh that the app starts in onCreate, pull-to-refresh and the year feed. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRefreshTest {

    /**
     * Runs once before the class's tests, so the backend already answers when each test's
     * application starts its refresh in onCreate.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /** The app once its refresh (started by onCreate or since) has stored the catalogue. */
    static MavenFlipApp refreshed() {
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        // Both flags must be false, so a finished publish refresh with issues still loading keeps
        // waiting. A timeout past 120 s returns false and fails the assertion.
        assertTrue(AppTestSupport.waitFor(() -> !app.loadingPublishs && !app.loadingIssues, 120000));
        return app;
    }

    @Test
    public void startStoresTheCatalogue() {
        MavenFlipApp app = refreshed();
        Repository db = app.getDatasourceReadonly();
        // These counts and URLs are the backend's catalogue data: two publications, three DIARIO
        // issues and two categories.
        assertEquals(2, db.getAllPublish().size());
        ArrayList<Issue> issues = db.getAllIssue("DIARIO");
        assertEquals(3, issues.size());
        assertEquals(2, db.getAllCategoryWithPublish().size());
        assertEquals("http://127.0.0.1:8089/v3/install", db.getConfig("installURL"));
        assertEquals("http://127.0.0.1:8089/v3/permission?f=xml", db.getConfig("permissionUrl"));
        assertTrue(app.allowRegister);
        assertEquals("#212121", app.mavenTheme.getFontColor());
        // The theme's logo is written under filesDir/Theme during the refresh, so its presence
        // shows the theme download ran.
        assertTrue(new File(app.getFilesDir(), "Theme/logo.png").exists());
        assertEquals(1, db.getAllAppBanner("App", "POSPORTRAIT").size());
        assertEquals("TOPOAPP", db.getPublishByCd("DIARIO").getBanners().get(0).getType());
        assertTrue(db.getPublishByCd("DIARIO").getBackgroundportrait().endsWith("/img/bg/DIARIO.jpg"));
        assertTrue(db.getPublishByCd("DIARIO").getBackgroundlandscape().endsWith("/img/bgland/DIARIO.jpg"));
    }

    /** ListIssueActivity.onRefresh: a second refresh replaces the app's banners instead of adding copies. */
    @Test
    public void pullToRefreshKeepsOneCopyOfEachBanner() {
        MavenFlipApp app = refreshed();
        // Calling refreshed() again waits for the loading flags to clear a second time before
        // counting. The counts equal the first refresh's counts, one banner each, so nothing was
        // duplicated.
        app.refreshIssues();
        refreshed();
        Repository db = app.getDatasourceReadonly();
        assertEquals(1, db.getAllAppBanner("App", "POSPORTRAIT").size());
        assertEquals(1, db.getPublishByCd("DIARIO").getBanners().size());
        assertEquals(3, db.getAllIssue("DIARIO").size());
        assertTrue(db.getPublishByCd("DIARIO").getBackgroundportrait().endsWith("/img/bg/DIARIO.jpg"));
    }

    /** Year mode (ListIssueActivity's year spinner): the publication's feed for App.year. */
    @Test
    public void yearFeedStoresThatYearsIssues() {
        MavenFlipApp app = refreshed();
        // The writable datasource is needed here because the test deletes issues.
        Repository db = app.getDatasourceWrite();
        Publish viagem = db.getPublishByCd("VIAGEM");
        // Clears VIAGEM's stored issues, so every issue counted below comes from the year feed.
        for (Issue i : db.getAllIssue("VIAGEM")) db.deleteIssue(i);
        // The year is set before refreshIssuesOnly, which is asked for that year's feed.
        app.year = 2024;
        app.refreshIssuesOnly(viagem);
        refreshed();
        // Of the two year-feed editions, the first returned has ed 1002.
        ArrayList<Issue> year = db.searchIssueByDate(viagem);
        assertEquals(2, year.size());
        assertEquals("1002", year.get(0).getEd());
        assertEquals(2, db.getAllIssue("VIAGEM").size());
    }

    /** The app built with filtro_ano_inicial set (a flavor value), on a device whose year is 2024. */
    public static class YearModeApp extends TestMavenFlipApp {
        /**
         * Built once and cached, so every getResources() call returns the same wrapper.
         */
        private Resources yearResources;

        @Override
        public void onCreate() {
            // Set before super.onCreate, so the refresh started there already sees 2024.
            year = 2024;
            super.onCreate();
        }

        @Override
        public Resources getResources() {
            Resources res = super.getResources();
            if (yearResources == null) {
                // Shares the real assets, metrics and configuration and changes getString for one
                // id. Every other resource resolves as before.
                yearResources = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only filtro_ano_inicial is replaced, with "2023". Every other id falls
                        // through to the real value.
                        return id == R.string.filtro_ano_inicial ? "2023" : super.getString(id);
                    }
                };
            }
            return yearResources;
        }
    }

    /** Year mode at start: the publish feed for the year carries the editions, which are stored. */
    @Test
    @Config(application = YearModeApp.class)
    public void yearModeStartStoresTheYearsEditions() {
        // The application here is YearModeApp (from @Config), so the refresh runs in year mode
        // from the start.
        Repository db = refreshed().getDatasourceReadonly();
        assertEquals(2, db.getAllPublish().size());
        assertEquals(3, db.getAllIssue("DIARIO").size());
        ArrayList<Issue> viagem = db.getAllIssue("VIAGEM");
        assertEquals(2, viagem.size());
        Issue paid = viagem.get(0);
        assertEquals("1002", paid.getEd());
        // The first VIAGEM edition carries access "buy" and a cover URL on the local backend.
        assertEquals("buy", paid.getAcesso());
        assertTrue(paid.getCapaedicao().startsWith("http://127.0.0.1:8089/"));
    }

    /** IssuesXmlParser: an edition whose times don't parse is kept, with all three set to 0. */
    @Test
    public void anEditionWithUnreadableTimesIsKept() {
        // Only dataEpoch ("ontem") is not numeric. dataUpdate="1" and bytes="5" are.
        String feed = "<app><Cliente><Revista cd=\"X\"><Edicao ed=\"7\" titulo=\"T\" dataEpoch=\"ontem\" dataUpdate=\"1\" bytes=\"5\">"
                + "<Acesso valor=\"4.90\">buy</Acesso></Edicao></Revista></Cliente></app>";
        ArrayList<Issue> issues = new IssuesXmlParser().parseXml(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)));
        Issue issue = issues.get(0);
        // Had only the bad field been zeroed, the sum would be 0+1+5 = 6. A sum of 0 means all
        // three were reset.
        assertEquals(0, issue.getData() + issue.getDataUpdate() + issue.getBytes());
        assertEquals("buy", issue.getAcesso());
        assertEquals("4.90", issue.getPrice());
        // The feed has no especial attribute, so the parser's "N" appears here.
        assertEquals("N", issue.getEspecial());
    }
}
