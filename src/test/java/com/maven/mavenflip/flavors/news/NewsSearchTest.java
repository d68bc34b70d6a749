/*
 * Exercises search on the news home. It covers the prediction list that follows typed text, the
 * search submitted from the keyboard, and opening news from either one. RequestLog records backend
 * calls, so the tests can check which keywords were sent and that four letters send none. A locked
 * news tapped in the predictions brings up the subscription dialog instead of starting the detail
 * activity.
 */
package com.maven.mavenflip.flavors.news;

import static com.maven.mavenflip.flavors.news.NewsTestSupport.detailOf;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.news;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.start;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.tapRow;
import static com.maven.mavenflip.flavors.news.NewsTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.RequestLog;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.adapter.NewsAdapter;
import com.maven.noticias.adapter.PredictionAdapter;

import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Typed search, and predictions from the fifth letter on. */
@RunWith(RobolectricTestRunner.class)
public class NewsSearchTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
        RequestLog.install();
    }

    @AfterClass
    public static void requests() {
        RequestLog.uninstall();
    }

    /**
     * Typing into the search field is what triggers predictions; the helper returns the adapter
     * once the prediction list is visible with exactly `count` rows.
     */
    static PredictionAdapter predictions(NewsActivity a, String typed, int count) {
        RecyclerView rv = a.findViewById(R.id.recycler_prediction);
        ((EditText) a.findViewById(R.id.etPesquisa)).setText(typed);
        assertTrue(AppTestSupport.waitFor(() -> rv.getVisibility() == View.VISIBLE && rv.getAdapter().getItemCount() == count, 10000));
        return (PredictionAdapter) rv.getAdapter();
    }

    @After
    public void close() {
        NewsTestSupport.closeAll();
    }

    @Test
    public void typedSearchListsResultsAndPredictionsOpenTheNews() throws Exception {
        NewsActivity a = start();
        // Opens the search field on the home.
        a.findViewById(R.id.pesquisar).performClick();
        // "Feira" has five letters, enough to request predictions, and three news match.
        PredictionAdapter found = predictions(a, "Feira", 3);
        tapRow(a.findViewById(R.id.recycler_prediction), i -> found.getNews().get(i).getTitle().equals("Feira livre muda de endereço"));
        // The tap starts the detail activity; detailOf reads the "news" extra from that intent,
        // which must be news 109.
        assertEquals(109, (int) detailOf(shadowOf(a).getNextStartedActivity()).getId());

        a.findViewById(R.id.pesquisar).performClick();
        EditText typed = a.findViewById(R.id.etPesquisa);
        typed.setText("café");
        // Submits the typed words the way the keyboard's search key does.
        typed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The news list is replaced by the single result, and its adapter marks that it is showing
        // search results.
        assertTrue(AppTestSupport.waitFor(() -> titles(a).equals(Arrays.asList("Café sobe pela terceira semana"))
                && ((NewsAdapter) NewsTestSupport.list(a).getAdapter()).hasSearchResults(), 10000));
        NewsTestSupport.tapNews(a, "Café sobe pela terceira semana");
        assertEquals(103, (int) detailOf(shadowOf(a).getNextStartedActivity()).getId());
    }

    @Test
    public void predictionsWaitForTheFifthLetterAndKeepThePaywall() throws Exception {
        NewsActivity a = start();
        a.findViewById(R.id.pesquisar).performClick();
        ((EditText) a.findViewById(R.id.etPesquisa)).setText("reno");
        // Four letters must send no search request; the assertion holds only if none is logged in
        // two seconds.
        assertFalse(AppTestSupport.waitFor(() -> RequestLog.find("/articles/search", "keywords", "reno") != null, 2000));

        // a locked news found by prediction asks for a subscription, as the list does
        PredictionAdapter found = predictions(a, "renova", 1);
        // The prediction list has a single row, so the first row is tapped.
        tapRow(a.findViewById(R.id.recycler_prediction), i -> true);
        // The prediction request is the search call sent with basicFields=true, and its keywords
        // must be "renova".
        assertEquals("renova", RequestLog.find("/articles/search", "basicFields", "true").get("keywords"));
        // No activity starts for a locked news; the latest dialog shows the must_subscribe message
        // instead.
        assertNull(shadowOf(a).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.must_subscribe), message.getText().toString());
        assertEquals(106, (int) found.getNews().get(0).getId());
    }
}
