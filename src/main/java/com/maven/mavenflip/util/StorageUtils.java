/*
 * Reports free internal storage and keeps one remembered user name and password in a private
 * SharedPreferences file.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

/**
 * The free space of the device's storage, and the user name and password remembered for the login forms.
 */
public class StorageUtils {

    private static final String PREFS = "storageUser";

    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Free bytes are the available block count times the block size, computed as long so large
        // volumes do not overflow int.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static String[] getUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Missing keys come back as empty strings, so callers always get two elements (index 0 the
        // user, index 1 the password), even before saveUser has run.
        return new String[]{prefs.getString("user", ""), prefs.getString("password", "")};
    }

    public static void saveUser(Context context, String user, String password) {
        // apply writes to disk asynchronously, but a getUser call made right afterwards already
        // sees the new values.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("user", user)
                .putString("password", password)
                .apply();
    }
}
