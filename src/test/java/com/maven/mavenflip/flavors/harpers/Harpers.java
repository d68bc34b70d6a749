package com.maven.mavenflip.flavors.harpers;

import static com.maven.mavenflip.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.view.activity.SplashActivity;
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersMainActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The host's part for the harpers tests: the app from its start, rows, the drawer, started activities. */
final class Harpers {

    private Harpers() {
    }

    /** Drops the EventBus (a static) that this test's activities registered with, before the next test's app starts. */
    static void dropEventBus() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** The app from the launcher to its home. */
    static NeoFlipHarpersMainActivity main() throws Exception {
        Activity home = AppTestSupport.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 5000);
        assertEquals(NeoFlipHarpersMainActivity.class, home.getClass());
        return (NeoFlipHarpersMainActivity) home;
    }

    static Repository db(Activity a) {
        return ((MavenFlipApp) a.getApplication()).getDatasourceReadonly();
    }

    static Fragment shown(NeoFlipHarpersMainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("Frag");
    }

    /** The list once it holds at least min rows. */
    static RecyclerView list(View list, int min) {
        RecyclerView r = (RecyclerView) list;
        assertTrue(waitFor(() -> r.getAdapter() != null && r.getAdapter().getItemCount() >= min, 20000));
        return r;
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks the drawer's entry with this title, as a tap on it does. */
    static void drawer(NeoFlipHarpersMainActivity main, String title) {
        NavigationView nav = main.findViewById(R.id.navigationView);
        MenuBuilder menu = (MenuBuilder) nav.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                menu.performItemAction(item, 0);
                waitFor(() -> false, 300);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    static Intent started(Activity a, Class<?> cls) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The text that the chooser the activity started would share. */
    static String shared(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, next.getAction());
        return next.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Answers yes to the dialog shown last. */
    static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> false, 300);
    }

    @SuppressWarnings("unchecked")
    static <A extends Activity> A open(Intent intent) throws Exception {
        Class<A> cls = (Class<A>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
