/*
 * Drives PdfController directly against the test backend. The controller is put into the app by
 * reflection in place of its downloaderController. The tests queue issues, cancel them, delete
 * them or block page writes, then poll the issue's download status in the database along with the
 * controller's hasDownload and isDownloading. Two tests hook the JDK's CookieHandler, which
 * HttpURLConnection consults before each request, to hold requests or act at a chosen request, and
 * each restores the previous handler in a finally block. Page files go under the app's external
 * downloads folder, in a subfolder named after the edition.
 */
package com.maven.mavenflip.downloader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.events.EventDownloadUpdated;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;

import java.io.File;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Issues downloaded as one PDF a page, as the PDF flavours' screens drive PdfController. */
@RunWith(RobolectricTestRunner.class)
public class PdfDownloadTest {

    private MavenFlipApp app;
    /**
     * Created anew in each start(), so every test begins with a controller only it has used.
     */
    private PdfController controller;

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /** The catalogue the app fetches at start, and the downloader MavenFlipApp makes in the PDF flavours. */
    @Before
    public void start() {
        app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        // Waits up to 20 seconds for the catalogue fetched at app start to hold both editions the
        // tests use.
        assertTrue(AppTestSupport.waitFor(() -> issue("2001") != null && issue("1001") != null, 20000));
        controller = new PdfController(app);
        // Writes the app's private field, so app code that reads downloaderController, such as the
        // deleteIssue calls below, reaches the same controller the test drives.
        ReflectionHelpers.setField(app, "downloaderController", controller);
    }

    private Issue issue(String ed) {
        return app.getDatasourceReadonly().getIssueByEd(ed);
    }

    private File folder(String ed) {
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ed);
    }

    private boolean downloaded(String ed) {
        // Done means status 100 and no download held by the controller. Waiting on both stops a
        // test from moving on while the controller is still finishing.
        return AppTestSupport.waitFor(() -> issue(ed).getDownloadStatus() == 100 && !controller.hasDownload(), 20000);
    }

    @Test
    public void downloadsEachPageAsPdfThenDeletesTheIssue() throws Exception {
        int id = issue("2001").getDbId();
        controller.addIssueForDownload(id);
        // isDownloading is already true right after queueing, before any request has completed.
        assertTrue(controller.isDownloading("2001"));
        assertTrue(downloaded("2001"));
        // The last sticky event reports this edition at 100.
        assertEquals(new EventDownloadUpdated("2001", 100), EventBus.getDefault().getStickyEvent(EventDownloadUpdated.class));
        List<Page> pages = app.getDatasourceReadonly().getAllPage(id, false);
        assertEquals(2, pages.size());
        for (Page page : pages) {
            File pdf = new File(PdfFileExecute.getPdfPath(app, page.getPdf(), "2001"));
            // Each page file is checked by its leading bytes. ISO-8859-1 maps each byte to one
            // char, so the check reads the raw header.
            assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
            // Thumbnail and text state are both 2 for every page.
            assertEquals(2, page.getDownloadThumb());
            assertEquals(2, page.getDownloadText());
        }

        app.deleteIssue(id);
        assertEquals(0, issue("2001").getDownloadStatus());
        // Deletion empties the edition folder but keeps the folder itself, because list() returns
        // null for a missing directory and this line would then throw.
        assertEquals(0, folder("2001").list().length);
        assertTrue(app.getDatasourceReadonly().getAllPage(id, false).isEmpty());

        // A further download after the delete shows the controller still takes new work.
        controller.addIssueForDownload(issue("1001").getDbId());
        assertTrue(downloaded("1001"));
        assertFalse(controller.isDownloading());
    }

    /** Runs the action on the app's thread at each request (the JDK asks the CookieHandler first). */
    private static CookieHandler onRequest(Consumer<URI> action) {
        // Returned so the caller can restore it, because setDefault is JVM-wide and the hook would
        // otherwise stay in place for later tests.
        CookieHandler previous = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                // Runs on the thread making the request, so blocking here holds that request back.
                action.accept(uri);
                return Collections.emptyMap();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        return previous;
    }

    @Test
    public void cancelledDownloadEndsAndCanBeStartedAgain() {
        int id = issue("2001").getDbId();
        // The threads whose first part request is being held.
        List<Thread> held = new CopyOnWriteArrayList<>();
        AtomicBoolean restarting = new AtomicBoolean();
        // Opened by the first part request of the restarted download, or in the finally block.
        CountDownLatch restarted = new CountDownLatch(1);
        // the parts (PDFs, thumbs, texts) that the first download has begun are still coming in when
        // the reader starts it again; they arrive once the new download is under way
        CookieHandler cookies = onRequest(uri -> {
            // A thread that has been held once passes freely afterwards, so each thread is held at
            // most once.
            if (String.valueOf(uri.getQuery()).contains("ed=2001") || held.contains(Thread.currentThread())) {
                return; // the pages feed, or a late part's next request
            }
            // Before the restart every part request parks here until the latch opens. The
            // interrupts sent by cancelling are swallowed and the wait resumes, so the cancelled
            // parts stay in flight.
            if (!restarting.get()) {
                held.add(Thread.currentThread());
                while (true) {
                    try {
                        restarted.await();
                        return;
                    } catch (InterruptedException cancelled) {
                        // the transfer goes on, as a socket read does
                    }
                }
            }
            // The first part request of the new download releases the held threads and joins each
            // for up to 10 seconds, so the late parts complete while the new download runs. Later
            // calls to countDown on the opened latch do nothing.
            restarted.countDown();
            for (Thread late : held) {
                try {
                    late.join(10000);
                } catch (InterruptedException ignored) {
                }
            }
        });
        try {
            controller.addIssueForDownload(id);
            // At least two part requests must be parked before cancelling, so more than one stale
            // part is in flight.
            assertTrue(AppTestSupport.waitFor(() -> held.size() >= 2, 20000));
            controller.cancelDownloadIssue(id);
            // The controller reports itself idle at once, even though the held threads have not
            // finished.
            assertFalse(controller.hasDownload());
            assertFalse(controller.isDownloading());

            restarting.set(true);
            controller.addIssueForDownload(id);
            // the late parts of the cancelled download count for nothing in the new one
            assertTrue(downloaded("2001"));
            // The progress counter ends exactly at its max.
            assertEquals(issue("2001").getDownloadMax(), issue("2001").getDownloadActual());
        } finally {
            // Opens the latch even if an assert failed, so no held thread stays parked after the
            // test.
            restarted.countDown();
            CookieHandler.setDefault(cookies);
        }
    }

    @Test
    public void cancellingOneIssueLeavesAnotherDownloading() {
        controller.addIssueForDownload(issue("2001").getDbId());
        controller.addIssueForDownload(issue("1001").getDbId());
        // Cancelled straight after queueing, while 1001 is still queued or running.
        controller.cancelDownloadIssue(issue("2001").getDbId());
        assertTrue(downloaded("1001"));
        assertFalse(controller.isDownloading("2001"));
    }

    /** Issues of two publications queued one right after the other each download their own pages. */
    @Test
    public void issuesOfTwoPublicationsDownloadSideBySide() {
        controller.addIssueForDownload(issue("2001").getDbId());
        controller.addIssueForDownload(issue("1001").getDbId());
        assertTrue(downloaded("2001"));
        assertTrue(downloaded("1001"));
        assertEquals(issue("2001").getDownloadMax(), issue("2001").getDownloadActual());
        assertEquals(issue("1001").getDownloadMax(), issue("1001").getDownloadActual());
    }

    @Test
    public void cancelWhileThePagesFeedIsStoredStopsBeforeWriting() throws Exception {
        int id = issue("2001").getDbId();
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from any thread, such as a download worker, because an exception
        // there would not fail the test on its own.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        AtomicBoolean deleted = new AtomicBoolean();
        // the issue is cancelled and deleted (IssueDetailActivity's cancel) while its pages feed comes in
        CookieHandler cookies = onRequest(uri -> {
            // compareAndSet limits the delete to the first pages-feed request.
            if (String.valueOf(uri.getQuery()).contains("ed=2001") && deleted.compareAndSet(false, true)) {
                app.deleteIssue(id);
            }
        });
        try {
            controller.addIssueForDownload(id);
            // Pages present after the delete show that the feed was stored after it.
            assertTrue(AppTestSupport.waitFor(() -> deleted.get() && !app.getDatasourceReadonly().getAllPage(id, false).isEmpty(), 20000));
            // This wait is expected to time out after 3 seconds without a non-empty edition folder
            // appearing.
            assertFalse(AppTestSupport.waitFor(() -> folder("2001").isDirectory() && folder("2001").list().length > 0, 3000));
            assertTrue(uncaught.toString(), uncaught.isEmpty());
        } finally {
            CookieHandler.setDefault(cookies);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Outside the try, with the hook removed, the same issue downloads in full.
        controller.addIssueForDownload(id);
        assertTrue(downloaded("2001"));
    }

    @Test
    public void failedPageEndsTheDownloadShortOfDone() throws Exception {
        // The edition folder's path is taken by a plain file.
        File blocker = folder("2001");
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile()); // no folder for the page PDFs can be made
        int id = issue("2001").getDbId();
        controller.addIssueForDownload(id);
        assertTrue(AppTestSupport.waitFor(() -> !controller.hasDownload(), 20000));
        // The download stops at status 66 rather than 100, and the controller is idle.
        assertEquals(66, issue("2001").getDownloadStatus());
        assertFalse(controller.isDownloading());

        // Once the file is removed, the next attempt can create the folder and finish.
        assertTrue(blocker.delete());
        controller.addIssueForDownload(id);
        assertTrue(downloaded("2001"));
    }

    @Test
    public void brokenTransferLeavesNoPartialPdf() throws Exception {
        // Listens on the loopback address with a backlog of 1, on a port the system chooses.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    OutputStream out = s.getOutputStream();
                    // Declares a chunk of 0x400, or 1024, bytes but sends only the 9-byte PDF
                    // header before closing the socket, so the client reads a truncated body.
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n%PDF-1.4\n".getBytes("ISO-8859-1"));
                    out.flush();
                } catch (Exception ignored) {
                }
            });
            peer.start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/pdf/90011.pdf";
            AtomicBoolean failed = new AtomicBoolean();
            // run() is called on this thread, so the transfer has ended before the asserts run.
            new PdfFileExecute().downloadPdf(app, url, new PdfFileExecute.DownloadPdfDelegate() {
                @Override
                public void Downloaded(String path) {
                }

                @Override
                public void DownloadError() {
                    failed.set(true);
                }
            }, "9001", false).run();
            peer.join();
            assertTrue(failed.get());
            // After the failed transfer, hasCompatibility returns false for this URL and edition.
            assertFalse(PdfFileExecute.hasCompatibility(app, url, "9001"));
        }
    }
}
