package com.maven.mavenflip.flavors.news;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.AppTestSupport;
import com.maven.mavenflip.R;
import com.maven.mavenflip.view.activity.SplashActivity;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.adapter.DrawerItemAdapter;
import com.maven.noticias.adapter.NewsAdapter;
import com.maven.noticias.model.News;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The news flavor's start, and the taps a user makes on its lists. */
final class NewsTestSupport {

    private NewsTestSupport() {
    }

    /** From the launcher to the news home, with its first page of news shown. */
    static NewsActivity start() throws Exception {
        gpsAsked();
        Activity home = AppTestSupport.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 5000);
        NewsActivity news = (NewsActivity) home;
        assertTrue(AppTestSupport.waitFor(() -> !titles(news).isEmpty() && tag(news, "Economia") != null, 30000));
        return news;
    }

    /**
     * As after a former start whose GPS request was answered: else NewsActivity taps "my region" itself
     * a minute after it starts, on a Timer thread that outlives the test.
     */
    static void gpsAsked() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("PGCA", true).commit();
    }

    /**
     * Stops and destroys the activities a test left open, as leaving the app does: else their "login-done"
     * receivers (LocalBroadcastManager outlives the test) rebuild their views in a later test's login.
     */
    static void closeAll() {
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED}) {
            for (Activity a : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))) {
                if (stage == Stage.RESUMED) {
                    i.callActivityOnPause(a);
                }
                if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED) {
                    i.callActivityOnStop(a);
                }
                i.callActivityOnDestroy(a);
            }
        }
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recycler_news);
    }

    static List<News> news(Activity a) {
        RecyclerView.Adapter<?> adapter = list(a).getAdapter();
        return adapter instanceof NewsAdapter ? ((NewsAdapter) adapter).getArrNews() : new ArrayList<>();
    }

    static List<String> titles(Activity a) {
        List<String> t = new ArrayList<>();
        for (News n : news(a)) {
            t.add(n.getTitle());
        }
        return t;
    }

    /** Taps the row at the first adapter position that matches, scrolled into view. */
    static void tapRow(RecyclerView rv, IntPredicate match) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (match.test(i)) {
                rv.scrollToPosition(i);
                final int p = i;
                assertTrue(AppTestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(p) != null, 3000));
                rv.findViewHolderForAdapterPosition(p).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    static void tapNews(Activity a, String title) {
        tapRow(list(a), i -> news(a).get(i).getTitle().equals(title));
    }

    static View tag(Activity a, String name) {
        RecyclerView tags = a.findViewById(R.id.recycler_tags);
        for (int i = 0; tags != null && i < tags.getChildCount(); i++) {
            TextView t = tags.getChildAt(i).findViewById(R.id.tag_name);
            if (t != null && t.getText().toString().equalsIgnoreCase(name)) {
                return tags.getChildAt(i);
            }
        }
        return null;
    }

    static void tapTag(Activity a, String name) {
        tag(a, name).performClick();
    }

    static void tapDrawer(Activity a, String name) {
        RecyclerView drawer = a.findViewById(R.id.news_drawer);
        DrawerItemAdapter adapter = (DrawerItemAdapter) drawer.getAdapter();
        tapRow(drawer, i -> adapter.getItem(i).getName().equals(name));
    }

    /** The news an activity started to show. */
    static News detailOf(Intent intent) {
        return (News) intent.getSerializableExtra("news");
    }
}
