/*
 * Handles the auto-download alarm broadcast by asking the application object to delete auto
 * downloads; NOTIFICATION and NOTIFICATION_ID are fixed strings set once in the static block.
 */
package com.maven.mavenflip.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.maven.mavenflip.MavenFlipApp;

public class AlarmReceiver extends BroadcastReceiver {

    public static String NOTIFICATION, NOTIFICATION_ID;

    static {
        NOTIFICATION = "MavenFlipAutoDownload";
        NOTIFICATION_ID = "1";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
       Log.d("AutoDownloadAlarm", "received ");
        // The application context must be a MavenFlipApp, or the cast throws.
        MavenFlipApp app =  ((MavenFlipApp)context.getApplicationContext());
        app.deleteAutoDownloads();


    }
}
