/*
 * Tests the issue detail screen through the classic helpers. Each test starts the app up to the
 * news stand, opens an issue by publication code and edition, taps the detail's main button, and
 * follows the stored download status. status() reads the issue from the repository again on every
 * call, so the waits see what the downloader writes. The access tests cover a visitor, a reader
 * who bought one issue, and a subscriber, logging in and out on the same stand. login() waits
 * until the bought issue's buy value is 2.
 */
package com.maven.mavenflip.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.view.activity.IssueDetailActivity;
import com.maven.mavenflip.view.activity.NewsStandActivity;
import com.maven.mavenflip.view.activity.ViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The issue detail's download, cancel and reading, and its access checks (billing answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class IssueDetailTest {

    /**
     * Once for the class. Classic.stand() also starts the backend and points FacebookSdk at the
     * current test's app.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /**
     * Classic.issue returns null while the publication is not stored, so this needs the catalogue
     * that stand() waits for.
     */
    static IssueDetailActivity detail(NewsStandActivity stand, String cd, String ed) {
        stand.openIssue(Classic.issue(cd, ed).getDbId());
        return Classic.next(stand, IssueDetailActivity.class);
    }

    /**
     * Reads the issue afresh on every call; an issue that has not been stored yet throws here.
     */
    static int status(String cd, String ed) {
        return Classic.issue(cd, ed).getDownloadStatus();
    }

    /** The recent free issue, opened from the stand's "Lançamentos": download with its progress, then read. */
    @Test
    public void freeIssueDownloadsThenOpensTheReader() throws Exception {
        NewsStandActivity stand = Classic.stand();
        HorizontalListView news = stand.findViewById(R.id.gridNews);
        // The news row must hold exactly one issue, and have it laid out, before its button is
        // tapped.
        assertTrue(AppTestSupport.waitFor(() -> news.getAdapter().getCount() == 1 && news.getChildCount() == 1, 30000));
        news.getChildAt(0).findViewById(R.id.button).performClick();
        IssueDetailActivity detail = Classic.next(stand, IssueDetailActivity.class);
        TextView button = detail.findViewById(R.id.button);

        button.performClick();
        // Straight after the tap the status is either 10 or 20, depending on how far the
        // downloader has got.
        assertTrue(status("VIAGEM", "1004") == 10 || status("VIAGEM", "1004") == 20);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llDownload).getVisibility());
        // Both must hold together: status 30 and the button showing the "Ler" label.
        assertTrue(AppTestSupport.waitFor(() -> status("VIAGEM", "1004") == 30 && "Ler".equals(button.getText().toString()), 60000));
        button.performClick();
        // Only the started intent is checked; the reader itself is not built.
        assertEquals(ViewActivity.class.getName(), Classic.started(detail).getComponent().getClassName());
    }

    /** The detail's cancel button stops a download under way and forgets its pages. */
    @Test
    public void cancelStopsTheDownload() throws Exception {
        NewsStandActivity stand = Classic.stand();
        MavenFlipApp app = Classic.app();
        IssueDetailActivity detail = detail(stand, "DIARIO", "2001");
        detail.findViewById(R.id.button).performClick();
        // Waits for the download to report pages done, so that cancel interrupts a download
        // already running rather than a queued one.
        assertTrue(AppTestSupport.waitFor(() -> status("DIARIO", "2001") == 20 && Classic.issue("DIARIO", "2001").getDownloadActual() > 0, 30000));
        detail.findViewById(R.id.btCancel).performClick();
        // Once the controller is idle, the issue's status returns to 0 and no stored pages remain.
        assertTrue(AppTestSupport.waitFor(() -> !app.getDownloaderController().isDownloading(), 30000));
        assertTrue(AppTestSupport.waitFor(() -> status("DIARIO", "2001") == 0, 10000));
        assertTrue(app.getDatasourceReadonly().getAllPage(Classic.issue("DIARIO", "2001").getDbId(), false).isEmpty());
    }

    /** A visitor: a paid issue offers the purchase and a subscribers' issue the login; neither downloads. */
    @Test
    public void visitorCanNotDownloadPaidOrSubscribersIssues() throws Exception {
        NewsStandActivity stand = Classic.stand();
        IssueDetailActivity paid = detail(stand, "DIARIO", "2002");
        paid.findViewById(R.id.button).performClick();
        paid.getFragmentManager().executePendingTransactions();
        // A paid issue shows the fragment tagged loginbuy, and the subscribers' issue below shows
        // the one tagged login.
        assertNotNull(paid.getFragmentManager().findFragmentByTag("loginbuy"));

        IssueDetailActivity special = detail(stand, "DIARIO", "2003");
        special.findViewById(R.id.button).performClick();
        special.getFragmentManager().executePendingTransactions();
        assertNotNull(special.getFragmentManager().findFragmentByTag("login"));

        // The condition is always false, so this is a plain 1-second pause that lets any wrongly
        // started download show in the status.
        AppTestSupport.waitFor(() -> false, 1000);
        assertEquals(0, status("DIARIO", "2002"));
        assertEquals(0, status("DIARIO", "2003"));
    }

    /** A reader who bought one issue downloads it but not another paid one; a subscriber downloads the subscribers' issue. */
    @Test
    public void boughtAndSubscribedIssuesDownloadForTheirReaders() throws Exception {
        NewsStandActivity stand = Classic.stand();
        // Logs in as a reader who bought VIAGEM 1002, and waits until that issue's buy value
        // reaches 2.
        Classic.login(stand, "visitante", "visitante123", "VIAGEM", "1002");
        detail(stand, "VIAGEM", "1002").findViewById(R.id.button).performClick();
        // Any status other than 0 shows the download was accepted.
        assertTrue(AppTestSupport.waitFor(() -> status("VIAGEM", "1002") != 0, 5000));

        detail(stand, "DIARIO", "2002").findViewById(R.id.button).performClick();
        // A paid issue the reader did not buy is refused with an alert, and its status stays 0.
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Seu usuário não tem permissão para esta edição.", shadowOf(refusal).getMessage().toString());
        assertEquals(0, status("DIARIO", "2002"));

        stand.openLogout(null);
        // A refresh rewrites the stored issues, so the test waits until the session has ended and
        // DIARIO 2003 is stored again.
        assertTrue(AppTestSupport.waitFor(() -> !Classic.app().isLogin && Classic.issue("DIARIO", "2003") != null, 30000));
        Classic.login(stand, "leitor", "leitor123", "DIARIO", "2003");
        detail(stand, "DIARIO", "2003").findViewById(R.id.button).performClick();
        assertTrue(AppTestSupport.waitFor(() -> status("DIARIO", "2003") != 0, 5000));
    }
}
