/*
 * Gives fragments a shortcut to the app object, cast from the hosting activity's application.
 */
package com.maven.mavenflip.view.fragment;

import androidx.fragment.app.Fragment;

import com.maven.mavenflip.MavenFlipApp;

public class UtilFragment extends Fragment {

    public MavenFlipApp getApp() {
        return (MavenFlipApp) requireActivity().getApplication();
    }

}
