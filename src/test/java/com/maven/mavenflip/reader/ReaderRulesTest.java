package com.maven.mavenflip.reader;

import static com.maven.mavenflip.reader.ReaderSupport.app;
import static com.maven.mavenflip.reader.ReaderSupport.goTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.TextItemSearch;
import com.maven.mavenflip.view.activity.SettingsActivity;
import com.maven.mavenflip.view.activity.ViewActivity;
import com.maven.mavenflip.view.adapter.WordSearchListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The rules the reader's jobs rest on: page and position, the go-to-page bound, word search over text items. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    private static ViewActivity reader(int issue) {
        app().pages = null;
        Intent open = new Intent(app(), ViewActivity.class).putExtra("id_issue", issue).putExtra("download", 30);
        return Robolectric.buildActivity(ViewActivity.class, open).setup().get();
    }

    /** With the setting "one page in landscape", each position is one page, for the pager and the reader's buttons. */
    @Test
    @Config(qualifiers = "land")
    public void singlePageLandscapeKeepsOnePagePerPosition() {
        int issue = ReaderSupport.downloaded("VIAGEM", "1001");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.checkboxSinglePageLandscape)).setChecked(true);

        ViewActivity reader = reader(issue);
        assertEquals(3, ViewActivity.mViewPager.getAdapter().getCount());
        ViewActivity.mViewPager.setCurrentItem(1);
        assertEquals("Pg. 1 - Roteiro de três dias", ((TextView) reader.findViewById(R.id.pageLabel)).getText().toString());
        reader.btFav.performClick();
        Repository db = app().getDatasourceReadonly();
        assertEquals(1, db.getPageById(10012).getFavority());
        assertEquals(0, db.getPageById(10013).getFavority());
        reader.setNavigationPage(2);
        assertEquals(2, ViewActivity.mViewPager.getCurrentItem());
    }

    /** In landscape an issue with an even page count still offers, and shares, only its own pages. */
    @Test
    @Config(qualifiers = "land")
    public void goToPageTakesOnlyThePagesOfTheIssue() {
        ViewActivity reader = reader(ReaderSupport.downloaded("DIARIO", "2001"));
        assertEquals(2, ViewActivity.mViewPager.getAdapter().getCount());
        for (String wrong : new String[] {"3", "0", "dois"}) {
            goTo(reader, wrong);
            assertEquals(0, ViewActivity.mViewPager.getCurrentItem());
            assertEquals("Informe uma página de 1 a 2", ShadowToast.getTextOfLatestToast());
        }
        goTo(reader, "2");
        assertEquals(1, ViewActivity.mViewPager.getCurrentItem());
        // the last spread shows page 2 alone: it is the page shared
        reader.openShare(null);
        Intent share = ReaderSupport.started(reader).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("read?ed=2001&ipg=20012"));
    }

    /** With interactivity "Não" the pages are kept as PDFs, one page a position in landscape: a page opened by its id, by go-to or by its thumbnail is the one shown, shared and marked favourite. */
    @Test
    @Config(qualifiers = "land")
    public void pdfPagesInLandscapeOpenAndShareThePageShown() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Spinner) settings.findViewById(R.id.spinner)).setSelection(1);
        app().pages = null;
        Intent open = new Intent(app(), ViewActivity.class).putExtra("id_issue", ReaderSupport.downloaded("DIARIO", "2003"))
                .putExtra("download", 30).putExtra("id_page", 20033);
        ViewActivity reader = Robolectric.buildActivity(ViewActivity.class, open).setup().get();
        assertEquals(4, ViewActivity.mViewPager.getAdapter().getCount());
        assertEquals(2, ViewActivity.mViewPager.getCurrentItem());
        reader.openShare(null);
        Intent share = ReaderSupport.started(reader).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("read?ed=2003&ipg=20033"));
        reader.btFav.performClick();
        assertEquals(1, app().getDatasourceReadonly().getPageById(20033).getFavority());
        // go to page 4, then back to page 3 by its thumbnail
        goTo(reader, "4");
        assertEquals(3, ViewActivity.mViewPager.getCurrentItem());
        RecyclerView thumbs = reader.findViewById(R.id.gridView);
        thumbs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.thumbnail).performClick();
        assertEquals(2, ViewActivity.mViewPager.getCurrentItem());
    }

    /** A word is looked for in the text items, without case; each page is listed once, in page order. */
    @Test
    public void wordSearchListsEachPageOnceInOrder() {
        int issue = ReaderSupport.downloaded("VIAGEM", "1001");
        Repository db = app().getDatasourceReadonly();
        List<Integer> pages = db.searchWordInIssue("PRAIA", issue).stream().map(TextItemSearch::getPageid).collect(Collectors.toList());
        assertEquals(List.of(10011, 10013), pages);

        // a match at the very start of the page's text is shown marked
        ArrayList<TextItemSearch> found = db.searchWordInIssue("Onde", issue);
        assertEquals(1, found.size());
        TextView row = new WordSearchListAdapter(app(), found, "Onde").getView(0, null, new FrameLayout(app())).findViewById(R.id.text);
        Spanned text = (Spanned) row.getText();
        assertTrue(text.toString().startsWith("Onde ficar"));
        assertEquals(0, text.getSpanStart(text.getSpans(0, text.length(), BackgroundColorSpan.class)[0]));
    }
}
