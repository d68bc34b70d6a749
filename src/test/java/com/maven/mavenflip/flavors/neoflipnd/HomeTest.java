/*
 * Robolectric test of the ND flavour's home screen, run as one sequence whose steps build on each
 * other. The cover edition is favourited and downloaded first, so the favourites and downloads
 * tabs reached later from the drawer each hold that one edition. It also checks the share text,
 * the expanded see-more grid, the login asked for by a paid edition, and which drawer items show
 * signed out and signed in. The repository from getDatasourceReadonly is read to check what the
 * screen stored.
 */
package com.maven.mavenflip.flavors.neoflipnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDLoginCpfActivity;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDMainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home's cover and "see more", the right drawer by login state, the favourites and downloads tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Returns the editions pager's current page, or -1 while the pager is not in the layout, so
     * waitFor conditions stay false instead of throwing.
     */
    static int tab(NeoFlipNDMainActivity main) {
        ViewPager tabs = main.findViewById(R.id.viewpagerEditions);
        return tabs == null ? -1 : tabs.getCurrentItem();
    }

    /**
     * Returns the item count of the list with this id, or -1 while the list or its adapter is
     * missing, for the same reason.
     */
    static int count(NeoFlipNDMainActivity main, int listId) {
        RecyclerView list = main.findViewById(listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    @Test
    public void coverDrawerFavouritesAndDownloadsFromTheStart() throws Exception {
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        Repository db = app.getDatasourceReadonly();
        ActivityController<NeoFlipNDMainActivity> c = ND.start();
        NeoFlipNDMainActivity main = c.get();

        // the cover is the last edition that isn't special: VIAGEM 1004, free, three days before the day the backend
        // started (not the test's today, which São Paulo's midnight may have turned since)
        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date(db.getIssueByEd("1004").getData()));
        // The expected date is edition 1004's stored date formatted as dd/MM/yyyy, taken from the
        // repository rather than from the clock.
        assertTrue(((TextView) main.findViewById(R.id.txtDate)).getText().toString().contains(date));
        main.findViewById(R.id.imgCoverFavorite).performClick();
        // The favourite is checked in the repository by book name and edition number.
        assertTrue(db.isFavorite("VIAGEM", "1004"));
        main.findViewById(R.id.imgCoverShare).performClick();
        // Share starts a chooser; the share intent itself is the chooser's EXTRA_INTENT, whose
        // text carries the reading link for edition 1004.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Confira: http://127.0.0.1:8089/read?ed=1004", share.getStringExtra(Intent.EXTRA_TEXT));

        TextView seeAll = main.findViewById(R.id.lblSeeAll);
        seeAll.performClick();
        // The click swaps the label to its see-less text and switches the editions list to a grid.
        assertEquals("Ver Menos", seeAll.getText().toString());
        assertTrue(((RecyclerView) main.findViewById(R.id.recyclerBooksEdition)).getLayoutManager() instanceof GridLayoutManager);

        // a paid edition asks for login; the free cover downloads signed out
        ND.row(main.findViewById(R.id.recyclerLastEditions), 0).findViewById(R.id.imgCover).performClick();
        // The cover click only starts the CPF login; the test reads the started intent's class
        // without building the activity.
        assertEquals(NeoFlipNDLoginCpfActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.imgCoverDownload).performClick();
        // The download counts as done once the repository reports status 100 and the download icon
        // shows again; it gets the longest limit, 30000.
        assertTrue(AppTestSupport.waitFor(() -> db.getIssueByEd("1004").getDownloadStatus() == 100
                && main.findViewById(R.id.imgCoverDownload).getVisibility() == View.VISIBLE, 30000));

        // the drawer: login and buy while signed out, the club and logout once signed in
        main.findViewById(R.id.nav_more).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawerRight);
        // isDrawerOpen turns true only once the slide has finished, so each poll steps the
        // animation on before asking.
        assertTrue(AppTestSupport.waitFor(() -> {
            drawer.computeScroll(); // as each frame drawn moves the drawer in
            return drawer.isDrawerOpen(GravityCompat.END);
        }, 5000));
        NavigationView nav = main.findViewById(R.id.navigationView);
        assertTrue(nav.getMenu().findItem(R.id.action_buy).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.action_card_club).isVisible());
        // The same menu object is checked before and after signing in, so the login has to change
        // its items in place.
        ND.login(c, "11122233344");
        assertTrue(app.isLogin);
        assertFalse(nav.getMenu().findItem(R.id.action_login).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.action_card_club).isVisible());

        // the drawer's favourites and downloads open the editions tabs
        ND.drawer(main, R.id.action_favorites);
        // Favourites is page 1 and downloads page 2 of the editions pager; each holds one edition,
        // 1004, favourited and downloaded above.
        assertTrue(AppTestSupport.waitFor(() -> tab(main) == 1 && count(main, R.id.recyclerEdition) == 1, 5000));
        ND.drawer(main, R.id.action_download);
        assertTrue(AppTestSupport.waitFor(() -> tab(main) == 2 && count(main, R.id.recyclerEditions) == 1, 5000));
        // The total must start with a nonzero digit and end in "B" or "KB", as in "3,5 KB", so an
        // empty download fails.
        assertTrue(((TextView) main.findViewById(R.id.txtTotalMB)).getText().toString().matches("[1-9][\\d.,]* K?B"));

        // Logoff signs out at once, brings the login item back and hides the logoff row.
        main.findViewById(R.id.layoutLogoff).performClick();
        assertFalse(app.isLogin);
        assertTrue(nav.getMenu().findItem(R.id.action_login).isVisible());
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.layoutLogoff).getVisibility());
    }
}
