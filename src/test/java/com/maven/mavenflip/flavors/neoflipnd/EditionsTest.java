/*
 * Robolectric test of the ND flavour's editions tab, which lists editions filtered by a year
 * spinner and a month spinner, or searched by a typed month, year or number. It runs one sequence:
 * it selects the tab from the bottom bar, filters by year and then month, searches twice, clears
 * the search and checks that the earlier filter comes back. The edition counts it expects come
 * from the backend started once for the class.
 */
package com.maven.mavenflip.flavors.neoflipnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDMainActivity;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The editions tab, all editions by year and month, and its search by month, year or number. */
@RunWith(RobolectricTestRunner.class)
public class EditionsTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    @Test
    public void editionsByYearAndMonthAndTheSearchByMonthOrYear() throws Exception {
        NeoFlipNDMainActivity main = ND.start().get();
        ((BottomNavigationView) main.findViewById(R.id.pagerHomeBottomBar)).setSelectedItemId(R.id.nav_editions);
        // The tab's views appear only after the selection takes effect, so the test waits for the
        // year spinner before looking any view up.
        assertTrue(AppTestSupport.waitFor(() -> main.findViewById(R.id.spinnerYear) != null, 5000));
        Spinner year = main.findViewById(R.id.spinnerYear);
        Spinner month = main.findViewById(R.id.spinnerMonth);
        RecyclerView all = main.findViewById(R.id.recyclerAll);
        View tabs = main.findViewById(R.id.tabEditions);

        // the years run from this one back to filtro_ano_inicial; this year has no editions
        assertTrue(AppTestSupport.waitFor(() -> "Sem resultados".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), year.getSelectedItem());
        assertEquals("2023", year.getItemAtPosition(year.getCount() - 1));
        // Since the list runs down to 2023, position count - 2 is 2024, which holds three
        // editions; the same three come back later from the search "2024".
        year.setSelection(year.getCount() - 2);
        assertTrue(AppTestSupport.waitFor(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 3, 15000));
        // Month positions 3 and 1 narrow that year to two and then one edition; the second choice
        // is the filter the cleared search must bring back.
        month.setSelection(3);
        assertTrue(AppTestSupport.waitFor(() -> all.getAdapter().getItemCount() == 2, 15000));
        month.setSelection(1);
        assertTrue(AppTestSupport.waitFor(() -> all.getAdapter().getItemCount() == 1, 15000));

        // two digits search a month, four a year (or a number); the tabs hide until the field is cleared
        EditText search = main.findViewById(R.id.txtSearch);
        search.setText("03");
        // The text is submitted through the IME search action, as the keyboard's search key would;
        // "03" then gives the same two editions as month position 3.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppTestSupport.waitFor(() -> all.getAdapter().getItemCount() == 2 && tabs.getVisibility() == View.GONE, 15000));
        search.setText("2024");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppTestSupport.waitFor(() -> all.getAdapter().getItemCount() == 3 && tabs.getVisibility() == View.GONE, 15000));
        // cleared after two searches, the month shown before them comes back
        search.setText("");
        // No search action follows the clear: emptying the field alone brings back the single
        // edition and the tabs, within a shorter 5000 limit.
        assertTrue(AppTestSupport.waitFor(() -> all.getAdapter().getItemCount() == 1 && tabs.getVisibility() == View.VISIBLE, 5000));
        search.setText("103");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Three digits match neither form, and the toast is read at once without waiting.
        assertEquals("Formato não identificado", ShadowToast.getTextOfLatestToast());
    }
}
