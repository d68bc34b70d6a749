package com.maven.noticias.util;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.maven.mavenflip.R;

import java.util.HashMap;

/**
 * Simple implementation of an {@link Application} that can be used to get a {@link GoogleAnalytics}
 * {@link Tracker}. The singleton pattern is implemented and the tracker should be accessed through
 * {@link AnalyticsApplication#getDefaultTracker()} .
 * <p/>
 * <p>Singleton implementations in Application classes must be specified in the
 * <code>android:name</code> parameter of the <code>application</code> tag in the app's Manifest.</p>
 */
public class AnalyticsApplication extends Application {

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    private Tracker mTracker;
    private Tracker appTracker;

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            try {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
                mTracker = analytics.newTracker(R.xml.global_tracker);
            } catch (Exception e) {

            }
        }
        return mTracker;
    }

    synchronized public Tracker getAppTracker(String track) {
        if (appTracker == null) {
            try {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
                appTracker = analytics.newTracker(track);
            } catch (Exception e) {

            }
        }
        return appTracker;
    }

    synchronized public Tracker getTracker(TrackerName key) {
        if (!mTrackers.containsKey(key)) {
            try {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                Tracker t = null;
                if(key == TrackerName.APP_TRACKER){
                    t = analytics.newTracker(0);
                }else if(key == TrackerName.GLOBAL_TRACKER){
                    t = analytics.newTracker(R.xml.global_tracker);
                }
                else {
                    t = analytics.newTracker(R.xml.ecommerce_tracker);
                }
                mTrackers.put(key,t);
            } catch (Exception e) {

            }
        }
        return mTrackers.get(key);
    }

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }
}
