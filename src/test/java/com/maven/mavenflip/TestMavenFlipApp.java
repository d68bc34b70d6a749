package com.maven.mavenflip;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * The app as Android starts it: the manifest's content providers (FirebaseInitProvider) are
 * installed before Application.onCreate. Robolectric doesn't install them, so this does.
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
        super.onCreate();
    }
}
