/*
 * Robolectric tests that drive the global search screen, opened from the main screen, against a
 * backend that is started once for the class. Each query goes through the search helper, which
 * types the words, taps search and then reads the edition codes back through waitForEditions. The
 * one test checks these things in order: typed results, a second search replacing the first,
 * opening an edition and a news item, a voice result, paging of the edition list, and two
 * downloads queued one behind the other. The static EventBus instance is dropped after each test,
 * so the next test's app registers with a fresh bus.
 */
package com.maven.mavenflip.flavors.harpers;

import static com.maven.mavenflip.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersEditionActivity;
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersGlobalSearchActivity;
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersMainActivity;
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersHorizontalAdapter;
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersNewsDetailFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The global search, from the main screen: editions and news, a new search, by voice, a result opened. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {

    /**
     * Runs once before any test in the class, because every test reads its editions and news from
     * this backend.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /**
     * Runs after every test, so activities left registered on the static bus cannot receive the
     * next test's events.
     */
    @After
    public void dropEventBus() {
        Harpers.dropEventBus();
    }

    /**
     * Sets the text before the tap, so the search reads the new words rather than the previous
     * query. It returns only after the search's progress bar has gone, through the assertion in
     * waitForEditions.
     */
    static void search(NeoFlipHarpersGlobalSearchActivity search, String words) {
        ((EditText) search.findViewById(R.id.txtSearch)).setText(words);
        search.findViewById(R.id.imgSearch).performClick();
        waitForEditions(search);
    }

    /**
     * Waits up to 20000 ms for the progress bar to be GONE and fails the test if it is not. It
     * then returns the Issue.getEd codes in the adapter's order.
     */
    static List<String> waitForEditions(NeoFlipHarpersGlobalSearchActivity search) {
        assertTrue(waitFor(() -> search.findViewById(R.id.progressBar).getVisibility() == View.GONE, 20000));
        RecyclerView editions = search.findViewById(R.id.recyclerEditions);
        // A hidden edition list counts as no hits, so its adapter, which may still hold the last
        // search's issues, is not read.
        if (editions.getVisibility() != View.VISIBLE) {
            return List.of();
        }
        // The codes come from the adapter's issue list rather than from the rows laid out, so
        // editions that are not yet scrolled into view are included.
        return ((NeoFlipHarpersHorizontalAdapter) editions.getAdapter()).getLstIssue().stream().map(Issue::getEd).collect(Collectors.toList());
    }

    @Test
    public void searchFindsEditionsAndNewsReplacesThemOnANewSearchAndOpensThem() throws Exception {
        NeoFlipHarpersMainActivity main = Harpers.main();
        main.findViewById(R.id.imgSearch).performClick();
        // The tap only records a started intent. Harpers.started asserts its target class, and
        // Harpers.open builds the activity from that same intent.
        NeoFlipHarpersGlobalSearchActivity search = Harpers.open(Harpers.started(main, NeoFlipHarpersGlobalSearchActivity.class));

        search(search, "café");
        // For "café" exactly one edition matches (2001), and the next line finds exactly one news
        // row: list waits for at least 1 row, then the count must equal 1.
        assertEquals(List.of("2001"), waitForEditions(search));
        assertEquals(1, Harpers.list(search.findViewById(R.id.recyclerNews), 1).getAdapter().getItemCount());

        search(search, "candidatos");
        // Asserting only 2003 shows that the new results replace the earlier 2001 instead of being
        // appended to it.
        assertEquals(List.of("2003"), waitForEditions(search));
        // The cover tap starts the edition reader with the publication in extra "cd" and the
        // edition in extra "ed", here DIARIO and 2003.
        Harpers.row(search.findViewById(R.id.recyclerEditions), 0).findViewById(R.id.imgCover).performClick();
        Intent open = Harpers.started(search, NeoFlipHarpersEditionActivity.class);
        assertEquals("DIARIO", open.getStringExtra("cd"));
        assertEquals("2003", open.getStringExtra("ed"));

        Harpers.row(Harpers.list(search.findViewById(R.id.recyclerNews), 1), 0).performClick();
        // The news detail replaces the search content inside fragmentContent, and tapping back
        // must bring the search layout back into view.
        assertTrue(waitFor(() -> search.getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof NeoFlipHarpersNewsDetailFragment, 5000));
        search.findViewById(R.id.imgBack).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.layoutSearch).getVisibility());

        search.findViewById(R.id.imgVoice).performClick();
        // The voice button must start a speech-recognition intent. Its result, carrying "ponte",
        // is then delivered to the search as an activity result.
        Intent listen = shadowOf(search).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        shadowOf(search).receiveResult(listen, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("ponte"))));
        assertEquals(List.of("2002"), waitForEditions(search));
        // The voice query finds edition 2002, and the news status text is shown for it.
        assertEquals(View.VISIBLE, search.findViewById(R.id.txtStatusNews).getVisibility());

        // a word of every edition: two editions a page, the last page shown as the list's end comes
        search(search, "a");
        RecyclerView editions = search.findViewById(R.id.recyclerEditions);
        // Each poll scrolls 1000 px further right until adapter position 2 has a view holder.
        // Reaching the end of the list is what brings in the next page; without the scroll, only
        // the first page of two editions would be there.
        assertTrue(waitFor(() -> {
            editions.scrollBy(1000, 0);
            return editions.findViewHolderForAdapterPosition(2) != null;
        }, 10000));
        // After both pages have loaded, the adapter holds all three editions in the order 2002,
        // 2001, 2003.
        assertEquals(List.of("2002", "2001", "2003"), waitForEditions(search));

        // a second download waits for the first: its row starts no progress, the first one's ends
        View first = Harpers.row(editions, 0);
        // On each row the options tap comes before the download tap.
        first.findViewById(R.id.imgOptions).performClick();
        first.findViewById(R.id.imgDownload).performClick();
        View second = Harpers.row(editions, 1);
        second.findViewById(R.id.imgOptions).performClick();
        second.findViewById(R.id.imgDownload).performClick();
        // This is checked straight after the second tap, with no wait, so the second row must not
        // show progress at any point while the first download runs.
        assertEquals(View.GONE, second.findViewById(R.id.layoutDownload).getVisibility());
        // The first download is given up to 60 s to end, which hides its progress layout.
        assertTrue(waitFor(() -> first.findViewById(R.id.layoutDownload).getVisibility() == View.GONE, 60000));
    }
}
