/*
 * Robolectric test of the ND flavour's library tab: its dashboard of dates, events and editions, a
 * free-text search, an advanced search by words and book, and the back button. The edition found
 * by the free search is opened while signed out. This routes through the CPF login, and the login
 * screen then starts the reader. A read count is set up before main starts, so the dashboard's
 * most-read edition is known in advance.
 */
package com.maven.mavenflip.flavors.neoflipnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDEditionActivity;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDLoginCpfActivity;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The library's covers, events and editions, its free and advanced searches, and an edition found opened. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    @Test
    public void libraryFindsAnEditionThatOpensAfterLogin() throws Exception {
        // Must run before main starts, so the library loads with edition 2003 as the most read.
        AppTestSupport.readUntilMostRead("DIARIO", "2003", "20031");
        NeoFlipNDMainActivity main = ND.start().get();
        ((BottomNavigationView) main.findViewById(R.id.pagerHomeBottomBar)).setSelectedItemId(R.id.nav_library);
        // The tab's views appear only after the switch, so the wait covers both the view existing
        // and its date having loaded.
        assertTrue(AppTestSupport.waitFor(() -> main.findViewById(R.id.txtOneYearAgo) != null
                && "05/03/2024".equals(((TextView) main.findViewById(R.id.txtOneYearAgo)).getText().toString()), 15000));
        // the most read (2003, read above) and the first edition
        assertEquals("10/01/2024", ((TextView) main.findViewById(R.id.txtMoreAccess)).getText().toString());
        assertEquals("10/01/2024", ((TextView) main.findViewById(R.id.txtFirstEdition)).getText().toString());
        RecyclerView events = main.findViewById(R.id.recyclerMain);
        // Two events are listed; the first one's horizontal list of editions loads separately and
        // must also reach two.
        assertTrue(AppTestSupport.waitFor(() -> events.getAdapter() != null && events.getAdapter().getItemCount() == 2, 15000));
        assertEquals("Eleições 2024", ((TextView) ND.row(events, 0).findViewById(R.id.txtTitle)).getText().toString());
        RecyclerView eventEditions = ND.row(events, 0).findViewById(R.id.recyclerHorizontal);
        assertTrue(AppTestSupport.waitFor(() -> eventEditions.getAdapter() != null && eventEditions.getAdapter().getItemCount() == 2, 15000));
        RecyclerView results = main.findViewById(R.id.recyclerResults);
        // Read without waiting, relying on the dashboard's results being filled by the time the
        // events are; it starts with seven editions.
        assertEquals(7, results.getAdapter().getItemCount());

        EditText search = main.findViewById(R.id.txtSearch);
        search.setText("orçamento");
        // The search runs on the IME search action and narrows the results to one edition, whose
        // title is its date.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppTestSupport.waitFor(() -> results.getAdapter().getItemCount() == 1, 15000));
        assertEquals("04/03/2024", ((TextView) ND.row(results, 0).findViewById(R.id.txtTitle)).getText().toString());

        // signed out, the edition found opens once the reader signs in
        ND.row(results, 0).findViewById(R.id.imgCover).performClick();
        // ND.next builds the activity main started from the cover click, which must be the CPF
        // login.
        ActivityController<? extends Activity> login = ND.next(main);
        assertEquals(NeoFlipNDLoginCpfActivity.class, login.get().getClass());
        ND.type(login.get().findViewById(R.id.txtCpf), "11122233344");
        login.get().findViewById(R.id.btnLogin).performClick();
        // The reader is the next activity started by the login screen, not by main, and carries
        // the found edition's number, 2001, in the "ed" extra.
        ActivityController<? extends Activity> reader = ND.next(login.get());
        assertEquals(NeoFlipNDEditionActivity.class, reader.get().getClass());
        assertEquals("2001", reader.get().getIntent().getStringExtra("ed"));

        // advanced search: all the words, in one book
        main.findViewById(R.id.txtAdvancedSearch).performClick();
        assertTrue(AppTestSupport.waitFor(() -> main.findViewById(R.id.spinnerBooks) != null
                && ((Spinner) main.findViewById(R.id.spinnerBooks)).getCount() == 5, 15000));
        Spinner books = main.findViewById(R.id.spinnerBooks);
        // The book is chosen by its label, so the test doesn't rely on its position among the
        // five; if no label matched, the selection would stay as it was.
        for (int i = 0; i < books.getCount(); i++) {
            if ("Economia".equals(books.getItemAtPosition(i))) books.setSelection(i);
        }
        ((EditText) main.findViewById(R.id.txtAllWords)).setText("café");
        main.findViewById(R.id.btnSearch).performClick();
        // The results list is looked up afresh on each poll rather than through the reference
        // taken on the dashboard.
        assertTrue(AppTestSupport.waitFor(() -> main.findViewById(R.id.recyclerResults) != null
                && ((RecyclerView) main.findViewById(R.id.recyclerResults)).getAdapter() != null
                && ((RecyclerView) main.findViewById(R.id.recyclerResults)).getAdapter().getItemCount() == 1, 15000));

        // back turns the results into the dashboard, and back on the dashboard leaves the app
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutDashboard).getVisibility());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }
}
