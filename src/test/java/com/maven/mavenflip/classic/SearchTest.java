/*
 * Builds SearchableActivity directly from an ACTION_SEARCH intent that carries the query, the same
 * intent the search view would send. The test then checks the results grid, narrows it with the
 * type spinner and opens a result. The stand is started first and serves as the context the intent
 * is built from.
 */
package com.maven.mavenflip.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.GridView;
import android.widget.Spinner;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.view.activity.IssueDetailActivity;
import com.maven.mavenflip.view.activity.NewsStandActivity;
import com.maven.mavenflip.view.activity.SearchableActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A search typed in the stand's search view (SearchableActivity, the app's default searchable). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    @Test
    public void searchFromTheStandListsMatchingIssuesByTypeAndOpensOne() throws Exception {
        NewsStandActivity stand = Classic.stand();
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(stand, SearchableActivity.class).putExtra(SearchManager.QUERY, "serra");
        SearchableActivity results = Robolectric.buildActivity(SearchableActivity.class, search).setup().get();
        GridView grid = results.findViewById(R.id.gridview1);
        // setup() fills the first result set before this assert with one issue, edition 1002.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("1002", ((Issue) grid.getAdapter().getItem(0)).getEd());

        Spinner types = results.findViewById(R.id.spinnerSearch);
        // Spinner position 1 is the Jornal type, which holds no match for serra. Position 2 brings
        // the match back, and the wait also requires its view to be laid out so the click below
        // has a child to hit.
        assertEquals("Jornal", types.getItemAtPosition(1));
        types.setSelection(1);
        assertTrue(AppTestSupport.waitFor(() -> grid.getAdapter().getCount() == 0, 5000));
        types.setSelection(2);
        assertTrue(AppTestSupport.waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1, 5000));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent detail = Classic.started(results);
        assertEquals(IssueDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the issue's database id as id_issue, which the test looks up
        // here by publication and edition.
        assertEquals(Classic.issue("VIAGEM", "1002").getDbId(), detail.getIntExtra("id_issue", 0));
    }
}
