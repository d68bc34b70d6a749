/*
 * Starts SplashActivity with the test backend running and checks that the activity reached from it
 * within 5 s is NewsStandActivity. It also checks that the news stand's publications grid and
 * categories grid are in its layout.
 */
package com.maven.mavenflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.maven.mavenflip.view.activity.NewsStandActivity;
import com.maven.mavenflip.view.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The default flavor starts at the splash and reaches the classic news stand. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    @Test
    public void splashLeadsToTheNewsStand() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity home = AppTestSupport.follow(splash, 5000);
        assertEquals(NewsStandActivity.class, home.getClass());
        // findViewById returns null when the inflated layout lacks the view, so these two asserts
        // catch a news stand shown with another layout.
        assertNotNull(home.findViewById(R.id.gridPublishs));
        assertNotNull(home.findViewById(R.id.gridCategories));
    }
}
