/*
 * Robolectric tests of the edition reader, opened from the home screen's last-editions list. The
 * sheet and sheetList helpers pick bottom-bar items and read the dialog each one shows; search
 * goes through the edition search activity and hands its result back to the reader. In order, the
 * one test checks pages and banners, typed and spoken search, the index and pages tabs, page
 * favourite, share, dark mode, reading aloud to the end and then one page only, and finally
 * download followed by deletion. The backend is started once, and the static EventBus is cleared
 * after each test.
 */
package com.maven.mavenflip.flavors.harpers;

import static com.maven.mavenflip.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.util.DarkModeUtil;
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersEditionActivity;
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersEditionSearchActivity;
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The edition reader: pages, banner, index and pages sheet, search, page favourite, share, dark mode, read aloud, download. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Started once; the editions, pages, search hits and texts read aloud all come from it.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /**
     * Clears the static EventBus after each test, so the next app's activities register afresh.
     */
    @After
    public void dropEventBus() {
        Harpers.dropEventBus();
    }

    /**
     * Performs the bottom-bar item by its id, pauses 300 ms, and returns the latest dialog, which
     * is taken to be the sheet that the item opened.
     */
    static Dialog sheet(NeoFlipHarpersEditionActivity reader, int item) {
        ((BottomNavigationView) reader.findViewById(R.id.bottomBar)).getMenu().performIdentifierAction(item, 0);
        waitFor(() -> false, 300);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Switches the index sheet to the given tab without animation, waits up to 5 s for that tab's
     * list view to exist, and then waits for at least min rows in it.
     */
    static RecyclerView sheetList(Dialog sheet, int tab, int id, int min) {
        ((ViewPager2) sheet.findViewById(R.id.viewPagerIndex)).setCurrentItem(tab, false);
        assertTrue(waitFor(() -> sheet.findViewById(id) != null, 5000));
        return Harpers.list(sheet.findViewById(id), min);
    }

    /** Searches the edition for the word, typed or (voice) spoken, and opens the first hit; the reader gets the page. */
    static void search(NeoFlipHarpersEditionActivity reader, String word, boolean voice) throws Exception {
        // The search item starts the search activity. It is built from the same intent so that its
        // result can later be matched to that intent.
        sheet(reader, R.id.nav_edition_search);
        Intent intent = Harpers.started(reader, NeoFlipHarpersEditionSearchActivity.class);
        NeoFlipHarpersEditionSearchActivity search = Harpers.open(intent);
        assertTrue(waitFor(() -> search.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE, 10000)); // the last search, shown again
        if (voice) {
            search.findViewById(R.id.imgVoice).performClick();
            Intent listen = shadowOf(search).getNextStartedActivity();
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
            // The spoken word reaches the search as a speech-recognition result, the same way it
            // does in the global search.
            shadowOf(search).receiveResult(listen, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(word))));
        } else {
            ((EditText) search.findViewById(R.id.txtSearch)).setText(word);
            search.findViewById(R.id.imgSearch).performClick();
        }
        RecyclerView hits = Harpers.list(search.findViewById(R.id.recyclerSearch), 1);
        // The wait holds until the first hit's text contains the word, because the list can first
        // show the previous search again.
        assertTrue(waitFor(() -> ((TextView) Harpers.row(hits, 0).findViewById(R.id.txtText)).getText().toString().contains(word), 10000));
        Harpers.row(hits, 0).performClick();
        // Tapping a hit must finish the search with RESULT_OK. Its result intent is then passed to
        // the reader by hand, matched by the intent that started the search.
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(reader).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
    }

    @Test
    public void readerTurnsToSearchedAndIndexedPagesMarksSharesReadsAloudAndDownloads() throws Exception {
        NeoFlipHarpersMainActivity main = Harpers.main();
        Repository db = Harpers.db(main);
        // Row 1 of the last-editions list is edition 2001 of DIARIO, as the favourite and share
        // checks below confirm.
        Harpers.row(Harpers.list(main.findViewById(R.id.recyclerLastEditions), 5), 1).findViewById(R.id.imgCover).performClick();
        NeoFlipHarpersEditionActivity reader = Harpers.open(Harpers.started(main, NeoFlipHarpersEditionActivity.class));
        ViewPager pager = reader.findViewById(R.id.viewPager);
        // The pager's adapter is set only once the edition has loaded, which is given up to 20 s;
        // the edition has 2 pages.
        assertTrue(waitFor(() -> pager.getAdapter() != null, 20000));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Edição de segunda-feira", ((TextView) reader.findViewById(R.id.txtTitle)).getText().toString());
        // Only the bottom banner goes away; the top banner stays visible.
        assertTrue(waitFor(() -> reader.findViewById(R.id.imgBannerBottom).getVisibility() == View.GONE, 5000));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.imgBannerTop).getVisibility());

        // "café" turns the reader to page index 1, and "orçamento", spoken by voice, turns it back
        // to index 0.
        search(reader, "café", false);
        assertEquals(1, pager.getCurrentItem());
        search(reader, "orçamento", true);
        assertEquals(0, pager.getCurrentItem());

        // the index sheet: each entry shows and opens its own page; the pages tab shows every page
        RecyclerView index = sheetList(sheet(reader, R.id.nav_edition_index), 0, R.id.recycler, 2);
        // Page labels count from 1: the entry showing "2" opens pager item 1.
        assertEquals("2", ((TextView) Harpers.row(index, 1).findViewById(R.id.txtPage)).getText().toString());
        Harpers.row(index, 1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The sheet is shown again before each pick and switched to the pages tab at index 1; the
        // cover of row 0 turns to item 0, and the cover of row 1 to item 1.
        RecyclerView pages = sheetList(sheet(reader, R.id.nav_edition_index), 1, R.id.recyclerPages, 2);
        assertEquals("2", ((TextView) Harpers.row(pages, 1).findViewById(R.id.txtTitle1)).getText().toString());
        Harpers.row(pages, 0).findViewById(R.id.imgCover1).performClick();
        assertEquals(0, pager.getCurrentItem());
        pages = sheetList(sheet(reader, R.id.nav_edition_index), 1, R.id.recyclerPages, 2);
        Harpers.row(pages, 1).findViewById(R.id.imgCover1).performClick();
        assertEquals(1, pager.getCurrentItem());

        reader.findViewById(R.id.imgFavorite).performClick();
        // With item 1 showing, the favourite is stored for DIARIO 2001 under page 20012.
        assertTrue(db.isFavorite("DIARIO", "2001", 20012));
        reader.findViewById(R.id.imgShare).performClick();
        assertTrue(Harpers.shared(reader).endsWith(db.getIssueByEd("2001").getLinkshare()));

        // Dark mode is switched from the accessibility sheet and must then be on for the reader.
        sheet(reader, R.id.nav_accessibility).findViewById(R.id.imgDarkMode).performClick();
        assertTrue(DarkModeUtil.Companion.isDarkMode(reader));

        // read aloud from the first page to the end
        pager.setCurrentItem(0);
        // The speech item shows the player. "Read until end" then creates a TextToSpeech instance,
        // which the test waits for and initialises itself by calling onInit with SUCCESS.
        sheet(reader, R.id.nav_accessibility).findViewById(R.id.imgSpeech).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.layoutPlayer).getVisibility());
        reader.findViewById(R.id.btnReadUntilEndPage).performClick();
        assertTrue(waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null, 10000));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // When reading ends the player hides. There must be exactly two utterances, one for each
        // page in page order, starting with the page 0 text.
        assertTrue(waitFor(() -> reader.findViewById(R.id.layoutPlayer).getVisibility() == View.GONE, 20000));
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals(2, spoken.size());
        assertTrue(spoken.get(0).startsWith("Câmara aprova orçamento de 2024"));
        assertTrue(spoken.get(1).startsWith("Preço do café sobe"));
        // read aloud again: "this page", as shown, reads this page only
        pager.setCurrentItem(0);
        sheet(reader, R.id.nav_accessibility).findViewById(R.id.imgSpeech).performClick();
        // A new TextToSpeech instance, different from the first one, is waited for; after it is
        // initialised, only one utterance must be spoken.
        assertTrue(waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != tts, 10000));
        TextToSpeech again = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(again).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(waitFor(() -> reader.findViewById(R.id.layoutPlayer).getVisibility() == View.GONE, 20000));
        assertEquals(1, shadowOf(again).getSpokenTextList().size());

        reader.findViewById(R.id.imgDownload).performClick();
        // The progress shows at once, the stored status must reach 100 within 60 s, and then the
        // download button must be visible again.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.layoutDownload).getVisibility());
        assertTrue(waitFor(() -> db.getIssueByEd("2001").getDownloadStatus() == 100, 60000));
        assertTrue(waitFor(() -> reader.findViewById(R.id.imgDownload).getVisibility() == View.VISIBLE, 5000));
        // A second tap on download asks for confirmation. Confirming sets the stored status back
        // to 0, and the reader must stay open.
        reader.findViewById(R.id.imgDownload).performClick();
        Harpers.confirm();
        assertEquals(0, db.getIssueByEd("2001").getDownloadStatus());
        assertFalse(reader.isFinishing());
    }
}
