/*
 * Drives the neoflipND reader through two Robolectric scenarios against the backend started once
 * per class. The first test opens a free edition from the home's recent list and checks the index
 * sheet, favourite, share, search toast, read aloud, night mode and page grid. It then downloads
 * the edition, searches it and reopens it, checking that pages now come from files on the device.
 * The second test signs in, opens the subscribers' edition and rotates it to landscape and back,
 * checking how the current page maps to double-page spreads. The static helpers find the reader's
 * "container" fragment, wait for its pager to show a given page count, and read the status bar
 * text.
 */
package com.maven.mavenflip.flavors.neoflipnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.downloader.pdf.PdfFileExecute;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDEditionActivity;
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDMainActivity;
import com.maven.mavenflip.view.fragment.PdfViewFragment;
import com.maven.mavenflip.view.fragment.PdfViewLandscapeFragment;
import com.maven.mavenflip.view.fragment.neoflipND.NeoFlipNDEditionFragment;
import com.maven.mavenflip.view.fragment.neoflipND.NeoFlipNDEditionPagesFragment;
import com.maven.mavenflip.view.fragment.neoflipND.NeoFlipNDEditionSearchFragment;

import java.io.File;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The reader, online and downloaded, with its index, tools and the double page in landscape. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once before any test in the class, so every scenario talks to the same running
        // backend.
        AppTestSupport.startBackend();
    }

    static Fragment container(Activity reader) {
        // The reader swaps its main fragment under the tag "container": the pager, page grid or
        // search. Tests check which one is showing by its type.
        return ((NeoFlipNDEditionActivity) reader).getSupportFragmentManager().findFragmentByTag("container");
    }

    static ViewPager pages(Activity reader, int count) {
        // This waits until the pager fragment is showing and its adapter has exactly the expected
        // count. The view is looked up again on each poll because it may not exist yet, or may be
        // replaced after a fragment swap or rotation.
        assertTrue(AppTestSupport.waitFor(() -> container(reader) instanceof NeoFlipNDEditionFragment && reader.findViewById(R.id.viewPager) != null
                && ((ViewPager) reader.findViewById(R.id.viewPager)).getAdapter() != null
                && ((ViewPager) reader.findViewById(R.id.viewPager)).getAdapter().getCount() == count, 15000));
        return reader.findViewById(R.id.viewPager);
    }

    static String status(Activity reader) {
        return ((TextView) reader.findViewById(R.id.txtStatusBar)).getText().toString();
    }

    @Test
    public void readsAFreeEditionOnlineThenDownloaded() throws Exception {
        // The read-only repository is used to check favourites and download status behind the UI.
        Repository db = ((MavenFlipApp) RuntimeEnvironment.getApplication()).getDatasourceReadonly();
        // The shadow speech engine will now answer a request for pt-BR as supported, which the
        // read-aloud step needs.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "BR"));
        NeoFlipNDMainActivity main = ND.start().get();
        ND.row(main.findViewById(R.id.recyclerLastEditions), 1).findViewById(R.id.imgCover).performClick();
        // ND.next builds whatever activity the cover tap started. The extra checked next shows
        // that row 1 opened edition "2001".
        Activity reader = ND.next(main).get();
        assertEquals("2001", reader.getIntent().getStringExtra("ed"));
        // The free edition has two pages, so the pager must reach an adapter count of 2.
        ViewPager pager = pages(reader, 2);
        assertEquals("Capa: orçamento aprovado - Pág. 1", status(reader));

        // the index sheet, dragged up by the status text, turns to its page
        View bar = reader.findViewById(R.id.barEditionReaderExpansible);
        View text = reader.findViewById(R.id.txtStatusBar);
        // The drag starts at the horizontal centre of the status text and the vertical middle of
        // the bar. It then moves 100 px up, all three events sharing one timestamp.
        float x = text.getLeft() + text.getWidth() / 2f, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 100, 0));
        RecyclerView index = reader.findViewById(R.id.recyclerIndex);
        // Scrolling first makes sure row 1 is laid out, so ND.row can find its view holder.
        index.scrollToPosition(1);
        ND.row(index, 1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Economia: café - Pág. 2", status(reader));

        reader.findViewById(R.id.imgFavorite).performClick();
        // The favourite is stored by catalogue code, edition and the id of the page now shown,
        // which is the second page after the index tap.
        assertTrue(db.isFavorite("DIARIO", "2001", 20012));
        reader.findViewById(R.id.imgShare).performClick();
        // Share starts a chooser, so the text is read from the intent wrapped in its EXTRA_INTENT,
        // not from the chooser itself.
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Confira: http://127.0.0.1:8089/read?ed=2001&ipg=20012", share.getStringExtra(Intent.EXTRA_TEXT));
        reader.findViewById(R.id.imgSearch).performClick();
        // Before download, search shows a toast instead of opening the search fragment.
        assertEquals("Pesquisa disponível somente após feito o download da edição", ShadowToast.getTextOfLatestToast());

        // read aloud: the page's text, fetched, once the engine is ready
        reader.findViewById(R.id.imgVol).performClick();
        assertTrue(AppTestSupport.waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null, 15000));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test reports the engine ready itself by calling its init listener with SUCCESS. The
        // page text is only fetched and spoken after that call.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Speaking is done once text has been spoken and the play bar is hidden again.
        assertTrue(AppTestSupport.waitFor(() -> tts.getLastSpokenText() != null
                && reader.findViewById(R.id.playBar).getVisibility() == View.GONE, 10000));
        assertTrue(tts.getLastSpokenText().contains("O preço do café voltou a subir"));

        reader.findViewById(R.id.imgMoon).performClick();
        // Night mode is checked through the toolbar background, which must become a solid black
        // ColorDrawable.
        assertEquals(Color.BLACK, ((ColorDrawable) reader.findViewById(R.id.layoutSubjectToolbar).getBackground()).getColor());

        // the page grid opens the page tapped
        reader.findViewById(R.id.imgPages).performClick();
        assertTrue(AppTestSupport.waitFor(() -> container(reader) instanceof NeoFlipNDEditionPagesFragment, 5000));
        RecyclerView grid = reader.findViewById(R.id.recyclerPages);
        assertTrue(AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2, 15000));
        // Tapping the second cell's image returns to the pager fragment, which must show index 1.
        ND.row(grid, 1).findViewById(R.id.img1).performClick();
        assertEquals(1, pages(reader, 2).getCurrentItem());

        // downloaded, the edition can be searched
        reader.findViewById(R.id.imgDownload).performClick();
        // The test waits until the repository's download status for edition 2001 reaches 100; only
        // then does search open its fragment instead of the toast.
        assertTrue(AppTestSupport.waitFor(() -> db.getIssueByEd("2001").getDownloadStatus() == 100, 30000));
        reader.findViewById(R.id.imgSearch).performClick();
        assertTrue(AppTestSupport.waitFor(() -> container(reader) instanceof NeoFlipNDEditionSearchFragment, 5000));
        EditText word = reader.findViewById(R.id.txtSearch);
        word.setText("café");
        // Sending the IME search action runs the query without a key event. The adapter is read
        // straight after, so the one hit must be there by then.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = reader.findViewById(R.id.recyclerSearch);
        assertEquals(1, found.getAdapter().getItemCount());
        ND.row(found, 0).performClick();
        assertEquals(1, pages(reader, 2).getCurrentItem());

        // opened again, the downloaded edition shows its pages from the files on the device
        ND.row(main.findViewById(R.id.recyclerLastEditions), 1).findViewById(R.id.imgCover).performClick();
        // The home is still alive, so a second tap on the same cover starts a new reader, this
        // time for the downloaded edition.
        Activity offline = ND.next(main).get();
        pages(offline, 2);
        // The pager holds its pages as child fragments of the container. The first PdfViewFragment
        // is taken as the page to inspect.
        PdfViewFragment page = (PdfViewFragment) container(offline).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PdfViewFragment).findFirst().get();
        // With "online" false, the page fragment reads the local file instead of fetching it.
        assertFalse(page.requireArguments().getBoolean("online"));
        Page first = (Page) page.requireArguments().getSerializable("page");
        // The local path is derived from the page's pdf name and edition, and the file must exist
        // after the download.
        assertTrue(new File(PdfFileExecute.getPdfPath(offline, first.getPdf(), first.getEd())).exists());
    }

    @Test
    public void landscapeShowsDoublePagesAndRotationKeepsThePage() throws Exception {
        ActivityController<NeoFlipNDMainActivity> c = ND.start();
        // The special edition sits behind the subscription, so the session is opened first through
        // the drawer's CPF login.
        ND.login(c, "11122233344");
        // the special edition, for subscribers, has four pages, the last one a section of its own
        ND.row(c.get().findViewById(R.id.recyclerBooksEdition), 0).performClick();
        ActivityController<? extends Activity> rc = ND.next(c.get());
        Activity reader = rc.get();
        assertEquals("2003", reader.getIntent().getStringExtra("ed"));
        // Index 2 is the third of four pages.
        pages(reader, 4).setCurrentItem(2);
        assertEquals("Como votar - Pág. 3", status(reader));

        // Adding the "land" qualifier and then calling configurationChange recreates the reader
        // under the same controller in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        Activity land = rc.configurationChange().get();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, land.getResources().getConfiguration().orientation);
        // Four pages become three spreads: page 1 alone, pages 2 and 3, then page 4 alone. So
        // portrait index 2 (page 3) maps to spread 1.
        ViewPager spreads = pages(land, 3);
        assertEquals(1, spreads.getCurrentItem());
        assertEquals("Como votar - Pág. 2 e 3", status(land));
        // A spread holding two pages shows up as a landscape fragment whose "page2" argument is
        // set.
        assertTrue(AppTestSupport.waitFor(() -> container(land).getChildFragmentManager().getFragments().stream().anyMatch(f ->
                f instanceof PdfViewLandscapeFragment && f.getArguments().getSerializable("page2") != null), 5000));
        // the section named is the one of the spread's first page
        spreads.setCurrentItem(2);
        assertEquals("Apuração - Pág. 4", status(land));
        // Going back to spread 1 means the rotation below starts from the spread of pages 2 and 3.
        spreads.setCurrentItem(1);

        RuntimeEnvironment.setQualifiers("+port");
        Activity port = rc.configurationChange().get();
        // Back in portrait the reader opens the spread's first page. Spread 1 therefore gives
        // index 1 (page 2), not the page 3 chosen before the first rotation.
        assertEquals(1, pages(port, 4).getCurrentItem());
        assertEquals("Como votar - Pág. 2", status(port));
    }
}
