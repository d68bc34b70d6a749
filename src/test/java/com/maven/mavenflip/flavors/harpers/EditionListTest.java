/*
 * Exercises the Harpers flavour's main activity. It covers a publication's edition list picked
 * from the navigation drawer, the list of all editions, and the favourites and downloads screen
 * with its space total and filter buttons. Each test gets the main activity and its Repository
 * through the Harpers helpers and waits for a list to reach a row count. It then acts on a row's
 * option views and checks the database or the NeoFlipHarpersEditionActivity intent that was
 * started. Harpers.dropEventBus runs after each test.
 */
package com.maven.mavenflip.flavors.harpers;

import static com.maven.mavenflip.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersEditionActivity;
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersMainActivity;
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersListEditionAdapter;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A publication's editions, and the favourites and downloads with the space the downloads take. */
@RunWith(RobolectricTestRunner.class)
public class EditionListTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void dropEventBus() {
        Harpers.dropEventBus();
    }

    /**
     * Looks the id up in the view of the fragment that Harpers.shown reports. requireView throws
     * if that fragment has no view yet.
     */
    static View view(NeoFlipHarpersMainActivity main, int id) {
        return Harpers.shown(main).requireView().findViewById(id);
    }

    @Test
    public void publicationEditionsAreFavouritedDownloadedAndOpened() throws Exception {
        NeoFlipHarpersMainActivity main = Harpers.main();
        Repository db = Harpers.db(main);
        // Waits until the drawer menu holds more than 8 items before a publication is picked from
        // it.
        assertTrue(waitFor(() -> ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().size() > 8, 20000));
        Harpers.drawer(main, "Viagem Demo");
        assertEquals("Viagem Demo", ((TextView) view(main, R.id.txtTitle)).getText().toString());
        // Waits for 4 rows. The adapter orders them 1004, 1002, 1001, 1003, not by ascending
        // edition.
        RecyclerView list = Harpers.list(view(main, R.id.recyclerEditions), 4);
        List<Issue> issues = ((NeoFlipHarpersListEditionAdapter) list.getAdapter()).getLstIssue();
        assertEquals(List.of("1004", "1002", "1001", "1003"), issues.stream().map(Issue::getEd).collect(Collectors.toList()));

        View row = Harpers.row(list, 2);
        // The options view is clicked first, and the favourite and download views are used only
        // after it.
        row.findViewById(R.id.imgOptions).performClick();
        row.findViewById(R.id.imgFavorite).performClick();
        assertTrue(db.isFavorite("VIAGEM", "1001"));
        row.findViewById(R.id.imgDownload).performClick();
        // The row being downloaded shows its progress layout at once.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layoutDownload).getVisibility());
        // another edition waits for it: its row starts no progress
        View other = Harpers.row(list, 3);
        other.findViewById(R.id.imgOptions).performClick();
        other.findViewById(R.id.imgDownload).performClick();
        assertEquals(View.GONE, other.findViewById(R.id.layoutDownload).getVisibility());
        // Waits up to 60 seconds for 1001 to reach status 100.
        assertTrue(waitFor(() -> db.getIssueByEd("1001").getDownloadStatus() == 100, 60000));

        // Row 0 is edition 1004, following the order asserted above.
        Harpers.row(list, 0).findViewById(R.id.imgCover).performClick();
        Intent open = Harpers.started(main, NeoFlipHarpersEditionActivity.class);
        assertEquals("VIAGEM", open.getStringExtra("cd"));
        assertEquals("1004", open.getStringExtra("ed"));
    }

    @Test
    public void theListOfAllEditionsKeepsEachEditionWithItsPublication() throws Exception {
        NeoFlipHarpersMainActivity main = Harpers.main();
        main.findViewById(R.id.txtSeeMore).performClick();
        // The all-editions list is recognised by an empty cd argument on the fragment shown.
        // Waiting for both the view and the arguments avoids reading the previous fragment.
        assertTrue(waitFor(() -> Harpers.shown(main).getView() != null && Harpers.shown(main).getArguments() != null
                && "".equals(Harpers.shown(main).getArguments().getString("cd")), 5000));
        // Waits for 7 rows across both publications.
        RecyclerView list = Harpers.list(view(main, R.id.recyclerEditions), 7);
        List<String> eds = ((NeoFlipHarpersListEditionAdapter) list.getAdapter()).getLstIssue().stream().map(Issue::getEd).collect(Collectors.toList());
        // The row is found by edition, because the combined order is not asserted.
        View row = Harpers.row(list, eds.indexOf("2001"));
        row.findViewById(R.id.imgOptions).performClick();
        row.findViewById(R.id.imgFavorite).performClick();
        assertTrue(Harpers.db(main).isFavorite("DIARIO", "2001"));
        row.findViewById(R.id.imgCover).performClick();
        // The opened edition carries its own publication's code, DIARIO.
        assertEquals("DIARIO", Harpers.started(main, NeoFlipHarpersEditionActivity.class).getStringExtra("cd"));
    }

    @Test
    public void favouritesAndDownloadsShowTheirSpaceOpenAFavouritePageAndRemoveADownload() throws Exception {
        NeoFlipHarpersMainActivity main = Harpers.main();
        MavenFlipApp app = (MavenFlipApp) main.getApplication();
        Repository db = app.getDatasourceReadonly();
        Issue issue = db.getIssueByEd("2001");
        app.getDownloaderController().addIssueForDownload(issue.getDbId());
        assertTrue(waitFor(() -> db.getIssueByEd("2001").getDownloadStatus() == 100, 60000));
        // The favourites are inserted straight into the database: 2002 with page -1 and 2001 with
        // page 20012. Both reuse the downloaded issue's cover and date.
        db.insertFavorite("DIARIO", "2002", -1, issue.getCapaedicao(), issue.getData(), "Edição de terça-feira");
        db.insertFavorite("DIARIO", "2001", 20012, issue.getCapaedicao(), issue.getData(), "Edição de segunda-feira");

        Harpers.drawer(main, main.getString(R.string.harpers_favorites_downloads));
        // Two favourites and one download, since only 2001 was downloaded.
        RecyclerView favourites = Harpers.list(view(main, R.id.recyclerFavorite), 2);
        RecyclerView downloads = Harpers.list(view(main, R.id.recyclerDownload), 1);
        assertEquals(2, favourites.getAdapter().getItemCount());
        assertEquals(1, downloads.getAdapter().getItemCount());
        // The space total is only checked to differ from 0 B.
        assertNotEquals("0 B", ((TextView) view(main, R.id.txtTotalMB)).getText().toString());
        // Each filter button hides the other list, and All shows both again.
        view(main, R.id.btnFavorites).performClick();
        assertFalse(downloads.isShown());
        view(main, R.id.btnDownloads).performClick();
        assertFalse(favourites.isShown());
        view(main, R.id.btnAll).performClick();
        assertTrue(favourites.isShown() && downloads.isShown());

        // Row 1 is the 2001 favourite, and its page 20012 is passed on as pageId.
        Harpers.row(favourites, 1).findViewById(R.id.imgCover).performClick();
        Intent open = Harpers.started(main, NeoFlipHarpersEditionActivity.class);
        assertEquals("2001", open.getStringExtra("ed"));
        assertEquals(20012, open.getIntExtra("pageId", 0));

        View row = Harpers.row(downloads, 0);
        row.findViewById(R.id.imgOptions).performClick();
        row.findViewById(R.id.imgDownload).performClick();
        // Removing a download needs the confirmation, and only after it does the status return to
        // 0.
        Harpers.confirm();
        assertTrue(waitFor(() -> db.getIssueByEd("2001").getDownloadStatus() == 0, 5000));
        // With no downloads left, the not-found text is visible.
        assertEquals(View.VISIBLE, view(main, R.id.txtDownloadNotFound).getVisibility());
    }
}
