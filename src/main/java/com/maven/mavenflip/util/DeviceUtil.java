package com.maven.mavenflip.util;

import android.content.Context;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;

/**
 * What the app tells of the device: its id, its name, and whether it has a tablet's screen.
 */
public class DeviceUtil {

    public static String getDeviceId(Context context) {
        return ((MavenFlipApp) context.getApplicationContext()).getDeviceKey();
    }

    public static String getDeviceName() {
        return ((MavenFlipApp) MavenFlipApp.getAppContext()).getDeviceName();
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }
}
