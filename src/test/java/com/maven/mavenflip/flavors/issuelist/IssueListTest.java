/*
 * Drives the issue-list home through Robolectric against a backend that is started once for the
 * class. Each test reaches IssueListActivity, either by following the splash screen or by building
 * the activity directly. It then uses a tab or the drawer and checks the intent that the screen
 * starts. The static helpers share one pattern: find a RecyclerView by id, poll with waitFor until
 * its adapter holds the rows wanted, scroll a position into view so that its view holder exists,
 * and read the next started intent from the activity's shadow. Every asserted title, count and
 * category comes from the data the backend serves.
 */
package com.maven.mavenflip.flavors.issuelist;

import static com.maven.mavenflip.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Videoteca;
import com.maven.mavenflip.view.activity.IssueDetailActivity;
import com.maven.mavenflip.view.activity.MyDownloadsActivity;
import com.maven.mavenflip.view.activity.SplashActivity;
import com.maven.mavenflip.view.activity.VideoActivity;
import com.maven.mavenflip.view.activity.ViewActivity;
import com.maven.mavenflip.view.activity.issueList.IssueListActivity;
import com.maven.mavenflip.view.activity.issueList.Panel360WebViewActivity;
import com.maven.mavenflip.view.adapter.IssueListVideoAdapter;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The issue-list home (IssueListActivity) with its editions, video and 360 tabs and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class IssueListTest {

    /**
     * Runs once before any test in the class, because every test reads editions, videos or logins
     * from this backend.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /**
     * Builds and sets up the splash screen, then lets AppTestSupport.follow walk through the
     * activities it starts, within 5000 ms. The cast below is safe only because the assertion
     * first checks that the screen reached is IssueListActivity.
     */
    static IssueListActivity home() throws Exception {
        Activity home = AppTestSupport.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 5000);
        assertEquals(IssueListActivity.class, home.getClass());
        return (IssueListActivity) home;
    }

    /** The list's rows once it holds at least min of them. */
    static List<Videoteca> rows(Activity a, int listId, int min) {
        RecyclerView list = a.findViewById(listId);
        // Polls for up to 20 seconds because the adapter is attached and filled asynchronously.
        // With min 16 and only 15 rows loaded, the wait keeps polling until the next page arrives.
        // The adapter must be an IssueListVideoAdapter, or the cast below throws.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= min, 20000));
        return ((IssueListVideoAdapter) list.getAdapter()).getListVideo();
    }

    static View row(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        // A RecyclerView binds only the rows near its visible window, so the position is scrolled
        // to first. The wait then gives layout time to create the holder that the return statement
        // reads.
        list.scrollToPosition(position);
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static Intent started(Activity a, Class<?> cls) {
        // Removes the next started intent from the shadow's queue, so each call consumes one
        // intent. If nothing was started, next is null and getComponent throws, which fails the
        // test.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void editionsTabOpensAnEditionThatIsDownloadedAndRead() throws Exception {
        IssueListActivity home = home();
        // Reads the repository the app itself fills, so the expected order and count come from the
        // database rather than from fixed values.
        Repository db = ((MavenFlipApp) home.getApplication()).getDatasourceReadonly();
        List<Issue> issues = db.getAllIssue();
        // Finds where edition 2001 sits in the database order; get() throws if there is no such
        // edition. The title check below confirms that the grid shows issues in this same order.
        int pos = issues.indexOf(issues.stream().filter(i -> i.getEd().equals("2001")).findFirst().get());
        RecyclerView grid = home.findViewById(R.id.recycler_issue_list);
        // Waits until the grid holds every issue in the database, so the position found above
        // exists in the adapter.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == issues.size(), 10000));
        View cell = row(home, R.id.recycler_issue_list, pos);
        assertEquals(issues.get(pos).getTitulo(), ((TextView) cell.findViewById(R.id.txtIssueListHome)).getText().toString());
        // Clicking the cover image must start IssueDetailActivity with the issue's database id
        // under id_issue.
        cell.findViewById(R.id.imgIssueListHome).performClick();

        Intent detail = started(home, IssueDetailActivity.class);
        // getIntExtra returns the default 0 when the extra is missing, so a missing id fails the
        // comparison that follows.
        int id = detail.getIntExtra("id_issue", 0);
        assertEquals(issues.get(pos).getDbId(), id);
        Activity details = Robolectric.buildActivity(IssueDetailActivity.class, detail).setup().get();
        // The first click on the detail screen's button starts the download. The second click,
        // made once the stored status reaches the value waited for, opens the reader.
        details.findViewById(R.id.button).performClick();
        // Polls the database for up to 90 seconds, because the download runs in the background and
        // only its stored status shows progress.
        assertTrue(waitFor(() -> db.getIssue(id).getDownloadStatus() == 30, 90000));
        details.findViewById(R.id.button).performClick();
        Intent reader = started(details, ViewActivity.class);
        assertEquals(id, reader.getIntExtra("id_issue", 0));
        // Building the reader checks only that it starts for this issue without throwing.
        Robolectric.buildActivity(ViewActivity.class, reader).setup();
    }

    /** The video tab: all categories, paged as the list scrolls to its end; a category's videos; a video opens. */
    @Test
    public void videoTabPagesFiltersByCategoryAndOpensAVideo() throws Exception {
        // After reaching the home screen, the pager is moved to its second page, the video tab.
        IssueListActivity home = home();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(1);
        Spinner categories = home.findViewById(R.id.dropdown_issue_category_list_video);
        assertTrue(waitFor(() -> categories.getAdapter() != null, 20000));
        // The first load holds 15 videos; a 16th appears only after the list has been scrolled to
        // its last row.
        assertEquals(15, rows(home, R.id.recycler_issue_list_video, 15).size());

        // Scrolling to position 14, the last of the 15 rows, makes the list ask for its next page.
        row(home, R.id.recycler_issue_list_video, 14);
        List<Videoteca> all = rows(home, R.id.recycler_issue_list_video, 16);
        assertEquals(16, all.size());
        // Sixteen distinct titles show that the new page added a new video rather than repeating
        // one already listed.
        assertEquals(16, all.stream().map(Videoteca::getTitle).distinct().count());
        assertEquals("Candidatos falam de transporte", all.get(0).getTitle());

        assertEquals("Todas as categorias", categories.getSelectedItem());
        // Selecting the second spinner entry filters the list to that category. The adapter's
        // count dropping to 2 shows that the filtered answer has arrived.
        categories.setSelection(1);
        assertEquals("Entrevistas", categories.getSelectedItem());
        RecyclerView list = home.findViewById(R.id.recycler_issue_list_video);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2, 20000));
        List<Videoteca> interviews = ((IssueListVideoAdapter) list.getAdapter()).getListVideo();
        assertEquals(List.of("Entrevistas", "Entrevistas"), interviews.stream().map(Videoteca::getCategory).collect(Collectors.toList()));

        // Clicking the first filtered video starts VideoActivity with the video's uri under href
        // and the id from the backend's data under video_id.
        row(home, R.id.recycler_issue_list_video, 0).findViewById(R.id.imgIssueListVideo).performClick();
        Intent video = started(home, VideoActivity.class);
        assertEquals(interviews.get(0).getUri(), video.getStringExtra("href"));
        assertEquals("vid2", video.getStringExtra("video_id"));
        Robolectric.buildActivity(VideoActivity.class, video).setup();
    }

    /** The 360 tab lists the 360 videos, also after the activity is recreated, and opens one's page. */
    @Test
    public void tab360OpensThePanelOfAVideo() throws Exception {
        // Builds IssueListActivity directly from its controller so that recreate() can be called
        // below; the pager is then moved to its third page, the 360 tab.
        ActivityController<IssueListActivity> controller = Robolectric.buildActivity(IssueListActivity.class, new Intent()).setup();
        ((ViewPager) controller.get().findViewById(R.id.view_pager)).setCurrentItem(2);
        // recreate() destroys the activity and builds a new one. The assertions check that the new
        // instance restores the pager's page and loads the 360 list again.
        IssueListActivity home = controller.recreate().get();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        List<Videoteca> panels = rows(home, R.id.recycler_issue_list_video_360, 2);
        assertEquals(List.of("Mirante da serra em 360°", "Praça da matriz em 360°"), panels.stream().map(Videoteca::getTitle).collect(Collectors.toList()));

        row(home, R.id.recycler_issue_list_video_360, 0).findViewById(R.id.imgIssueListVideo).performClick();
        Intent panel = started(home, Panel360WebViewActivity.class);
        // The url extra and the web view's last loaded url must both be the same page on the local
        // backend.
        assertEquals("http://127.0.0.1:8089/v360/6", panel.getStringExtra("url"));
        Activity web = Robolectric.buildActivity(Panel360WebViewActivity.class, panel).setup().get();
        assertEquals("http://127.0.0.1:8089/v360/6", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** The drawer: downloads and favourites; login and logout, and the header and items that follow them. */
    @Test
    public void drawerOpensDownloadsAndFavouritesAndFollowsTheLogin() throws Exception {
        IssueListActivity home = home();
        // The drawer's menu items and its header text are checked before and after each login
        // change.
        NavigationView nav = home.findViewById(R.id.navigation_issue_list);
        Menu menu = nav.getMenu();
        TextView user = nav.getHeaderView(0).findViewById(R.id.txtUserLogged);
        // While logged out, the header shows the placeholder text, and only the login item is
        // visible.
        assertEquals("Sem usuário", user.getText().toString());
        assertTrue(menu.findItem(R.id.nav_issue_list_login).isVisible());
        assertFalse(menu.findItem(R.id.nav_issue_list_logoff).isVisible());

        // performIdentifierAction runs the item's handler as a tap would. Downloads and favourites
        // both start MyDownloadsActivity; which layout is visible tells them apart.
        menu.performIdentifierAction(R.id.nav_issue_list_downloads, 0);
        Activity downloads = Robolectric.buildActivity(MyDownloadsActivity.class, started(home, MyDownloadsActivity.class)).setup().get();
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.gridDownloads).getVisibility());
        menu.performIdentifierAction(R.id.nav_issue_list_favorite, 0);
        Activity favourites = Robolectric.buildActivity(MyDownloadsActivity.class, started(home, MyDownloadsActivity.class)).setup().get();
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.favoritesLayout).getVisibility());

        menu.performIdentifierAction(R.id.nav_issue_list_login, 0);
        // The login dialog fragment is added through a pending transaction, which must run before
        // findFragmentByTag can find it.
        home.getFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogFragment) home.getFragmentManager().findFragmentByTag("login")).getDialog();
        ((EditText) dialog.findViewById(R.id.editLogin)).setText("leitor");
        ((EditText) dialog.findViewById(R.id.editPassword)).setText("leitor123");
        dialog.findViewById(R.id.login).performClick();
        // Once the backend answers, the header shows the login name and the e-mail on two lines,
        // and the login and logout items swap visibility.
        assertTrue(waitFor(() -> user.getText().toString().equals("leitor\nana@leitor.example"), 20000));
        assertFalse(menu.findItem(R.id.nav_issue_list_login).isVisible());
        assertTrue(menu.findItem(R.id.nav_issue_list_logoff).isVisible());

        // Logging out restores the placeholder text and the login item.
        menu.performIdentifierAction(R.id.nav_issue_list_logoff, 0);
        assertTrue(waitFor(() -> user.getText().toString().equals("Sem usuário"), 20000));
        assertTrue(menu.findItem(R.id.nav_issue_list_login).isVisible());

        // a login that left the menu as it was (as other screens do) shows once the menu icon opens the drawer
        home.Login(true, "visitante", "visitante123", "bruno@visitante.example", null, true);
        // Calling Login directly changes the app's login state but leaves the header on the
        // placeholder.
        assertEquals("Sem usuário", user.getText().toString());
        // Clicking the home icon opens the drawer, and opening it rebuilds the header and the
        // items from the current login.
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertEquals("visitante\nbruno@visitante.example", user.getText().toString());
        assertTrue(menu.findItem(R.id.nav_issue_list_logoff).isVisible());
    }
}
