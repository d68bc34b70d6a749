/*
 * Drives the classic stand through Robolectric, against a backend started once for the class, and
 * then opens MyDownloadsActivity from the menu in two modes: downloads and favourites. Each test
 * starts from Classic.stand() and changes state first, either through the downloader or with a tap
 * on the stand. Only then does it open the next screen, so the list being checked is built from
 * state the stand has already changed.
 */
package com.maven.mavenflip.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.devsmart.android.ui.HorizontalListView;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.view.activity.MyDownloadsActivity;
import com.maven.mavenflip.view.activity.NewsStandActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** "My downloads" and "Favourites" (MyDownloadsActivity) from the publish menu. */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadsTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once before both tests, which rely on the issues the backend serves, such as VIAGEM
        // 1004 and DIARIO 2001.
        AppTestSupport.startBackend();
    }

    /** Only a finished image download (status 30) is listed, not one still queued; removing it empties the list. */
    @Test
    public void myDownloadsListsFinishedDownloadsAndRemovesThem() throws Exception {
        NewsStandActivity stand = Classic.stand();
        MavenFlipApp app = Classic.app();
        int recent = Classic.issue("VIAGEM", "1004").getDbId();
        app.getDownloaderController().addIssueForDownload(recent);
        // Waits up to 60 seconds for the first issue to reach status 30 before the second is
        // queued. This way exactly one issue is finished and one is still queued when the screen
        // opens.
        assertTrue(AppTestSupport.waitFor(() -> app.getDatasourceReadonly().getIssue(recent).getDownloadStatus() == 30, 60000));
        // This one is queued without waiting, and the list below must leave it out.
        app.getDownloaderController().addIssueForDownload(Classic.issue("DIARIO", "2001").getDbId());

        Classic.menu(stand, R.id.myDownloads);
        MyDownloadsActivity downloads = Classic.next(stand, MyDownloadsActivity.class);
        GridView grid = downloads.findViewById(R.id.gridDownloads);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("1004", ((Issue) grid.getAdapter().getItem(0)).getEd());
        // The adapter count is set at once, but the grid lays out its child views later, so the
        // long click waits until the row exists.
        assertTrue(AppTestSupport.waitFor(() -> grid.getChildCount() == 1, 5000));

        grid.getChildAt(0).findViewById(R.id.thumbnail).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks posted by the positive button, so the database and the
        // adapter are updated before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // A removed download goes back to status 0.
        assertEquals(0, app.getDatasourceReadonly().getIssue(recent).getDownloadStatus());
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.emptyText).getVisibility());
    }

    /** An issue marked favourite on the stand is listed under favourites. */
    @Test
    public void favouritesListTheIssuesMarkedOnTheStand() throws Exception {
        NewsStandActivity stand = Classic.stand();
        HorizontalListView news = stand.findViewById(R.id.gridNews);
        // The stand's recent-issues row fills asynchronously, and its single child is the issue
        // later checked as 1004 in the favourites list.
        assertTrue(AppTestSupport.waitFor(() -> news.getChildCount() == 1, 30000));
        Classic.touch(news.getChildAt(0).findViewById(R.id.fav));

        Classic.menu(stand, R.id.menuFavorites);
        MyDownloadsActivity favourites = Classic.next(stand, MyDownloadsActivity.class);
        HorizontalListView issues = favourites.findViewById(R.id.gridFavIssues);
        assertEquals(1, issues.getAdapter().getCount());
        assertEquals("1004", ((Issue) issues.getAdapter().getItem(0)).getEd());
        // With one favourite the empty text is GONE, the opposite of the emptied downloads list in
        // the other test.
        assertEquals(View.GONE, favourites.findViewById(R.id.emptyText).getVisibility());
    }
}
