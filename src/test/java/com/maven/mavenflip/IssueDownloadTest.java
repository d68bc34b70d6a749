/*
 * Robolectric tests of the downloader controller's queue, each started after
 * CatalogueRefreshTest.refreshed() has stored the catalogue. They cover four cases: a full
 * download of DIARIO 2001 followed by its deletion, a cancel mid-download, a failing page with a
 * second issue queued behind it, and an edition whose page list is empty. issueId resolves a
 * publication code and edition to the issue's database id. downloaded() polls that issue's
 * download status until it reaches 30.
 */
package com.maven.mavenflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.downloader.IDownloaderController;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issues downloaded with image pages (the default flavor's DownloaderController). */
@RunWith(RobolectricTestRunner.class)
public class IssueDownloadTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /**
     * Looks up the publication by code, then the issue by edition within it. A missing publication
     * or edition ends in a NullPointerException.
     */
    static int issueId(Repository db, String cd, String ed) {
        return db.getIssueByEd(db.getPublishByCd(cd).getDbId(), ed).getDbId();
    }

    static boolean downloaded(Repository db, int id) {
        // Polls for status 30 for up to 90 s and returns false on timeout.
        return AppTestSupport.waitFor(() -> db.getIssue(id).getDownloadStatus() == 30, 90000);
    }

    @Test
    public void downloadsAnIssueWithItsPagesAndMediaThenDeletesIt() {
        MavenFlipApp app = CatalogueRefreshTest.refreshed();
        Repository db = app.getDatasourceReadonly();
        int id = issueId(db, "DIARIO", "2001");
        app.getDownloaderController().addIssueForDownload(id);
        assertTrue(downloaded(db, id));
        // 20 is the download maximum the backend's DIARIO 2001 gives.
        assertEquals(20, db.getIssue(id).getDownloadMax());
        List<Page> pages = db.getAllPage(id, true);
        Page first = pages.get(0);
        File dir = new File(app.getFilesDir(), "DIARIO/2001");
        // Page images are saved in filesDir/DIARIO/2001 as the page id followed by "BIG" or
        // "THUMB".
        assertTrue(new File(dir, first.getPageId() + "BIG").length() > 0);
        assertTrue(new File(dir, first.getPageId() + "THUMB").length() > 0);
        // The page's text is stored and searchable: one page of this issue contains "recursos".
        assertTrue(db.getPageText(first.getPageId()).getTextContent().startsWith("Câmara aprova"));
        assertEquals(1, db.searchWordInIssue("recursos", id).size());
        assertEquals(1, first.getLinks().size());
        assertEquals(1, first.getSounds().size());
        assertEquals(2, db.getAllPic(first.getGalleries().get(0).getDbId()).size());
        File video = new File(dir, "v/" + first.getVideos().get(0).getDbId());
        // The video file gets its own 20 s wait, since it may still be arriving after the issue
        // reached status 30.
        assertTrue(AppTestSupport.waitFor(() -> video.length() > 0, 20000));

        // Deleting resets the status to 0, removes the page rows and removes the issue's
        // directory.
        app.deleteIssue(id);
        assertEquals(0, db.getIssue(id).getDownloadStatus());
        assertTrue(db.getAllPage(id, false).isEmpty());
        assertFalse(dir.exists());
    }

    /** IssueDetailActivity's cancel button: cancelDownloadIssue then deleteIssue while pages come in. */
    @Test
    public void cancelStopsTheDownload() {
        MavenFlipApp app = CatalogueRefreshTest.refreshed();
        Repository db = app.getDatasourceReadonly();
        IDownloaderController controller = app.getDownloaderController();
        int id = issueId(db, "VIAGEM", "1001");
        controller.addIssueForDownload(id);
        // Waits for status 20 with at least one page counted, so the cancel arrives while pages
        // are coming in.
        assertTrue(AppTestSupport.waitFor(() -> db.getIssue(id).getDownloadStatus() == 20 && db.getIssue(id).getDownloadActual() > 0, 30000));
        controller.cancelDownloadIssue(id);
        app.deleteIssue(id);
        // The controller must go idle before status 0 and the empty page list are checked.
        // Otherwise a page still being written could re-add rows.
        assertTrue(AppTestSupport.waitFor(() -> !controller.isDownloading(), 30000));
        assertTrue(AppTestSupport.waitFor(() -> db.getIssue(id).getDownloadStatus() == 0 && db.getAllPage(id, false).isEmpty(), 10000));
    }

    /** A page the server can't give ends that download, and the next one in the queue runs. */
    @Test
    public void aPageThatFailsDoesNotHoldTheQueue() {
        MavenFlipApp app = CatalogueRefreshTest.refreshed();
        Repository db = app.getDatasourceWrite();
        int id = issueId(db, "VIAGEM", "1001");
        Issue stored = new Issue();
        stored.setPages(new ArrayList<>());
        stored.setIndexes(new ArrayList<>());
        // Stores two pages for VIAGEM 1001: page 10011 points to a real image, and page 10012 has
        // an empty image URL, which the server can't serve.
        for (int nr = 1; nr <= 2; nr++) {
            Page page = new Page();
            page.setPageId(10010 + nr);
            page.setPageNumber(nr);
            page.setEd("1001");
            page.setImage(nr == 1 ? "http://127.0.0.1:8089/img/p/10011.jpg" : "");
            page.setThumb(page.getImage());
            page.setType("");
            stored.getPages().add(page);
        }
        // These two pages are stored as VIAGEM 1001's detail before its download is queued.
        db.insertIssueDetail("VIAGEM", "1001", stored);
        int next = issueId(db, "DIARIO", "2001");
        app.getDownloaderController().addIssueForDownload(id);
        // Queued behind the failing issue, so DIARIO 2001 reaching status 30 shows the queue moved
        // past the failure.
        app.getDownloaderController().addIssueForDownload(next);
        assertTrue(downloaded(db, next));
        assertEquals(30, db.getIssue(id).getDownloadStatus());
        // Index 1 is the second stored page, 10012, the one with no image.
        assertEquals(1, db.getAllPage(id, false).get(1).getDownload());
    }

    /** An edition whose pages feed lists no pages is reset to not downloaded. */
    @Test
    public void anEditionWithoutPagesFails() {
        MavenFlipApp app = CatalogueRefreshTest.refreshed();
        Repository db = app.getDatasourceWrite();
        Issue gone = db.getIssue(issueId(db, "DIARIO", "2001"));
        // A copy of DIARIO 2001 under ed 2999. createIssue stores it as a new row and returns it
        // with its database id.
        gone.setEd("2999");
        int id = db.createIssue(gone).getDbId();
        app.getDownloaderController().addIssueForDownload(id);
        assertTrue(AppTestSupport.waitFor(() -> !app.getDownloaderController().isDownloading(), 30000));
        assertEquals(0, db.getIssue(id).getDownloadStatus());
        // The error notification is posted with the issue's database id as the notification id.
        Notification error = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertEquals("Ocorreu um problema no download. Tente mais tarde", error.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
