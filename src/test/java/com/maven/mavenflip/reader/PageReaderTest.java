/*
 * Follows one issue through the page reader in portrait and in landscape, each time opened through
 * the full news-stand path. The portrait test turns pages by anchor, thumbnail, first and last
 * buttons and the go-to dialog, then marks a favourite, shares, and reads a page aloud. After each
 * step it checks the pager position, the page label or the database. The landscape test checks
 * that the three pages fold into two pager positions, that both halves of a spread can be marked
 * and tapped, and that reopening the issue with a page id lands on that page's spread. The pager
 * is read through ViewActivity's static mViewPager field, shared by every reader instance.
 */
package com.maven.mavenflip.reader;

import static com.maven.mavenflip.reader.ReaderSupport.app;
import static com.maven.mavenflip.reader.ReaderSupport.goTo;
import static com.maven.mavenflip.reader.ReaderSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.util.TouchImageViewSubsampling;
import com.maven.mavenflip.view.activity.ViewActivity;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The page reader (ViewActivity, PagesAdapter, PagesThumbAdapter) on an issue read from the news stand. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PageReaderTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /**
     * Reads the label that names the shown page or pages and their index section, for example "Pg.
     * 1 - Dez praias".
     */
    private static String label(ViewActivity reader) {
        return ((TextView) reader.findViewById(R.id.pageLabel)).getText().toString();
    }

    @Test
    public void turnsZoomsMarksSharesAndReadsThePages() throws Exception {
        ViewActivity reader = ReaderSupport.open("VIAGEM", "1001");
        ViewPager pager = ViewActivity.mViewPager;
        Repository db = app().getDatasourceReadonly();
        // In portrait each of the three pages has its own pager position.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Pg. 1 - Dez praias", label(reader));

        // zoomed in, a tap on the cover's anchor still hits it and turns to page 2
        TouchImageViewSubsampling cover = ReaderSupport.shown(reader);
        ReaderSupport.frame(reader, "ViewActivity");
        // Doubles the zoom and centres it on the anchor at 28% across and 88% down, so the tap
        // below must map that fraction through the zoomed view and still hit the anchor.
        cover.setScaleAndCenter(cover.getScale() * 2, new PointF(cover.getSWidth() * 0.28f, cover.getSHeight() * 0.88f));
        ReaderSupport.tap(reader, 0.28f, 0.88f);
        assertEquals(1, pager.getCurrentItem());
        // Page 2 is labelled "Pg. 1" because pages are numbered within their index section, and
        // page 2 opens the second section.
        assertEquals("Pg. 1 - Roteiro de três dias", label(reader));

        // a tap where the page has nothing switches the layers; the third shows the tools
        int layers = reader.getLayers();
        // An empty tap advances the layer state by one modulo 3, so 2 becomes 0; the loop then
        // steps with toggleLayers until state 2, where the tool bar shows.
        ReaderSupport.tap(reader, 0.5f, 0.3f);
        assertEquals((layers + 1) % 3, reader.getLayers());
        while (reader.getLayers() != 2) {
            reader.toggleLayers();
        }
        assertEquals(View.VISIBLE, reader.findViewById(R.id.toolView).getVisibility());

        // the thumbnail strip turns to page 3, whose banner pops up and links out
        RecyclerView thumbs = reader.findViewById(R.id.gridView);
        assertEquals(3, thumbs.getAdapter().getItemCount());
        // The click goes to the thumbnail view inside the row, the one that carries the handler;
        // the third thumbnail turns the pager to position 2.
        thumbs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.thumbnail).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Reaching page 3 pops up its banner as a dialog, and tapping the banner's image starts a
        // view intent for the issue's read address.
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        banner.findViewById(R.id.imageView).performClick();
        assertEquals("http://127.0.0.1:8089/read?ed=1001", started(reader).getDataString());
        banner.dismiss();

        reader.firstPage(null);
        assertEquals(0, pager.getCurrentItem());
        reader.lastPage(null);
        assertEquals(2, pager.getCurrentItem());
        goTo(reader, "2");
        assertEquals(1, pager.getCurrentItem());
        // Page 4 is out of range for three pages, so the pager stays on position 1 and a toast
        // names the valid range.
        goTo(reader, "4");
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Informe uma página de 1 a 3", ShadowToast.getTextOfLatestToast());

        // The favourite button marks only the page shown, 10012, and leaves page 10011 unmarked.
        reader.btFav.performClick();
        assertEquals(1, db.getPageById(10012).getFavority());
        assertEquals(0, db.getPageById(10011).getFavority());

        reader.openShare(null);
        // openShare starts a chooser; the share intent itself travels as the chooser's
        // EXTRA_INTENT, and its text ends with the issue and page ids.
        Intent share = started(reader).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("read?ed=1001&ipg=10012"));

        // read aloud: the engine (the host's part) starts with a voice, then speaks the page's text
        reader.bookPlay(null);
        // The last engine created is the reader's; the test sets a pt-BR voice and fires the init
        // callback itself with SUCCESS, and only then does speaking begin.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        tts.setVoice(new Voice("pt-BR", new Locale("pt", "BR"), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.playBar).getVisibility());
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("Três dias no litoral norte"));
        // Half a second of looper time is enough here for the play bar to hide again once speaking
        // is done.
        ReaderSupport.idle(500);
        assertEquals(View.GONE, reader.findViewById(R.id.playBar).getVisibility());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void landscapeShowsSpreadsAndOpensAtTheGivenPage() throws Exception {
        ViewActivity reader = ReaderSupport.open("VIAGEM", "1001");
        ViewPager pager = ViewActivity.mViewPager;
        Repository db = app().getDatasourceReadonly();
        // Three pages fold into two pager positions in landscape.
        assertEquals(2, pager.getAdapter().getCount());

        RecyclerView thumbs = reader.findViewById(R.id.gridView);
        // The third thumbnail turns to position 1, the spread whose halves are page 2 and page 3,
        // each first in its own section, hence "1 e 1".
        thumbs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.thumbnail).performClick();
        assertEquals(1, pager.getCurrentItem());
        // pages count within their index section: page 2 opens "Roteiro", page 3 "Onde ficar"
        assertEquals("Pgs. 1 e 1 - Onde ficar", label(reader));
        // btFavOdd and btFav each mark one half of the spread, so both 10012 and 10013 become
        // favourites.
        reader.btFavOdd.performClick();
        reader.btFav.performClick();
        assertEquals(1, db.getPageById(10012).getFavority());
        assertEquals(1, db.getPageById(10013).getFavority());
        ReaderSupport.shown(reader);
        ReaderSupport.frame(reader, "ViewActivity-landscape");

        // the right half of the spread is page 3, with its mail link
        ReaderSupport.tap(reader, 0.5f + 0.14f, 0.88f);
        // The tap at 0.5 + 0.14 across lands 14% into the right half, page 3, whose link opens a
        // mailto address with a subject.
        Intent mail = started(reader);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:lia@viagem.example?subject=Sobre página 3", mail.getDataString());

        // Go-to takes page numbers, not positions: page 1 is on position 0 and page 3 on position
        // 1.
        goTo(reader, "1");
        assertEquals(0, pager.getCurrentItem());
        goTo(reader, "3");
        assertEquals(1, pager.getCurrentItem());

        // a favourite page opens the reader at that page (the extra id_page)
        reader.finish();
        ((com.maven.mavenflip.view.activity.MavenFlipBaseActivity) ReaderSupport.issues).openIssue(ReaderSupport.issueId("VIAGEM", "1001"), 10013);
        // The issue list kept by ReaderSupport.open is reused to open the issue with a page id;
        // the reader it starts is followed and must open on the spread holding page 10013.
        ViewActivity again = (ViewActivity) AppTestSupport.follow(ReaderSupport.issues, 2000);
        assertEquals(1, ViewActivity.mViewPager.getCurrentItem());
        assertEquals("Pgs. 1 e 1 - Onde ficar", label(again));
    }
}
