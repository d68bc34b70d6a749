package com.maven.mavenflip.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.view.menu.MenuBuilder;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The classic screens as a user reaches them: the home after the start, its options menu, what a tap starts. */
final class AccountSupport {

    private AccountSupport() {
    }

    static MavenFlipApp app() {
        return (MavenFlipApp) RuntimeEnvironment.getApplication();
    }

    /** The stand-in backend's address (R.string.rootUrl). */
    static String url(String path) {
        return app().getString(R.string.rootUrl) + path;
    }

    /** The news stand, once the start's catalogue refresh has stored the client's settings. */
    static MavenFlipBaseActivity home() throws Exception {
        MavenFlipBaseActivity home = (MavenFlipBaseActivity) AppTestSupport.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 5000);
        assertTrue(AppTestSupport.waitFor(() -> !app().loadingPublishs && !app().loadingIssues, 60000));
        return home;
    }

    static Menu options(Activity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Taps a shown item of the activity's options menu: its android:onClick handler runs. */
    static void menu(Activity activity, int id) {
        Menu menu = options(activity);
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
    }

    /** Starts the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return (T) Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static String loaded(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    static Dialog dialog(Activity activity, String tag) {
        activity.getFragmentManager().executePendingTransactions();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }
}
