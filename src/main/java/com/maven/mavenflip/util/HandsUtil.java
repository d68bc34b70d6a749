/*
 * Each entry point does nothing unless R.bool.hands is true. The GPS path asks for location
 * permission through GPSUtil's explanatory dialog and hands the system's answer back to GPSUtil.
 */
package com.maven.mavenflip.util;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.maven.mavenflip.R;

import java.util.Map;

// registerRemote, receivedMessage and startHands hand over to the Hands SDK (R.bool.hands), which this build doesn't hold: they stay stand-ins.
public class HandsUtil {
    public static void registerRemote(Context context, String registrationId) {
        if (context.getResources().getBoolean(R.bool.hands)) {
        }
    }

    public static void receivedMessage(Context context, Map<String, String> data) {
        if (context.getResources().getBoolean(R.bool.hands)) {
        }
    }

    public static void startHands(Context context) {
        if (context.getResources().getBoolean(R.bool.hands)) {
        }
    }

    /*GPS*/
    public static void startGPSService(Activity activity) {
        if (activity.getResources().getBoolean(R.bool.hands)) {
            // A user who has permanently denied location is never shown the dialog again.
            if (GPSUtil.shouldAskPermission(activity)) {
                if (!GPSUtil.hasGPSPermission(activity)) {
                    // The app name is filled into the gps_msg_hands format string.
                    String message = String.format(activity.getString(R.string.gps_msg_hands), activity.getString(R.string.app_name));
                    GPSUtil.requestForSpecificPermission(activity, message);
                }
            }
        }
    }

    public static void onRequestPermissionResult(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults){
        // GPSUtil's boolean result is dropped; the useful effect is the preference flags it
        // records.
        GPSUtil.onRequestPermissionResult(activity, permissions, grantResults);
    }
}
