// Stand-in for Google Analytics' Tracker: merges its settings into each hit and logs it; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final Map<String, String> settings = new LinkedHashMap<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        put("screenName", screenName);
    }

    public void setAppVersion(String appVersion) {
        put("appVersion", appVersion);
    }

    public void enableExceptionReporting(boolean enable) {
        put("exceptionReporting", String.valueOf(enable));
    }

    /**
     * The real Tracker sends the hit to Google Analytics; this stub only logs the merged fields.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> merged = new LinkedHashMap<>(settings);
        merged.putAll(hit);
        Log.d(GoogleAnalytics.TAG, "hit for " + trackingId + " (not sent): " + merged);
    }

    private void put(String key, String value) {
        if (value == null || value.isEmpty()) {
            settings.remove(key);
        } else {
            settings.put(key, value);
        }
    }
}
