/*
 * Tests the pdf flavor's reader, reached either through the app's screens (splash, news stand,
 * publication, issue detail) or opened directly for a downloaded issue with the extras the app
 * uses. Since the native renderer can't decode on the host, holdRenderer makes AsyncTask drop
 * every task after a download has finished, so each PDFView stays loading and keeps the listeners
 * its fragment set. Tests then read those listeners through reflection and call onDraw, onTap and
 * onLoad with chosen sizes and points. Covered are link taps, favorites, night mode, sharing,
 * read-aloud, online reading with thumbnails, landscape spreads and the word search.
 */
package com.maven.mavenflip.flavors.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.Callbacks;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.downloader.pdf.PdfFileExecute;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.view.activity.IssueDetailActivity;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.activity.NewsStandActivity;
import com.maven.mavenflip.view.activity.PdfViewActivity;
import com.maven.mavenflip.view.activity.SearchableWordActivity;
import com.maven.mavenflip.view.activity.SplashActivity;
import com.maven.mavenflip.view.activity.VideoActivity;
import com.maven.mavenflip.view.fragment.PdfViewLandscapeFragment;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/**
 * The PDF reader (PdfViewActivity) of the pdf flavor. PdfiumCore's native renderer can't load
 * on the host: a PDFView load decodes on AsyncTask's pool and ends in the fragment's onError, which
 * tries again a second later. Where a page's drawing and taps are tested, the decoding is held
 * (the renderer is still loading) and the listeners the fragment gave PDFView (onDraw, onTap,
 * onLoad) are called the way the renderer calls them once the page is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfReaderTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    private static MavenFlipApp app() {
        return (MavenFlipApp) RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that `from` started. */
    private static Activity next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the polled intent in a one-slot array, since a
        // lambda can't assign a local variable.
        assertTrue(AppTestSupport.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 20000));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    private static void click(AdapterView<?> list, String label) {
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Publication items match on getCd and all others are cast to Issue and match on
            // getEd; an item of any other type throws ClassCastException.
            if (label.equals(item instanceof Publish ? ((Publish) item).getCd() : ((Issue) item).getEd())) {
                // Builds the row's view for that position and clicks it, using the position as the
                // item id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(label);
    }

    /** From the app's start: news stand → publication → issue → its detail screen. */
    private static IssueDetailActivity detail(String cd, String ed, String user, String password) throws Exception {
        // follow must land on the news stand within five seconds of the splash screen.
        MavenFlipBaseActivity stand = (MavenFlipBaseActivity) AppTestSupport.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 5000);
        assertTrue(stand instanceof NewsStandActivity);
        // A null user skips login, so the issue is reached as a visitor.
        if (user != null) {
            stand.openLogin();
            // Runs the pending transaction so the login dialog fragment can be found by its tag.
            stand.getFragmentManager().executePendingTransactions();
            Dialog dialog = ((DialogFragment) stand.getFragmentManager().findFragmentByTag("login")).getDialog();
            ((EditText) dialog.findViewById(R.id.editLogin)).setText(user);
            ((EditText) dialog.findViewById(R.id.editPassword)).setText(password);
            dialog.findViewById(R.id.login).performClick();
            // Login is done when the app's isLogin flag turns true.
            assertTrue(AppTestSupport.waitFor(() -> app().isLogin, 20000));
        }
        click(stand.findViewById(R.id.gridPublishs), cd);
        Activity issues = next(stand);
        click(issues.findViewById(R.id.gridview1), ed);
        return (IssueDetailActivity) next(issues);
    }

    /** From here on PDFView's decoding never ends, so its listeners stay in place. */
    private static void holdRenderer() {
        // An executor that ignores each task, so PDFView's decoding never runs and never reaches
        // onError.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
    }

    /** The reader as openViewActivity opens it, for an issue downloaded through the flavor's PdfController. */
    private static ActivityController<PdfViewActivity> downloaded(String ed, int idPage) {
        // The issue is known locally only once the feed has been stored, so the lookup waits for
        // it.
        assertTrue(AppTestSupport.waitFor(() -> app().getDatasourceReadonly().getIssueByEd(ed) != null, 20000));
        int id = app().getDatasourceReadonly().getIssueByEd(ed).getDbId();
        app().getDownloaderController().addIssueForDownload(id);
        // The download is done when its status reaches 100 and the downloader is idle.
        assertTrue(AppTestSupport.waitFor(() -> app().getDatasourceReadonly().getIssue(id).getDownloadStatus() == 100
                && !app().getDownloaderController().isDownloading(), 30000));
        holdRenderer();
        // id_page chooses the page shown first; download=100 marks the issue as fully downloaded.
        Intent open = new Intent(app(), PdfViewActivity.class).putExtra("id_issue", id).putExtra("download", 100).putExtra("id_page", idPage);
        return Robolectric.buildActivity(PdfViewActivity.class, open).setup();
    }

    private static Fragment fragment(AppCompatActivity reader, int pageId) {
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            // Matches on the pageId of each fragment's "page" argument, so every fragment in the
            // manager must carry one.
            if (((Page) f.requireArguments().getSerializable("page")).getPageId() == pageId) return f;
        }
        throw new AssertionError("no fragment for page " + pageId);
    }

    private static PDFView pdfView(AppCompatActivity reader, int pageId) {
        return fragment(reader, pageId).requireView().findViewById(R.id.readerPdfView);
    }

    /** The page's listeners, as PDFView holds them from load() on (once it is laid out). */
    private static Callbacks listeners(PDFView view) {
        // callbacks is a private PDFView field, read by reflection; its onDraw is set only once
        // load() has run after layout.
        assertTrue(AppTestSupport.waitFor(() -> ((Callbacks) ReflectionHelpers.getField(view, "callbacks")).getOnDraw() != null, 10000));
        return ReflectionHelpers.getField(view, "callbacks");
    }

    /** PDFView drawing the shown page at the given size, then a tap at (x, y). */
    private static void drawAndTap(Callbacks page, float width, float height, float x, float y) {
        // Draws into a bitmap of the given size and reports that size as the page's drawn width
        // and height, with 0 as the page index.
        page.getOnDraw().onLayerDrawn(new Canvas(Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888)), width, height, 0);
        // An ACTION_UP at (x, y) with zero times, as a single tap delivers it.
        page.callOnTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The thumbnail strip's image that reports the given page position, once shown. */
    private static View thumbnail(AppCompatActivity reader, int position) {
        ViewPager thumbs = reader.findViewById(R.id.pdfReaderPagesViewPager);
        View[] found = new View[1];
        // Scans the pager's current children for a visible image tagged with the position; the
        // last match found wins.
        assertTrue(AppTestSupport.waitFor(() -> {
            for (int i = 0; i < thumbs.getChildCount(); i++) {
                View image = thumbs.getChildAt(i).findViewById(R.id.pdfReaderPagesImage);
                if (image.getVisibility() == View.VISIBLE && Integer.valueOf(position).equals(image.getTag())) found[0] = image;
            }
            return found[0] != null;
        }, 20000));
        return found[0];
    }

    /** The TTS engine's part: it has a voice and reports that it is ready. */
    private static TextToSpeech engineReady() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Sets a pt-BR voice and then calls the init listener with SUCCESS, as a ready engine
        // would, which lets the reader start speaking.
        tts.setVoice(new Voice("pt-BR", new Locale("pt", "BR"), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void readsADownloadedIssueFromTheNewsStand() throws Exception {
        IssueDetailActivity detail = detail("VIAGEM", "1001", null, null);
        int id = app().getDatasourceReadonly().getIssueByEd("1001").getDbId();
        // The first click downloads the issue; once it reaches 100, the same button opens the
        // reader.
        detail.findViewById(R.id.button).performClick();
        assertTrue(AppTestSupport.waitFor(() -> app().getDatasourceReadonly().getIssue(id).getDownloadStatus() == 100
                && !app().getDownloaderController().isDownloading(), 30000));
        holdRenderer();
        detail.findViewById(R.id.button).performClick();
        PdfViewActivity reader = (PdfViewActivity) next(detail);
        ViewPager pager = reader.findViewById(R.id.pagerPdf);
        // Issue 1001 has three pages, one pager item each.
        assertEquals(3, pager.getAdapter().getCount());
        Page first = app().getDatasourceReadonly().getAllPage(id, false).get(0);
        // Each page's PDF is stored at the path getPdfPath builds from the page file and the
        // issue's ed.
        assertTrue(new File(PdfFileExecute.getPdfPath(app(), first.getPdf(), "1001")).exists());

        // page 1 (600x800) drawn at 360x480: the video at (320,680) and the link to page 2 at (40,680)
        Callbacks page1 = listeners(pdfView(reader, 10011));
        // At 360 wide the scale is 360/600 = 0.6, so the video's corner (320,680) falls at
        // (192,408) and (220,420) lies inside it; the link's corner lands at (24,408), near the
        // tap at (100,420).
        drawAndTap(page1, 360, 480, 220, 420);
        Intent video = shadowOf(reader).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1001", video.getStringExtra("ed"));
        drawAndTap(page1, 360, 480, 100, 420);
        // The link turns the pager to item 1, the second page.
        assertEquals(1, pager.getCurrentItem());

        BottomNavigationView bar = reader.findViewById(R.id.pagerPdfBottomBar);
        bar.setSelectedItemId(R.id.nav_favorite);
        // The favorite applies to the page shown, so only page index 1 gets the flag 1.
        assertEquals(1, app().getDatasourceReadonly().getAllPage(id, false).get(1).getFavority());

        bar.setSelectedItemId(R.id.nav_mode_view);
        PDFView page2 = pdfView(reader, 10012);
        // The load-complete callback is fired as the renderer would, then PDFView's private
        // nightMode field is read.
        listeners(page2).callOnLoadComplete(1);
        assertTrue(ReflectionHelpers.<Boolean>getField(page2, "nightMode"));

        reader.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.nav_share));
        // The share is sent through a chooser, so the share intent sits in the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared link names the issue and page 10012, the page currently shown.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("read?ed=1001&ipg=10012"));

        bar.setSelectedItemId(R.id.nav_dynamic_read);
        TextToSpeech tts = engineReady();
        // Read-aloud speaks the shown page's text once the engine reports ready.
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("Três dias no litoral norte"));
    }

    @Test
    public void readsAnIssueOnlineFromItsDetail() throws Exception {
        // This issue is reached after logging in, which makes the online button show.
        IssueDetailActivity detail = detail("DIARIO", "2001", "visitante", "visitante123");
        View online = detail.findViewById(R.id.btnOnline);
        assertTrue(AppTestSupport.waitFor(() -> online.getVisibility() == View.VISIBLE, 10000));
        online.performClick();
        PdfViewActivity reader = (PdfViewActivity) next(detail);
        ViewPager pager = reader.findViewById(R.id.pagerPdf);
        assertTrue(AppTestSupport.waitFor(() -> pager.getAdapter() != null, 20000));
        assertEquals(2, pager.getAdapter().getCount());
        // Online pages are cached under the reader's cache dir, named by page id.
        assertTrue(AppTestSupport.waitFor(() -> new File(reader.getCacheDir(), "20011.pdf").exists()
                && new File(reader.getCacheDir(), "20012.pdf").exists(), 20000));

        BottomNavigationView bar = reader.findViewById(R.id.pagerPdfBottomBar);
        bar.setSelectedItemId(R.id.nav_choose_book);
        View thumb = thumbnail(reader, 1);
        // Showing the thumbnail for position 1 writes page 20012's thumbnail into the cache.
        assertTrue(new File(reader.getCacheDir(), "20012_thumb.jpg").exists());
        thumb.performClick();
        assertEquals(1, pager.getCurrentItem());

        bar.setSelectedItemId(R.id.nav_dynamic_read);
        // The speech engine is created only after online loading, so the test waits for it before
        // calling engineReady.
        assertTrue(AppTestSupport.waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null, 20000));
        assertTrue(shadowOf(engineReady()).getLastSpokenText().startsWith("Preço do café sobe"));
    }

    /** Spread k holds pages 2k-1 and 2k (page 0 alone); the reader turns itself when the device does. */
    @Test
    public void landscapeShowsSpreadsMergedFromThePagePdfs() throws Exception {
        ActivityController<PdfViewActivity> controller = downloaded("1001", 10013);
        // Opened at page 10013, the third page, which is pager item 2.
        assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.pagerPdf)).getCurrentItem());
        RuntimeEnvironment.setQualifiers("land");
        // The reader is read again from the controller after the change, since the change can
        // recreate it.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        PdfViewActivity reader = controller.get();
        ViewPager pager = reader.findViewById(R.id.pagerPdf);
        assertEquals(2, pager.getAdapter().getCount());
        // Page index 2 falls in spread k = 1, which holds pages 1 and 2 (2k-1 and 2k); page 0
        // alone is spread 0, so three pages make two spreads.
        assertEquals(1, pager.getCurrentItem());
        android.view.Menu bar = new org.robolectric.fakes.RoboMenu(reader);
        reader.onCreateOptionsMenu(bar);
        // The title counts pages from 1: spread 1 shows pages 2 and 3 of 3.
        assertEquals("2-3/3", bar.findItem(R.id.nav_page_index).getTitle().toString());
        Fragment spread = fragment(reader, 10012);
        assertTrue(spread instanceof PdfViewLandscapeFragment);
        // A spread fragment is keyed by its first page (10012) and carries the second one (10013)
        // as "page2".
        assertEquals(10013, ((Page) spread.requireArguments().getSerializable("page2")).getPageId());
        File merged = new File(reader.getExternalCacheDir(), "10012_10013.pdf");
        // The spread's two page PDFs are merged into one file in the external cache, named after
        // both page ids.
        assertTrue(AppTestSupport.waitFor(merged::exists, 10000));
        try (PDDocument doc = PDDocument.load(merged)) {
            assertEquals(2, doc.getNumberOfPages());
        }

        // thumbnails: page 1 opens spread 0; the index's third entry (page 3) opens spread 1
        ((BottomNavigationView) reader.findViewById(R.id.pagerPdfBottomBar)).setSelectedItemId(R.id.nav_choose_book);
        // Position 0 is page index 0, alone in spread 0.
        thumbnail(reader, 0).performClick();
        assertEquals(0, pager.getCurrentItem());
        ((TabLayout) reader.findViewById(R.id.pdfReaderPagesTabLayout)).getTabAt(1).select();
        // Position 2 is page index 2, which lives in spread 1.
        thumbnail(reader, 2).performClick();
        assertEquals(1, pager.getCurrentItem());

        RuntimeEnvironment.setQualifiers("port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(3, pager.getAdapter().getCount());
        // Back in portrait, spread 1 maps to its first page, index 2k-1 = 1.
        assertEquals(1, pager.getCurrentItem());
    }

    /** Link rectangles are the feed's page coordinates scaled to the size the page is drawn at. */
    @Test
    public void linkRectanglesAreScaledToTheDrawnPage() {
        PdfViewActivity reader = downloaded("1001", 10013).get();
        ViewPager pager = reader.findViewById(R.id.pagerPdf);
        assertEquals(2, pager.getCurrentItem());
        Callbacks page3 = listeners(pdfView(reader, 10013));
        // the link at (40,600) 260x50 on the 600x800 page, drawn at 300x400: (20,300)-(150,325)
        drawAndTap(page3, 300, 400, 30, 620);
        // (30,620) lies below the scaled link, which ends at y 325, so the tap opens nothing and
        // only hides the action bar.
        assertFalse(reader.getSupportActionBar().isShowing());
        assertNull(shadowOf(reader).getNextStartedActivity());
        // (140,310) lies inside (20,300)-(150,325), so the link opens in a browser.
        drawAndTap(page3, 300, 400, 140, 310);
        Intent browser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/pousadas", browser.getDataString());
    }

    /** The word search: the search dialog starts SearchableWordActivity, and the page found comes back. */
    @Test
    public void searchResultOpensThePageFound() {
        PdfViewActivity reader = downloaded("1001", 10011).get();
        ((BottomNavigationView) reader.findViewById(R.id.pagerPdfBottomBar)).setSelectedItemId(R.id.nav_search);
        // the search dialog's part: it starts the searchable activity with the words typed
        reader.startActivity(new Intent(Intent.ACTION_SEARCH).setClass(reader, SearchableWordActivity.class).putExtra(SearchManager.QUERY, "campings"));
        // The reader sends the search on as a start-for-result with SEARCH_RESULT as the request
        // code.
        ShadowActivity.IntentForResult search = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(PdfViewActivity.SEARCH_RESULT, search.requestCode);

        SearchableWordActivity words = Robolectric.buildActivity(SearchableWordActivity.class, search.intent).setup().get();
        ListView results = words.findViewById(R.id.listView);
        // "campings" is found on one page only.
        assertEquals(1, results.getCount());
        Callbacks page = ReflectionHelpers.getField(words.findViewById(R.id.readerSearchPdfView), "callbacks");
        // callOnTap returns true when the tap is handled; a tap on the result page finishes the
        // search activity with a result intent.
        assertTrue(page.callOnTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0)));
        assertTrue(words.isFinishing());
        assertNotNull(shadowOf(words).getResultIntent());

        // Hands the search result back to the reader as the system would; the reader then turns to
        // item 2, the page holding the word.
        shadowOf(reader).receiveResult(search.intent, shadowOf(words).getResultCode(), shadowOf(words).getResultIntent());
        assertEquals(2, ((ViewPager) reader.findViewById(R.id.pagerPdf)).getCurrentItem());
    }
}
