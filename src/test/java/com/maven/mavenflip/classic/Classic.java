package com.maven.mavenflip.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.activity.NewsStandActivity;
import com.maven.mavenflip.view.activity.SplashActivity;

import com.facebook.FacebookSdk;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The user's part in the classic family's tests: start the app, tap, log in, follow what a tap starts. */
final class Classic {

    private Classic() {
    }

    static MavenFlipApp app() {
        return (MavenFlipApp) RuntimeEnvironment.getApplication();
    }

    /** The app started from its launcher up to the news stand, once the catalogue is stored. */
    static NewsStandActivity stand() throws Exception {
        started();
        Activity home = AppTestSupport.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 5000);
        assertTrue(AppTestSupport.waitFor(() -> !app().loadingPublishs && !app().loadingIssues, 120000));
        return (NewsStandActivity) home;
    }

    /**
     * The backend, and this test's app as the one process it would be: FacebookSdk keeps the first
     * Application it was given (its init runs once per JVM), while Robolectric makes one per test.
     */
    static void started() throws Exception {
        AppTestSupport.startBackend();
        Field context = FacebookSdk.class.getDeclaredField("applicationContext");
        context.setAccessible(true);
        context.set(null, app());
    }

    /** The stored issue, or null while its publication isn't stored (a refresh rewrites them). */
    static Issue issue(String cd, String ed) {
        Repository db = app().getDatasourceReadonly();
        Publish publish = db.getPublishByCd(cd);
        return publish == null ? null : db.getIssueByEd(publish.getDbId(), ed);
    }

    /** The intent of the activity that `from` starts next. */
    static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        assertTrue(AppTestSupport.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 10000));
        return next[0];
    }

    /** The activity that `from` starts next, started as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = started(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps an item of the activity's action bar menu (the publish menu), as its onClick names it. */
    static void menu(Activity activity, int itemId) {
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        assertTrue(AppTestSupport.waitFor(() -> bar.getMenu().findItem(itemId) != null, 5000));
        assertTrue(bar.getMenu().performIdentifierAction(itemId, 0));
    }

    /** A finger down and up on the view (the handlers that listen to touches, not clicks). */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The view under root that shows this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Logs in through the login dialog that openLogin() shows, and waits for the permission feed. */
    static void login(MavenFlipBaseActivity home, String user, String password, String boughtCd, String boughtEd) {
        home.openLogin();
        home.getFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogFragment) home.getFragmentManager().findFragmentByTag("login")).getDialog();
        ((EditText) dialog.findViewById(R.id.editLogin)).setText(user);
        ((EditText) dialog.findViewById(R.id.editPassword)).setText(password);
        dialog.findViewById(R.id.login).performClick();
        assertTrue(AppTestSupport.waitFor(() -> app().isLogin && issue(boughtCd, boughtEd) != null && issue(boughtCd, boughtEd).getBuy() == 2, 30000));
    }
}
