// Stand-in for the KISSmetrics analytics SDK: logs identities and events locally and sends nothing.
package com.kissmetrics.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class KISSmetricsAPI {

    private static final String TAG = "KISSmetrics";

    private static KISSmetricsAPI sharedAPI;

    private final String apiKey;
    private String identity;

    private KISSmetricsAPI(String apiKey) {
        this.apiKey = apiKey;
    }

    /** Sets up the shared instance on first use; later calls return it unchanged. */
    public static synchronized KISSmetricsAPI sharedAPI(String apiKey, Context context) {
        if (sharedAPI == null) {
            sharedAPI = new KISSmetricsAPI(apiKey);
        }
        return sharedAPI;
    }

    /** The shared instance, or null before sharedAPI(apiKey, context) has set it up. */
    public static synchronized KISSmetricsAPI sharedAPI() {
        return sharedAPI;
    }

    public void identify(String identity) {
        this.identity = identity;
        Log.d(TAG, "identify " + identity + " (key " + apiKey + ", not sent)");
    }

    public void record(String name, Map<String, String> properties) {
        Log.d(TAG, "record " + name + " for " + identity + " " + properties + " (not sent)");
    }
}
