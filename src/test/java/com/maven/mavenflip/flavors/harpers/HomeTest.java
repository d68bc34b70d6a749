/*
 * Robolectric tests of the harpers main screen: what its home shows and what its drawer entries
 * do. The home test reads the cover card's texts and the last-editions list and opens an edition
 * from it. It then uses the cover card's favourite, share, download and open actions, checking
 * each result in the read-only Repository. The drawer test waits for the menu to fill, then picks
 * news menus, publications, subscribe and login, and finally turns on dark mode. As in the other
 * harpers tests, the backend is started once for the class and the static EventBus is cleared
 * after every test.
 */
package com.maven.mavenflip.flavors.harpers;

import static com.maven.mavenflip.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.util.DarkModeUtil;
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersEditionActivity;
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersMainActivity;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDChoosePlanActivity;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDLoginCpfActivity;
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersHorizontalAdapter;
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersListEditionFragment;
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersListNewsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The harpers main screen, its home (cover card, last editions, publication rows, top news) and drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Started once for the class; the editions, news and drawer entries that the tests assert all
     * come from it.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /**
     * Clears the static EventBus after each test, because every test builds a new app from the
     * splash screen.
     */
    @After
    public void dropEventBus() {
        Harpers.dropEventBus();
    }

    @Test
    public void homeShowsTheNewestEditionItsCardRowsAndNews() throws Exception {
        NeoFlipHarpersMainActivity main = Harpers.main();
        // The read-only datasource is used to check what the card actions stored: the favourite
        // flag and the download status.
        Repository db = Harpers.db(main);
        // The cover card's actions below all act on VIAGEM 1004, and its title and publication
        // name are checked here.
        assertEquals("Lançamento: rotas de bicicleta", ((TextView) main.findViewById(R.id.txtLastEdition)).getText().toString());
        assertEquals("Viagem Demo", ((TextView) main.findViewById(R.id.txtLastEditionTitleMagazine)).getText().toString());

        // last editions of every publication, each opened with its own publication
        RecyclerView last = Harpers.list(main.findViewById(R.id.recyclerLastEditions), 6);
        // The list waits until at least 6 issues are present, and the codes are read from the
        // adapter in display order.
        List<Issue> issues = ((NeoFlipHarpersHorizontalAdapter) last.getAdapter()).getLstIssue();
        // The order mixes both publications: 2002, 2001, 1002, 1001, 2003, 1003. Edition 1004, the
        // cover's edition, is not among them.
        assertEquals(List.of("2002", "2001", "1002", "1001", "2003", "1003"), issues.stream().map(Issue::getEd).collect(Collectors.toList()));
        // Position 2 holds edition 1002, so the reader intent carries cd VIAGEM and ed 1002, which
        // is what its own publication means in the comment above.
        Harpers.row(last, 2).findViewById(R.id.imgCover).performClick();
        Intent open = Harpers.started(main, NeoFlipHarpersEditionActivity.class);
        assertEquals("VIAGEM", open.getStringExtra("cd"));
        assertEquals("1002", open.getStringExtra("ed"));
        assertEquals("Diário Demo", ((TextView) main.findViewById(R.id.txtTitleLastedEditions)).getText().toString()); // the cover's publication has no row
        // The list waits for at least 3 news rows, then asserts exactly 3.
        assertEquals(3, Harpers.list(main.findViewById(R.id.recyclerNews), 3).getAdapter().getItemCount());

        // the cover card: favourite, share, download with its progress, open
        main.findViewById(R.id.imgOptions).performClick();
        // The favourite is checked in the database straight after the tap, with no wait.
        main.findViewById(R.id.imgFavorite).performClick();
        assertTrue(db.isFavorite("VIAGEM", "1004"));
        main.findViewById(R.id.imgShare).performClick();
        // The text shared through the chooser must end with the edition's stored share link.
        assertTrue(Harpers.shared(main).endsWith(db.getIssueByEd("1004").getLinkshare()));
        // Options is tapped again before download, just as it was before favourite.
        main.findViewById(R.id.imgOptions).performClick();
        main.findViewById(R.id.imgDownload).performClick();
        // The progress layout is visible at once. Completion is then judged by the stored status
        // reaching 100 within 60 s, and after that the layout must be gone within 5 s.
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.layoutDownload).getVisibility());
        assertTrue(waitFor(() -> db.getIssueByEd("1004").getDownloadStatus() == 100, 60000));
        assertTrue(waitFor(() -> main.findViewById(R.id.layoutDownload).getVisibility() == android.view.View.GONE, 5000));
        // Once the download has finished, open starts the reader for the same cover edition,
        // VIAGEM 1004.
        main.findViewById(R.id.btnOpen).performClick();
        open = Harpers.started(main, NeoFlipHarpersEditionActivity.class);
        assertEquals("VIAGEM", open.getStringExtra("cd"));
        assertEquals("1004", open.getStringExtra("ed"));
    }

    @Test
    public void drawerOpensNewsMenusPublicationsBuyLoginAndDarkMode() throws Exception {
        NeoFlipHarpersMainActivity main = Harpers.main();
        NavigationView nav = main.findViewById(R.id.navigationView);
        // The test waits for more than 8 entries before reading titles, so the news menus and
        // publications asserted next are present.
        assertTrue(waitFor(() -> nav.getMenu().size() > 8, 20000));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < nav.getMenu().size(); i++) {
            titles.add(String.valueOf(nav.getMenu().getItem(i).getTitle()));
        }
        // The message is the list of titles actually found, so a failure shows what the drawer
        // held.
        assertTrue(titles.toString(), titles.containsAll(List.of("Política", "Economia", "Esportes", "Diário Demo", "Viagem Demo")));

        // Harpers.drawer performs the menu action and pauses 300 ms, after which the fragment
        // tagged "Frag" is checked: a news menu shows the news list, and a publication shows the
        // edition list with its code in argument "cd".
        Harpers.drawer(main, "Economia");
        assertTrue(Harpers.shown(main) instanceof NeoFlipHarpersListNewsFragment);
        Harpers.drawer(main, "Viagem Demo");
        assertTrue(Harpers.shown(main) instanceof NeoFlipHarpersListEditionFragment);
        assertEquals("VIAGEM", Harpers.shown(main).requireArguments().getString("cd"));

        // Subscribe and login each start their own activity. Building each one with Harpers.open
        // checks that it starts from the intent it was given.
        Harpers.drawer(main, main.getString(R.string.harpers_subscribe));
        Harpers.open(Harpers.started(main, NeoFlipNDChoosePlanActivity.class));
        Harpers.drawer(main, main.getString(R.string.login));
        Harpers.open(Harpers.started(main, NeoFlipNDLoginCpfActivity.class));

        // Dark mode must be on, and the toolbar background must be exactly the dark toolbar
        // colour.
        main.findViewById(R.id.imgDarkMode).performClick();
        assertTrue(DarkModeUtil.Companion.isDarkMode(main));
        assertEquals(ContextCompat.getColor(main, R.color.neoFlipBackColorDarkToolbar),
                ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
    }
}
