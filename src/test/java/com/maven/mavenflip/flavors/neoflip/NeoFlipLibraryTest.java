/*
 * Tests the neoflip library tab: the covers, the events, a free search that pages and reorders its
 * results, and the advanced search form. library() reaches the home through NeoFlip.home() and
 * switches the bottom bar to the library. results() waits for the results title to read a given
 * text, then waits for the results grid to fill, and returns its editions in order. Every expected
 * value comes from the shared backend's data.
 */
package com.maven.mavenflip.flavors.neoflip;

import static com.maven.mavenflip.AppTestSupport.waitFor;
import static com.maven.mavenflip.flavors.neoflip.NeoFlip.eds;
import static com.maven.mavenflip.flavors.neoflip.NeoFlip.list;
import static com.maven.mavenflip.flavors.neoflip.NeoFlip.row;
import static com.maven.mavenflip.flavors.neoflip.NeoFlip.shown;
import static com.maven.mavenflip.flavors.neoflip.NeoFlip.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.view.activity.neoflip.NeoFlipLoginActivity;
import com.maven.mavenflip.view.activity.neoflip.NeoFlipMainActivity;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDEditionActivity;
import com.maven.mavenflip.view.fragment.neoflip.NeoFlipLibraryAdvancedSearchFragment;
import com.maven.mavenflip.view.fragment.neoflip.NeoFlipLibraryFragment;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library (NeoFlipLibraryFragment, LibraryViewModel) and its advanced search. */
@RunWith(RobolectricTestRunner.class)
public class NeoFlipLibraryTest {

    /**
     * Runs once before any test in the class, because the library, the searches and the logins all
     * call this backend.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /**
     * Moves the bottom bar to the library tab and checks that the shown fragment is
     * NeoFlipLibraryFragment before returning.
     */
    static NeoFlipMainActivity library() throws Exception {
        NeoFlipMainActivity main = NeoFlip.home();
        ((BottomNavigationView) main.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.nav_library);
        assertTrue(shown(main) instanceof NeoFlipLibraryFragment);
        return main;
    }

    /** The results' editions once the results' title reads title. */
    static List<String> results(NeoFlipMainActivity main, String title, int min) {
        TextView resultTitle = main.findViewById(R.id.txtResultTitle);
        // Waiting on the title first means the grid that is read holds the answer to this query,
        // not to an earlier one.
        assertTrue(waitFor(() -> resultTitle.getText().toString().equals(title), 20000));
        return eds(list(main, R.id.recyclerResults, min));
    }

    /** The covers (a year ago, the most read, the first), the events with their editions, an event's editions; one opens after login, the reader once logged in. */
    @Test
    public void libraryShowsCoversAndEventsAndOpensAnEventsEdition() throws Exception {
        // Runs before the library opens, because the covers are loaded when the library opens.
        AppTestSupport.readUntilMostRead("DIARIO", "2003", "20031");
        NeoFlipMainActivity main = library();
        TextView cover = main.findViewById(R.id.txtTitle3);
        // The covers fill in asynchronously, so the test waits for the third title to get any text
        // before comparing all three dates.
        assertTrue(waitFor(() -> cover.getText().length() > 0, 20000));
        assertEquals("05/03/2024", cover.getText().toString());
        assertEquals("10/01/2024", ((TextView) main.findViewById(R.id.txtTitle2)).getText().toString());
        assertEquals("10/01/2024", ((TextView) main.findViewById(R.id.txtTitle1)).getText().toString());
        RecyclerView events = list(main, R.id.recyclerMain, 2);
        assertEquals(2, events.getAdapter().getItemCount());
        View event = row(events, 0);
        assertEquals("Eleições 2024", ((TextView) event.findViewById(R.id.txtTitle)).getText().toString());
        // The first event's horizontal row lists the same editions, in the same order, that See
        // all shows in the results.
        assertEquals(List.of("2001", "2003"), eds(list(event, R.id.recyclerHorizontal, 2)));

        event.findViewById(R.id.txtSeeAll).performClick();
        assertEquals(List.of("2001", "2003"), results(main, "Eleições 2024", 2));
        RecyclerView results = main.findViewById(R.id.recyclerResults);
        // While logged out, a cover starts the login screen, carrying the edition under ed and the
        // magazine code under cd.
        row(results, 0).findViewById(R.id.imgCover).performClick();
        Intent login = started(main, NeoFlipLoginActivity.class);
        assertEquals("2001", login.getStringExtra("ed"));
        assertEquals("DIARIO", login.getStringExtra("cd"));

        // Calls Login directly to skip the form. Once the app's isLogin flag is set, the next
        // cover opens NeoFlipNDEditionActivity instead of the login screen.
        main.Login(true, "leitor", "leitor123", "ana@leitor.example", null, true);
        assertTrue(((MavenFlipApp) main.getApplication()).isLogin);
        row(results, 1).findViewById(R.id.imgCover).performClick();
        Intent reader = started(main, NeoFlipNDEditionActivity.class);
        assertEquals("2003", reader.getStringExtra("ed"));
        Robolectric.buildActivity(NeoFlipNDEditionActivity.class, reader).setup();
    }

    /** The free search answers a page of results, the next page as the list is scrolled to its end; the order reverses them. */
    @Test
    public void freeSearchPagesItsResultsInTheChosenOrder() throws Exception {
        NeoFlipMainActivity main = library();
        EditText search = main.findViewById(R.id.txtSearch);
        search.setText("a");
        // onEditorAction with the search action runs the query as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of("2002", "2002", "2001", "2001", "2003"), results(main, "resultados", 5));

        NestedScrollView scroll = main.findViewById(R.id.nestedScroll);
        RecyclerView results = main.findViewById(R.id.recyclerResults);
        // the order spinner, laid out with the results, asks for the first page again: its answer comes before the scroll
        RecyclerView.Adapter<?> first = results.getAdapter();
        // The result of the wait is ignored; if no new adapter arrives, the scroll below runs
        // anyway.
        waitFor(() -> results.getAdapter() != first, 10000);
        // scrolled to the end (from just above it, so that the scroll changes) once the results are laid out
        assertTrue(waitFor(() -> {
            // end is the farthest scroll offset: the content height minus the viewport height. It
            // is recomputed on every poll because both heights are 0 before layout.
            int end = scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight();
            scroll.scrollTo(0, end - 1);
            scroll.scrollTo(0, end);
            // Seven items mean the second page, two more results, has been appended after the
            // first five.
            return results.getAdapter().getItemCount() == 7;
        }, 20000));
        assertEquals(List.of("2002", "2002", "2001", "2001", "2003", "2003", "2003"), eds(results));

        ((Spinner) main.findViewById(R.id.spinnerOrder)).setSelection(0);
        // The wait checks both the count and the first edition, so it does not pass on the list
        // still showing the old order.
        assertTrue(waitFor(() -> results.getAdapter().getItemCount() == 5 && eds(results).get(0).equals("2003"), 20000));
        assertEquals(List.of("2003", "2003", "2003", "2001", "2001"), eds(results));
    }

    /** The advanced search by words, a period and a book; then by words and one day after going back. */
    @Test
    public void advancedSearchFindsByWordsPeriodBookAndDay() throws Exception {
        NeoFlipMainActivity main = library();
        // The advanced search link must replace the library with the advanced search fragment.
        main.findViewById(R.id.txtAdvancedSearch).performClick();
        assertTrue(shown(main) instanceof NeoFlipLibraryAdvancedSearchFragment);
        Spinner books = main.findViewById(R.id.spinnerBooks);
        assertTrue(waitFor(() -> books.getAdapter() != null, 20000));
        // The book spinner fills from the backend with five entries; index 3 is the one selected
        // further down.
        assertEquals(5, books.getAdapter().getCount());
        assertEquals("Economia", books.getAdapter().getItem(3));
        ((EditText) main.findViewById(R.id.txtAllWords)).setText("café");
        // The second radio button shows the period fields that the two dates are typed into.
        main.findViewById(R.id.radio2).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutPeriod).getVisibility());
        ((EditText) main.findViewById(R.id.txtDate1)).setText("01/03/2024");
        ((EditText) main.findViewById(R.id.txtDate2)).setText("05/03/2024");
        books.setSelection(3);
        main.findViewById(R.id.btnSearch).performClick();
        // Searching goes back to the library fragment, which shows the results under the title
        // resultados.
        assertTrue(shown(main) instanceof NeoFlipLibraryFragment);
        assertEquals(List.of("2001"), results(main, "resultados", 1));

        main.findViewById(R.id.imgBack).performClick();
        // Back from the results shows the dashboard again, so the advanced search link can be
        // reached a second time.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutDashboard).getVisibility());
        main.findViewById(R.id.txtAdvancedSearch).performClick();
        assertTrue(shown(main) instanceof NeoFlipLibraryAdvancedSearchFragment);
        ((EditText) main.findViewById(R.id.txtAnyWords)).setText("ponte café");
        ((EditText) main.findViewById(R.id.txtDay)).setText("5");
        ((EditText) main.findViewById(R.id.txtMonth)).setText("3");
        ((EditText) main.findViewById(R.id.txtYear)).setText("2024");
        // The second search uses any of the words and a single day instead of all the words and a
        // period, and finds a different edition.
        main.findViewById(R.id.btnSearch).performClick();
        assertTrue(shown(main) instanceof NeoFlipLibraryFragment);
        assertEquals(List.of("2002"), results(main, "resultados", 1));
    }
}
