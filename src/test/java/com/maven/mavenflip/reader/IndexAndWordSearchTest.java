package com.maven.mavenflip.reader;

import static com.maven.mavenflip.reader.ReaderSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Index;
import com.maven.mavenflip.model.TextItemSearch;
import com.maven.mavenflip.util.TouchImageViewSearch;
import com.maven.mavenflip.view.activity.IndexActivity;
import com.maven.mavenflip.view.activity.SearchableWordActivity;
import com.maven.mavenflip.view.activity.ViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The index turns the reader to a section; a word search lists the pages it is on and shows one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IndexAndWordSearchTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    @Test
    public void indexTurnsToTheSectionAndSearchShowsThePagesFound() throws Exception {
        ViewActivity reader = ReaderSupport.open("VIAGEM", "1001");

        reader.openIndex((View) null);
        Intent open = started(reader);
        IndexActivity index = (IndexActivity) ReaderSupport.start(open);
        ListView sections = index.findViewById(R.id.listView);
        assertEquals(3, sections.getCount());
        assertEquals("Roteiro de três dias", ((Index) sections.getItemAtPosition(1)).getTitle());
        ReaderSupport.click(sections, 1);
        shadowOf(reader).receiveResult(open, shadowOf(index).getResultCode(), shadowOf(index).getResultIntent());
        assertEquals(1, ViewActivity.mViewPager.getCurrentItem());

        // the reader's SearchView sends this to its default searchable, SearchableWordActivity
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(reader, SearchableWordActivity.class)
                .putExtra(SearchManager.QUERY, "praia");
        Activity results = Robolectric.buildActivity(SearchableWordActivity.class, search).setup().get();
        AdapterView<?> found = results.findViewById(R.id.listView);
        assertEquals(2, found.getCount());
        assertEquals(10011, ((TextItemSearch) found.getItemAtPosition(0)).getPageid());
        assertEquals(10013, ((TextItemSearch) found.getItemAtPosition(1)).getPageid());

        ReaderSupport.click(found, 1);
        TouchImageViewSearch page = ((View) results.findViewById(R.id.readerSearchPdfView).getParent()).findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(10013, page.getTextItemSearch().getPageid());
        assertEquals("praia", page.getTextItemSearch().getText());
        assertTrue(AppTestSupport.waitFor(() -> page.getDrawable() != null, 10000));
        ReaderSupport.frame(results, "SearchableWordActivity");
    }
}
