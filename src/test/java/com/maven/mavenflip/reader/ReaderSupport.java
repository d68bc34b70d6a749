/*
 * Helpers the reader tests share to reach a reader the way a user does, and to act on it as the
 * platform would. open walks through the splash, the publication grid, the issue grid and the
 * detail screen, pressing the detail button once to download and again to read. It keeps the issue
 * list in the static field issues for later reuse. downloaded takes a shortcut through the
 * downloader instead. Both treat a download status of 30 on the issue row as finished. shown, tap
 * and goTo all lean on idle and frame to turn the main looper and draw, so views lay out, images
 * decode and dialogs appear before they are read.
 */
package com.maven.mavenflip.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.util.TouchImageViewSubsampling;
import com.maven.mavenflip.view.activity.SplashActivity;
import com.maven.mavenflip.view.activity.ViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The reader's path from the app's start, and the host's part in it: frames drawn, taps, dialogs. */
final class ReaderSupport {

    /** The issue list the last {@link #open} went through. */
    static Activity issues;

    private ReaderSupport() {
    }

    static MavenFlipApp app() {
        return (MavenFlipApp) RuntimeEnvironment.getApplication();
    }

    /** News stand → publication → issue detail → download → read, as a new user does. */
    static ViewActivity open(String cd, String ed) throws Exception {
        MavenFlipApp app = app();
        // The splash screen is followed to the home screen, then the test waits for both catalogue
        // loads to stop before it looks up the publication.
        Activity home = AppTestSupport.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 5000);
        AppTestSupport.waitFor(() -> !app.loadingIssues && !app.loadingPublishs, 30000);
        AdapterView<?> publications = home.findViewById(R.id.gridPublishs);
        // position finds the row by its code, since grid order depends on the catalogue that was
        // loaded.
        click(publications, position(publications, cd));
        issues = AppTestSupport.follow(home, 3000);
        AdapterView<?> grid = issues.findViewById(R.id.gridview1);
        click(grid, position(grid, ed));
        Activity detail = AppTestSupport.follow(issues, 3000);
        // The same detail button is pressed twice: first to start the download, then, once the
        // status reaches 30, to open the reader.
        detail.findViewById(R.id.button).performClick();
        int id = issueId(cd, ed);
        AppTestSupport.waitFor(() -> app.getDatasourceReadonly().getIssue(id).getDownloadStatus() == 30, 60000);
        detail.findViewById(R.id.button).performClick();
        return (ViewActivity) AppTestSupport.follow(detail, 2000);
    }

    /** The issue downloaded the quick way, once the start's catalogue refresh is done (for rules tests). */
    static int downloaded(String cd, String ed) {
        MavenFlipApp app = app();
        // Waits until the catalogue refresh has stopped and both the publication row and the issue
        // row exist, so that issueId below finds them.
        AppTestSupport.waitFor(() -> !app.loadingIssues && app.getDatasourceReadonly().getPublishByCd(cd) != null
                && app.getDatasourceReadonly().getIssueByEd(app.getDatasourceReadonly().getPublishByCd(cd).getDbId(), ed) != null, 30000);
        int id = issueId(cd, ed);
        // The download is queued with the downloader directly, skipping the screens, and the wait
        // uses the same status of 30.
        app.getDownloaderController().addIssueForDownload(id);
        AppTestSupport.waitFor(() -> app.getDatasourceReadonly().getIssue(id).getDownloadStatus() == 30, 60000);
        return id;
    }

    /**
     * Looks the issue up by publication code, then by edition; a missing publication or issue
     * makes the chained calls throw a NullPointerException.
     */
    static int issueId(String cd, String ed) {
        Repository db = app().getDatasourceReadonly();
        return db.getIssueByEd(db.getPublishByCd(cd).getDbId(), ed).getDbId();
    }

    private static int position(AdapterView<?> list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows are compared by publication code when the adapter holds Publish items, and
            // otherwise by issue edition, so any other item type fails the cast.
            if (item instanceof Publish ? ((Publish) item).getCd().equals(key) : ((Issue) item).getEd().equals(key)) {
                return i;
            }
        }
        // A key missing from the list fails the test, naming the key.
        throw new AssertionError(key + " is not listed");
    }

    static void click(AdapterView<?> list, int position) {
        // getChildAt counts only visible children, hence the offset by the first visible position;
        // a row that is not laid out is built from the adapter, so the click still carries a view.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        if (child == null) {
            child = list.getAdapter().getView(position, null, (ViewGroup) list);
        }
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
    }

    /** Turns the main looper for a while (taps wait out the double-tap timeout). */
    static void idle(long ms) {
        // Robolectric's paused main looper runs posted tasks only when it is advanced; this runs
        // everything due within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws a frame of the activity, as the screen would; with a name, also writes target/screenshots/NAME.png. */
    static void frame(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1 pixel because createBitmap rejects a zero size, which a window
        // not yet laid out would give.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        if (name != null) {
            // The folder is created when absent, relative to the working directory.
            new File("target/screenshots").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screenshots/" + name + ".png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** The page view of the reader's current position, its image decoded and drawn. */
    static TouchImageViewSubsampling shown(ViewActivity reader) {
        MavenFlipApp app = (MavenFlipApp) reader.getApplication();
        int position = ViewActivity.mViewPager.getCurrentItem();
        // Fewer positions than pages means spreads, and then position p looks for page index 2p:
        // position 1 looks for index 2, the third page. The index is capped at the last page.
        boolean spread = ViewActivity.mViewPager.getAdapter().getCount() < app.pages.size();
        Page want = app.pages.get(Math.min(app.pages.size() - 1, spread ? position * 2 : position));
        TouchImageViewSubsampling[] found = new TouchImageViewSubsampling[1];
        // A pager child matches when either of its pages is the wanted one, because in a spread
        // that page may be the left or the right half. A frame is drawn each round, and the wait
        // ends once the matched view reports it is ready.
        AppTestSupport.waitFor(() -> {
            for (int i = 0; i < ViewActivity.mViewPager.getChildCount(); i++) {
                TouchImageViewSubsampling view = ViewActivity.mViewPager.getChildAt(i).findViewById(R.id.imageView);
                Page left = view.getPage(), right = view.getPage2();
                if ((left != null && left.getDbId() == want.getDbId()) || (right != null && right.getDbId() == want.getDbId())) {
                    found[0] = view;
                }
            }
            try {
                frame(reader, null);
            } catch (Exception e) {
                // frame's checked exception is wrapped so it can leave the lambda.
                throw new IllegalStateException(e);
            }
            return found[0] != null && found[0].isReady();
        }, 20000);
        return found[0];
    }

    /** Taps the current position's image at (x, y), fractions of its width and height. */
    static void tap(ViewActivity reader, float x, float y) {
        TouchImageViewSubsampling view = shown(reader);
        // The fractions scale the source image's size and are then mapped to view pixels, so the
        // tap follows the current zoom and pan.
        PointF at = view.sourceToViewCoord(view.getSWidth() * x, view.getSHeight() * y);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart on one point make a single tap, and the 400 ms idle lets
        // the double-tap wait pass so it is delivered.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        idle(400);
    }

    /** The go-to-page dialog with the number typed and OK pressed. */
    static void goTo(ViewActivity reader, String number) {
        reader.gotoPage((View) null);
        idle(100);
        // The dialog is a fragment tagged "gotoPage" that exists only after the looper runs, hence
        // the idle before it is looked up.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) reader.getFragmentManager().findFragmentByTag("gotoPage")).getDialog();
        ((EditText) dialog.findViewById(R.id.pageNumber)).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog is closed after OK, and the looper then runs so the page turn or the toast
        // takes effect.
        dialog.dismiss();
        idle(100);
    }

    static Intent started(Activity activity) {
        // Takes the next started intent off the activity's queue, so each call returns a different
        // intent, or null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the activity an intent names, as Android would. */
    static Activity start(Intent intent) throws Exception {
        // The class named by the intent's component is loaded and taken through full setup, so an
        // intent without a component fails here.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }
}
