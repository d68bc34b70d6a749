/*
 * Exercises the classic NewsStandActivity and the screens it opens: the catalogue rows, the tabs
 * by type, the publication and category lists, the issue detail with its photo previews, the menu
 * entries and the category filter. The lists fill asynchronously, so each test first waits with
 * AppTestSupport.waitFor for adapters and laid-out children. It then clicks a child view and
 * checks the activity or intent that Classic.next or Classic.started reports. The count helper
 * lets those waits poll before an adapter has been set.
 */
package com.maven.mavenflip.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.devsmart.android.ui.HorizontalListView;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.util.PhotosActivity;
import com.maven.mavenflip.view.activity.CategoriesActivity;
import com.maven.mavenflip.view.activity.CategoryActivity;
import com.maven.mavenflip.view.activity.FilterCategoryActivity;
import com.maven.mavenflip.view.activity.IssueActivity;
import com.maven.mavenflip.view.activity.IssueDetailActivity;
import com.maven.mavenflip.view.activity.NewsStandActivity;
import com.maven.mavenflip.view.activity.PublishActivity;
import com.maven.mavenflip.view.activity.SettingsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C1 news stand and C2 publications, categories and the category filter, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class NewsStandTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /**
     * Treats a list with no adapter yet as empty, so a wait that polls before loading finishes
     * sees 0 instead of throwing a NullPointerException.
     */
    static int count(AdapterView<?> list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Categories, the recent issues ("Lançamentos"), publications, tabs by publication type; a tap opens each. */
    @Test
    public void standShowsTheCatalogueByTypeAndOpensWhatIsTapped() throws Exception {
        NewsStandActivity stand = Classic.stand();
        HorizontalListView categories = stand.findViewById(R.id.gridCategories);
        HorizontalListView news = stand.findViewById(R.id.gridNews);
        HorizontalListView publications = stand.findViewById(R.id.gridPublishs);
        // On tab 0 the test expects one recent issue, two publications and two categories.
        assertTrue(AppTestSupport.waitFor(() -> count(news) == 1 && count(publications) == 2 && count(categories) == 2, 30000));
        assertEquals("1004", ((Issue) news.getAdapter().getItem(0)).getEd());

        ActionBar bar = stand.getSupportActionBar();
        // Tab 2 narrows the rows to DIARIO, which has no recent issue, and tab 1 narrows them to
        // VIAGEM with its one recent issue. The counts are asserted straight after selectTab, with
        // no wait.
        bar.selectTab(bar.getTabAt(2));
        assertEquals(0, count(news));
        assertEquals("DIARIO", ((Publish) publications.getAdapter().getItem(0)).getCd());
        assertEquals(1, count(publications));
        bar.selectTab(bar.getTabAt(1));
        assertEquals(1, count(news));
        assertEquals("VIAGEM", ((Publish) publications.getAdapter().getItem(0)).getCd());
        // Back on tab 0 both publications return, which the click on position 1 below relies on.
        bar.selectTab(bar.getTabAt(0));

        assertTrue(AppTestSupport.waitFor(() -> news.getChildCount() == 1 && publications.getChildCount() == 2, 5000));
        // On tab 0, position 1 is VIAGEM, and the started intent carries its code as the cd extra.
        publications.performItemClick(publications.getChildAt(1), 1, 1);
        assertEquals("VIAGEM", Classic.started(stand).getStringExtra("cd"));
        news.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        IssueDetailActivity detail = Classic.next(stand, IssueDetailActivity.class);
        assertEquals("Lançamento: rotas de bicicleta", ((TextView) detail.findViewById(R.id.detailIssueName)).getText().toString());

        HorizontalListView previews = detail.findViewById(R.id.gridView);
        assertTrue(AppTestSupport.waitFor(() -> previews.getChildCount() == 2, 5000));
        // Clicking the second preview opens PhotosActivity with its pager on index 1, the same
        // position that was tapped.
        previews.performItemClick(previews.getChildAt(1), 1, 1);
        PhotosActivity photos = Classic.next(detail, PhotosActivity.class);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) photos.findViewById(R.id.pagerGal)).getCurrentItem());

        // The settings and stand entries are checked only through the component of the intent the
        // stand starts.
        Classic.menu(stand, R.id.menuSettings);
        assertEquals(SettingsActivity.class.getName(), Classic.started(stand).getComponent().getClassName());
        Classic.menu(stand, R.id.menuStand);
        assertEquals(NewsStandActivity.class.getName(), Classic.started(stand).getComponent().getClassName());
    }

    /** All publications, categories and a category's publications each lead to that publication's issues. */
    @Test
    public void publicationsAndCategoriesLeadToThePublicationsIssues() throws Exception {
        NewsStandActivity stand = Classic.stand();
        // Found by its visible label rather than by an id.
        Classic.withText(stand.getWindow().getDecorView(), "Todas as publicações").performClick();
        PublishActivity all = Classic.next(stand, PublishActivity.class);
        GridView grid = all.findViewById(R.id.gridview1);
        assertTrue(AppTestSupport.waitFor(() -> count(grid) == 2 && grid.getChildCount() == 2, 5000));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("DIARIO", Classic.next(all, IssueActivity.class).getIntent().getStringExtra("cd"));

        Spinner spinner = stand.findViewById(R.id.spinnerCategories);
        // Choosing the spinner's last entry opens CategoriesActivity.
        spinner.setSelection(spinner.getCount() - 1);
        CategoriesActivity categories = Classic.next(stand, CategoriesActivity.class);
        GridView catGrid = categories.findViewById(R.id.gridview1);
        assertTrue(AppTestSupport.waitFor(() -> catGrid.getChildCount() == 2, 5000));
        catGrid.performItemClick(catGrid.getChildAt(1), 1, 1);
        CategoryActivity travel = Classic.next(categories, CategoryActivity.class);
        // The second category in the grid is passed on as id_cat 2. The default of 0 would mean
        // the extra was absent.
        assertEquals(2, travel.getIntent().getIntExtra("id_cat", 0));
        GridView pubs = travel.findViewById(R.id.gridview1);
        assertTrue(AppTestSupport.waitFor(() -> pubs.getChildCount() == 1, 5000));
        pubs.performItemClick(pubs.getChildAt(0), 0, 0);
        assertEquals("VIAGEM", Classic.started(travel).getStringExtra("cd"));
    }

    /** The filter (publish menu's tree item) lists the publications' menu; checking an item selects it. */
    @Test
    public void categoryFilterSelectsACategoryWithItsChildren() throws Exception {
        NewsStandActivity stand = Classic.stand();
        Classic.menu(stand, R.id.tree);
        FilterCategoryActivity filter = Classic.next(stand, FilterCategoryActivity.class);
        RecyclerView list = filter.findViewById(R.id.recycler);
        assertTrue(AppTestSupport.waitFor(() -> list.getChildCount() > 0, 5000));
        // Scans only the rows the RecyclerView has laid out. If Serra is not among them, position
        // stays -1, getChildAt returns null and the test fails on the checkbox lookup.
        int position = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Serra".equals(((TextView) list.getChildAt(i).findViewById(R.id.itemName)).getText().toString())) position = i;
        }
        ((CheckBox) list.getChildAt(position).findViewById(R.id.checkbox)).setChecked(true);
        // Checking the Serra row leaves exactly the id 21 in the app's selectedCategoriesFilter.
        assertEquals(java.util.Arrays.asList(21), Classic.app().selectedCategoriesFilter);
    }
}
