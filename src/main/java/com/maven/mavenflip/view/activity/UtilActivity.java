/*
 * Gives subclasses the running Application cast to MavenFlipApp through getApp.
 */
package com.maven.mavenflip.view.activity;

import com.maven.mavenflip.MavenFlipApp;

public class UtilActivity extends MavenFlipBaseActivity {

    public MavenFlipApp getApp() {
        return (MavenFlipApp) getApplication();
    }

}
