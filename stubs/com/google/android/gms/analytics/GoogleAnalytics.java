// Stand-in for Google Analytics for Android (gms.analytics): hands out trackers that log their hits and send nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {

    static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** A tracker configured by an XML resource whose string "ga_trackingId" holds the property id. */
    public Tracker newTracker(int configResId) {
        // Only the tracking id is read; other configuration settings the library honours, such as
        // auto activity tracking, are ignored.
        return new Tracker(readTrackingId(configResId));
    }

    /**
     * This stub only logs, while the library uses this call for automatic activity reports.
     */
    public void reportActivityStop(Activity activity) {
        Log.d(TAG, "activity stopped: " + activity.getClass().getSimpleName());
    }

    private String readTrackingId(int configResId) {
        if (configResId == 0) {
            return "";
        }
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "no tracker configuration in resource " + configResId, e);
        }
        return "";
    }
}
