package com.maven.mavenflip;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.Settings;

import org.robolectric.Robolectric;

/**
 * The app as Android starts it: the manifest's content providers (FirebaseInitProvider) are
 * installed before Application.onCreate, and the device has its ANDROID_ID. Robolectric does
 * neither, so this does.
 */
public class TestMavenFlipApp extends MavenFlipApp {

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            if (providers != null) {
                for (ProviderInfo info : providers) {
                    Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(info.name), info.authority);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        super.onCreate();
    }
}
