/*
 * Forwards the download status binding of a library row to the library fragment.
 */
package com.maven.mavenflip.view.fragment.neoflip

import android.view.ViewGroup
import android.widget.ImageView

import com.google.android.material.progressindicator.CircularProgressIndicator
import com.maven.mavenflip.model.Issue

internal class NeoFlipLibraryFragmentDownloadStatusBinder(private val fragment: NeoFlipLibraryFragment) : (Issue, ImageView, ViewGroup, CircularProgressIndicator) -> Unit {

    override fun invoke(issue: Issue, img: ImageView, line: ViewGroup, count: CircularProgressIndicator) {
        fragment.setDownloadStatus(issue, img,line,count)
    }
}
