/*
 * Tests the issue list of a publication. It covers the grid's order, the category drawer's filter
 * and its toggling off, marking a favourite by touch, pull-to-refresh, opening an issue, the
 * banner link, and a year-mode variant. eds() reads editions straight from the grid's adapter, so
 * assertions see the adapter's order rather than only the laid-out children. The year-mode test
 * pairs a subclass, whose resources return "2023" for filtro_ano_inicial, with an application
 * class from CatalogueRefreshTest. It builds the list directly from an intent that carries the
 * publication code.
 */
package com.maven.mavenflip.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.devsmart.android.ui.HorizontalListView;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.CatalogueRefreshTest;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.util.AdvancedWebViewActivity;
import com.maven.mavenflip.view.activity.IssueActivity;
import com.maven.mavenflip.view.activity.IssueDetailActivity;
import com.maven.mavenflip.view.activity.NewsStandActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The issues of a publication (IssueActivity, grid layout with the category drawer). */
@RunWith(RobolectricTestRunner.class)
public class IssueListTest {

    /**
     * Runs once, before every test in the class.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /**
     * Covers every adapter item, including the ones not on screen.
     */
    static List<String> eds(GridView grid) {
        List<String> eds = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) eds.add(((Issue) grid.getAdapter().getItem(i)).getEd());
        return eds;
    }

    /**
     * Waits until both publications are laid out. The tests use index 1 for VIAGEM and index 0 for
     * DIARIO.
     */
    static IssueActivity open(NewsStandActivity stand, int publication) {
        HorizontalListView publications = stand.findViewById(R.id.gridPublishs);
        assertTrue(AppTestSupport.waitFor(() -> publications.getChildCount() == 2, 30000));
        // The view, the position and the id are all given the same index.
        publications.performItemClick(publications.getChildAt(publication), publication, publication);
        return Classic.next(stand, IssueActivity.class);
    }

    static void tapDrawerItem(IssueActivity list, String name) {
        RecyclerView menu = list.findViewById(R.id.navList);
        // Waits up to 5 seconds for the drawer row with this text to be bound.
        assertTrue(AppTestSupport.waitFor(() -> Classic.withText(menu, name) != null, 5000));
        View item = Classic.withText(menu, name);
        while (item.getParent() != menu) item = (View) item.getParent();
        item.performClick();
        // Always a fixed 300 ms pause, to let the filter apply; the result of waitFor is ignored.
        AppTestSupport.waitFor(() -> false, 300);
    }

    @Test
    public void issuesListFilterByCategoryMarkRefreshAndOpen() throws Exception {
        NewsStandActivity stand = Classic.stand();
        IssueActivity list = open(stand, 1);
        GridView grid = list.findViewById(R.id.gridview1);
        // The default order is 1004, 1002, 1001, 1003.
        assertEquals(List.of("1004", "1002", "1001", "1003"), eds(grid));

        tapDrawerItem(list, "Serra");
        // The editions are passed through a TreeSet, so order and duplicates are ignored: the
        // "Serra" filter leaves 1002, 1003 and 1004.
        assertEquals(List.of("1002", "1003", "1004"), new ArrayList<>(new java.util.TreeSet<>(eds(grid))));
        // Tapping the same category a second time clears the filter, and all four issues return.
        tapDrawerItem(list, "Serra");
        assertEquals(4, grid.getAdapter().getCount());

        assertTrue(AppTestSupport.waitFor(() -> grid.getChildCount() > 0, 5000));
        // The fav view reacts to touches, not clicks, hence touch(). The first child is 1004,
        // first in the order above, so its favourite value becomes 1.
        Classic.touch(grid.getChildAt(0).findViewById(R.id.fav));
        assertEquals(1, Classic.issue("VIAGEM", "1004").getFavority());

        // Called directly, as a swipe would call it. The wait below needs both the issue loading
        // and the spinner to end.
        list.onRefresh();
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefresh);
        assertTrue(AppTestSupport.waitFor(() -> !Classic.app().loadingIssues && !swipe.isRefreshing(), 60000));
        assertEquals(4, grid.getAdapter().getCount());

        grid.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        Intent detail = Classic.started(list);
        assertEquals(IssueDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra defaults to 0 here, so a missing id fails against the stored database id.
        assertEquals(Classic.issue("VIAGEM", "1004").getDbId(), detail.getIntExtra("id_issue", 0));

        IssueActivity diario = open(stand, 0);
        View banner = diario.findViewById(R.id.webViewTopoI);
        assertEquals(View.VISIBLE, banner.getVisibility());
        Classic.touch(banner);
        Intent web = Classic.started(diario);
        assertEquals(AdvancedWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The banner passes the reader address for edition 2001 as the url extra.
        assertEquals("http://127.0.0.1:8089/read?ed=2001", web.getStringExtra("url"));
    }

    /** The issue list as built with filtro_ano_inicial set (a flavor value): year and month spinners. */
    public static class YearModeIssueActivity extends IssueActivity {
        /**
         * Cached so every call returns the same object.
         */
        private Resources yearResources;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Must come before super.onCreate, which inflates the layout under the theme in place
            // at that point.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Dark_NoActionBar); // IssueActivity's theme in the manifest
            super.onCreate(savedInstanceState);
        }

        @Override
        public Resources getResources() {
            Resources res = super.getResources();
            if (yearResources == null) {
                yearResources = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Overrides only getString(int), and only for this id; everything else
                        // comes from the real resources.
                        return id == R.string.filtro_ano_inicial ? "2023" : super.getString(id);
                    }
                };
            }
            return yearResources;
        }
    }

    /** Year mode: a year fetches and lists that year's issues, a month narrows them to that month. */
    @Test
    @Config(application = CatalogueRefreshTest.YearModeApp.class)
    public void yearAndMonthSpinnersListThatPeriodsIssues() throws Exception {
        MavenFlipApp app = Classic.app();
        // No stand is built here, so the test waits for both loading flags itself.
        Classic.started();
        assertTrue(AppTestSupport.waitFor(() -> !app.loadingPublishs && !app.loadingIssues, 120000));
        YearModeIssueActivity list = Robolectric.buildActivity(YearModeIssueActivity.class,
                new Intent().putExtra("cd", "VIAGEM")).setup().get();
        Spinner years = list.findViewById(R.id.spinnerYear);
        Spinner months = list.findViewById(R.id.spinnerMonth);
        GridView grid = list.findViewById(R.id.gridview1);
        assertEquals(View.VISIBLE, list.findViewById(R.id.llSpinners).getVisibility());
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // One entry for each year from 2023 up to this year; for example, in 2025 that is 2025 -
        // 2023 + 1 = 3 entries.
        assertEquals(thisYear - 2023 + 1, years.getCount());
        // Opening the list selects the current year, and the app fetches that year's issues.
        assertTrue(AppTestSupport.waitFor(() -> app.year == thisYear && !app.loadingIssues, 60000));

        // The years run upward from 2023, so position 1 is 2024.
        years.setSelection(1);
        // Choosing a year fetches again; the grid lists 2024's issues, 1002 then 1001.
        assertTrue(AppTestSupport.waitFor(() -> app.year == 2024 && eds(grid).equals(List.of("1002", "1001")), 60000));
        // Month position 2 holds the label asserted below and narrows 2024's two issues to one.
        months.setSelection(2);
        assertTrue(AppTestSupport.waitFor(() -> eds(grid).equals(List.of("1002")), 10000));
        assertEquals("Fevereiro", months.getSelectedItem());

        years.setSelection(0);
        assertTrue(AppTestSupport.waitFor(() -> app.year == 2023 && eds(grid).equals(List.of("1003")), 60000));
        // Changing the year resets the month spinner to position 0, so all of 2023's issues show.
        assertEquals(0, months.getSelectedItemPosition());
    }
}
