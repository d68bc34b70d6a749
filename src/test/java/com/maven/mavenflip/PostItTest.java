/*
 * Checks that a post-it created in the reader of a downloaded issue is stored once for the issue's
 * first page, sent to the post-it service with the app's key and that page's id, and ends up with
 * an all-digit post id. The test waits for the catalogue and the news id, downloads issue DIARIO
 * 2001 until its status is 30, opens ViewActivity on it, creates the post-it and then polls the
 * database. The request check relies on RequestLog being installed before the app makes its
 * requests.
 */
package com.maven.mavenflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.PostIt;
import com.maven.mavenflip.view.activity.ViewActivity;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A post-it put on a page of a downloaded issue is stored and sent, and keeps the id the server gives it. */
@RunWith(RobolectricTestRunner.class)
public class PostItTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
        // RequestLog records a request only while it is the default CookieHandler, so it must be
        // installed before the app starts sending.
        RequestLog.install();
    }

    @AfterClass
    public static void requests() {
        // Puts the earlier default CookieHandler back, so requests made by later test classes are
        // not recorded in this log.
        RequestLog.uninstall();
    }

    @Test
    public void newPostItIsStoredSentAndGetsItsId() {
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        // Waits up to 30 s until the issue list is no longer loading, the issue exists and the
        // MAVEN_ID_NEWS config is non-empty; if it times out, the test fails here.
        assertTrue(AppTestSupport.waitFor(() -> !app.loadingIssues && LoginTest.issue(app, "DIARIO", "2001") != null
                && !app.getDatasourceReadonly().getConfig("MAVEN_ID_NEWS").isEmpty(), 30000));
        int id = LoginTest.issue(app, "DIARIO", "2001").getDbId();
        app.getDownloaderController().addIssueForDownload(id);
        // The download runs in the background, so the status is polled for up to 60 s until it
        // reads 30, the same value passed to the reader as "download".
        assertTrue(AppTestSupport.waitFor(() -> app.getDatasourceReadonly().getIssue(id).getDownloadStatus() == 30, 60000));

        // The reader must fill app.pages again; if it does not, the later app.pages.get(0) throws
        // NullPointerException instead of reading a list left by an earlier reader.
        app.pages = null;
        Intent open = new Intent(app, ViewActivity.class).putExtra("id_issue", id).putExtra("download", 30);
        ViewActivity reader = Robolectric.buildActivity(ViewActivity.class, open).setup().get();
        // The condition is never true, so this only waits out the whole 1000 ms; its result is not
        // asserted.
        AppTestSupport.waitFor(() -> false, 1000);
        // Creates the post-it directly, passing null as its argument.
        reader.newPostIt(null);

        Page page = app.pages.get(0);
        // Passes only when exactly one post-it is stored for the first page and its post id is
        // non-null and non-empty, so a duplicate or a missing id keeps it polling until the 10 s
        // run out.
        assertTrue(AppTestSupport.waitFor(() -> {
            List<PostIt> stored = app.getDatasourceReadonly().getAllPostIts(page.getDbId());
            return stored.size() == 1 && stored.get(0).getPostid() != null && !stored.get(0).getPostid().isEmpty();
        }, 10000));
        String postid = app.getDatasourceReadonly().getAllPostIts(page.getDbId()).get(0).getPostid();
        // Returns the decoded query of the latest recorded request whose path ends with
        // /v3/postit, or null if none was made.
        Map<String, String> sent = RequestLog.find("/v3/postit");
        assertNotNull(sent);
        // The data parameter must hold the literal pair "chave":"<MAVEN_ID>", with the key taken
        // from the config.
        assertTrue(sent.get("data").contains("\"chave\":\"" + app.getDatasourceReadonly().getConfig("MAVEN_ID") + "\""));
        assertTrue(sent.get("data").contains("\"pg\":\"" + page.getPageId() + "\""));
        // The pattern \d+ needs at least one character, all of them digits.
        assertTrue(postid.matches("\\d+"));
    }
}
