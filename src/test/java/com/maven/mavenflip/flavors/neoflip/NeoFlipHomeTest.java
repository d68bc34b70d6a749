/*
 * Tests the neoflip home screen against the shared local backend: the latest-edition header, the
 * rows of special and latest editions, the block for another magazine, the index and the news.
 * Each test reaches NeoFlipMainActivity through NeoFlip.home(), then clicks views and checks the
 * intent started, the fragment shown under the tag Frag, or the state of the repository. Every
 * expected text and edition comes from the backend's data.
 */
package com.maven.mavenflip.flavors.neoflip;

import static com.maven.mavenflip.AppTestSupport.waitFor;
import static com.maven.mavenflip.flavors.neoflip.NeoFlip.db;
import static com.maven.mavenflip.flavors.neoflip.NeoFlip.eds;
import static com.maven.mavenflip.flavors.neoflip.NeoFlip.list;
import static com.maven.mavenflip.flavors.neoflip.NeoFlip.row;
import static com.maven.mavenflip.flavors.neoflip.NeoFlip.shown;
import static com.maven.mavenflip.flavors.neoflip.NeoFlip.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.util.DarkModeUtil;
import com.maven.mavenflip.view.activity.neoflip.NeoFlipLoginActivity;
import com.maven.mavenflip.view.activity.neoflip.NeoFlipMainActivity;
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersEditionActivity;
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersGlobalSearchActivity;
import com.maven.mavenflip.view.fragment.neoflip.NeoFlipHomeFragment;
import com.maven.mavenflip.view.fragment.neoflip.NeoFlipLibraryFragment;
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersListFavoriteDownloadFragment;
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersNewsDetailFragment;
import com.maven.noticias.model.News;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The neoflip home (NeoFlipHomeFragment in NeoFlipMainActivity). */
@RunWith(RobolectricTestRunner.class)
public class NeoFlipHomeTest {

    /**
     * Runs once before any test in the class; every test here reads editions, news or logins from
     * this backend.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /**
     * Resolves the view through the decor view, so ids inside fragments are found.
     */
    static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The latest edition, its index, the rows and the news; an edition opens once logged in, at the page of the index. */
    @Test
    public void homeShowsTheLatestEditionItsIndexRowsAndNewsAndOpensThemAfterLogin() throws Exception {
        NeoFlipMainActivity main = NeoFlip.home();
        assertEquals("Edição de terça-feira", text(main, R.id.txtLastEdition));
        assertEquals("Diário Demo", text(main, R.id.txtLastEditionTitleMagazine));
        assertEquals("Nº: 102", text(main, R.id.txtLastEditionTitleEditionNumber));
        assertEquals(List.of("2003"), eds(list(main, R.id.recyclerSpecialEditions, 1)));
        assertEquals(List.of("2001"), eds(list(main, R.id.recyclerLastEditions, 1)));
        ViewGroup layoutMain = main.findViewById(R.id.layoutMain);
        View block = null;
        // Picks the layout child tagged 1 as the block for another magazine. If several children
        // carry that tag, the last one wins. If none does, block stays null and the text lookup
        // below throws.
        for (int i = 0; i < layoutMain.getChildCount(); i++) if (Integer.valueOf(1).equals(layoutMain.getChildAt(i).getTag())) block = layoutMain.getChildAt(i);
        assertEquals("Viagem Demo", text(block, R.id.txtTitleLastedEditions));
        // This block lists the other magazine's editions in the adapter's order, which is not
        // sorted by number.
        assertEquals(List.of("1004", "1002", "1001", "1003"), eds(list(block, R.id.recyclerLastEditions, 1)));

        RecyclerView index = list(main, R.id.recyclerBook, 2);
        // The index must hold at least two entries; row 1 is also the entry whose cover is opened
        // later in the test.
        assertEquals("Esportes: campeão", text(row(index, 1), R.id.txtTitle));

        RecyclerView news = list(main, R.id.recyclerNews, 3);
        assertEquals(3, news.getAdapter().getItemCount());
        // Each news row carries its News object as the view's tag, so the test can compare it with
        // what the detail fragment receives.
        News first = (News) row(news, 0).getTag();
        row(news, 0).performClick();
        // The click replaces the fragment; shown() idles the looper so the detail fragment is
        // committed before it is read.
        NeoFlipHarpersNewsDetailFragment detail = (NeoFlipHarpersNewsDetailFragment) shown(main);
        assertEquals(first.getTitle(), ((News) detail.getArguments().getSerializable("news")).getTitle());
        // imgBack must bring the home fragment back under the same tag.
        main.findViewById(R.id.imgBack).performClick();
        assertTrue(shown(main) instanceof NeoFlipHomeFragment);

        // While logged out, opening the latest edition starts the login screen, with the edition
        // under ed, instead of the reader.
        main.findViewById(R.id.btnOpen).performClick();
        Intent login = started(main, NeoFlipLoginActivity.class);
        assertEquals("2002", login.getStringExtra("ed"));
        NeoFlipLoginActivity form = Robolectric.buildActivity(NeoFlipLoginActivity.class, login).setup().get();
        // A successful login finishes the form and starts the reader for the same edition that the
        // login screen was given.
        NeoFlip.login(form, "ana@leitor.example", "leitor123");
        assertTrue(form.isFinishing());
        Intent reader = started(form, NeoFlipHarpersEditionActivity.class);
        assertEquals("2002", reader.getStringExtra("ed"));
        Robolectric.buildActivity(NeoFlipHarpersEditionActivity.class, reader).setup();

        // Once logged in, an index entry's cover opens the reader directly, passing that entry's
        // page under pageId.
        row(list(main, R.id.recyclerBook, 2), 1).findViewById(R.id.imgCover).performClick();
        reader = started(main, NeoFlipHarpersEditionActivity.class);
        assertEquals("2002", reader.getStringExtra("ed"));
        assertEquals(20022, reader.getIntExtra("pageId", 0));

        // See more does not open a new screen; it switches the bottom bar to the library tab.
        main.findViewById(R.id.txtSeeMoreSpecialEditions).performClick();
        assertEquals(R.id.nav_library, ((BottomNavigationView) main.findViewById(R.id.bottomBar)).getSelectedItemId());
        assertTrue(shown(main) instanceof NeoFlipLibraryFragment);
    }

    /** The latest edition's options: favourite on and off, share its link, download with progress, then delete. */
    @Test
    public void latestEditionIsFavouritedSharedDownloadedAndDeleted() throws Exception {
        NeoFlipMainActivity main = NeoFlip.home();
        Repository db = db(main);
        // The options button must reveal the options layout before the favourite, share and
        // download buttons are used.
        main.findViewById(R.id.imgOptions).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutOptions).getVisibility());
        main.findViewById(R.id.imgFavorite).performClick();
        // Favourite toggles in the repository: the second click removes what the first one added
        // for the same magazine code and edition.
        assertTrue(db.isFavorite("DIARIO", "2002"));
        main.findViewById(R.id.imgFavorite).performClick();
        assertFalse(db.isFavorite("DIARIO", "2002"));

        main.findViewById(R.id.imgShare).performClick();
        // Sharing goes through a chooser. The intent inside it carries a fixed prefix followed by
        // the issue's share link, which points at the local backend.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Confira: " + db.getIssueByEd("2002").getLinkshare(), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://127.0.0.1:8089/read?ed=2002", db.getIssueByEd("2002").getLinkshare());

        main.findViewById(R.id.imgOptions).performClick();
        // Download shows the progress layout. The test then waits on the stored status, checks
        // that the indicator moved, and checks that the download button came back while the layout
        // hid.
        main.findViewById(R.id.imgDownload).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutDownload).getVisibility());
        CircularProgressIndicator progress = main.findViewById(R.id.progress);
        assertTrue(waitFor(() -> db.getIssueByEd("2002").getDownloadStatus() == 100, 90000));
        assertTrue(progress.getProgress() > 0);
        assertTrue(waitFor(() -> main.findViewById(R.id.imgDownload).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, main.findViewById(R.id.layoutDownload).getVisibility());

        // With the edition downloaded, the same button asks before deleting it. Its positive
        // button confirms, and the stored status then drops below the downloaded value.
        main.findViewById(R.id.imgDownload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> db.getIssueByEd("2002").getDownloadStatus() < 100, 10000));
    }

    /** The bottom bar's editions tab, the search and the dark mode of the top bar. */
    @Test
    public void barsOpenTheEditionsTabTheSearchAndTheDarkMode() throws Exception {
        NeoFlipMainActivity main = NeoFlip.home();
        ((BottomNavigationView) main.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.nav_editions);
        assertTrue(shown(main) instanceof NeoFlipHarpersListFavoriteDownloadFragment);

        main.findViewById(R.id.imgSearch).performClick();
        // The search icon must start the global search activity, which is then built to check that
        // it starts.
        Robolectric.buildActivity(NeoFlipHarpersGlobalSearchActivity.class, started(main, NeoFlipHarpersGlobalSearchActivity.class)).setup();

        // Dark mode starts off. The toggle turns it on and repaints the top bar with the dark
        // toolbar colour; the cast below needs that background to be a ColorDrawable.
        assertFalse(DarkModeUtil.Companion.isDarkMode(main));
        main.findViewById(R.id.imgDarkMode).performClick();
        assertTrue(DarkModeUtil.Companion.isDarkMode(main));
        assertEquals(ContextCompat.getColor(main, R.color.neoFlipBackColorDarkToolbar),
                ((ColorDrawable) main.findViewById(R.id.layoutTopBar).getBackground()).getColor());
    }
}
