/*
 * Covers buying an issue and subscribing when Play Billing gets no price and no subscription from
 * the store. The buy dialog of a paid issue sends the reader to the web store and leaves the issue
 * unbought and not downloading. The subscription list shows the unavailable message, and from it
 * the plans page opens over the list and pops back to it. Each test walks from the news stand
 * through a publication's issue list to one issue's details.
 */
package com.maven.mavenflip.account;

import static com.maven.mavenflip.account.AccountSupport.app;
import static com.maven.mavenflip.account.AccountSupport.url;
import static com.maven.mavenflip.account.AccountSupport.dialog;
import static com.maven.mavenflip.account.AccountSupport.home;
import static com.maven.mavenflip.account.AccountSupport.loaded;
import static com.maven.mavenflip.account.AccountSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.view.activity.IssueDetailActivity;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.activity.WebStoreActivity;
import com.maven.mavenflip.view.fragment.SubscribeFragment;
import com.maven.mavenflip.view.fragment.WebviewFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buying an issue and subscribing, with Play Billing that can't reach the store (it answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class AccountBuyTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    static Issue issue(String cd, String ed) {
        Repository db = app().getDatasourceReadonly();
        // Looks the issue up by publication code and then by edition. Each call does a new lookup,
        // so calls made after an action see the database as it is then.
        return db.getIssueByEd(db.getPublishByCd(cd).getDbId(), ed);
    }

    /** The publication's issues, then one issue's details, as the news stand opens them. */
    static IssueDetailActivity details(MavenFlipBaseActivity home, String cd, String ed) throws Exception {
        home.openpublish(cd);
        // next returns the activity started from the given one, here the issue list opened by
        // openpublish.
        MavenFlipBaseActivity issues = next(home);
        issues.openIssue(issue(cd, ed).getDbId());
        return next(issues);
    }

    /** The buy dialog of a paid issue: no price comes from the store, "buy" opens the web store, and the issue stays locked. */
    @Test
    public void paidIssueStaysLockedWhenTheStoreAnswersUnpaid() throws Exception {
        IssueDetailActivity details = details(home(), "DIARIO", "2002");
        // The details button opens the dialog that dialog() finds under the tag "loginbuy".
        details.findViewById(R.id.button).performClick();
        Dialog buy = dialog(details, "loginbuy");
        TextView buyButton = buy.findViewById(R.id.btn_buy);
        // The button shows only the plain buy label, because no store price is written into it.
        assertEquals(app().getString(R.string.buy), buyButton.getText().toString());

        buyButton.performClick();
        Activity store = next(details);
        assertEquals(WebStoreActivity.class, store.getClass());
        // The web store loads the buy page for publication DIARIO.
        assertEquals(url("buy?cd=DIARIO"), loaded(store, R.id.webView));
        assertNull(shadowOf(details).getNextStartedActivity()); // no Play purchase screen
        Issue paid = issue("DIARIO", "2002");
        // A buy value of 0 and a download status of 0 show that the issue was neither unlocked nor
        // queued, and the downloader stays idle.
        assertEquals(0, paid.getBuy());
        assertEquals(0, paid.getDownloadStatus());
        assertFalse(app().getDownloaderController().isDownloading());

        // The dialog is still open after the store was started, so its subscribe-by button can be
        // pressed; it opens the plans page.
        buy.findViewById(R.id.btn_assineby).performClick();
        assertEquals(url("plans"), loaded(next(details), R.id.webView));
    }

    /** "Assinar" on the details (no subscription bought): the store lists none, and the plans page opens over the list. */
    @Test
    public void subscriptionListIsEmptyWithoutTheStoreAndShowsThePlans() throws Exception {
        IssueDetailActivity details = details(home(), "DIARIO", "2003");
        View subscribe = details.findViewById(R.id.assinar);
        // The subscribe button becomes visible only later, so its visibility is polled for up to
        // 10 s.
        assertTrue(AppTestSupport.waitFor(() -> subscribe.getVisibility() == View.VISIBLE, 10000));
        subscribe.performClick();
        // Runs the pending fragment transaction now, so the container already holds the new
        // fragment when it is read.
        details.getSupportFragmentManager().executePendingTransactions();
        Fragment list = details.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(list instanceof SubscribeFragment);
        TextView message = list.getView().findViewById(R.id.subsMessage);
        // The message turns into subs_unavailable once the empty store answer arrives, and the
        // subscribe button stays disabled.
        assertTrue(AppTestSupport.waitFor(() -> app().getString(R.string.subs_unavailable).equals(message.getText().toString()), 10000));
        assertFalse(list.getView().findViewById(R.id.btSubscribe).isEnabled());

        list.getView().findViewById(R.id.subsPlans).performClick();
        details.getSupportFragmentManager().executePendingTransactions();
        Fragment plans = details.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(plans instanceof WebviewFragment);
        assertEquals(url("plans"), shadowOf((WebView) plans.getView().findViewById(R.id.webView)).getLastLoadedUrl());
        // Going back must return to the SubscribeFragment, so the plans fragment has to be on the
        // back stack above the list.
        details.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SubscribeFragment);
    }
}
