/*
 * Forwards a cancel-download tap on a library row to the library fragment, together with the row's
 * icon and layout.
 */
package com.maven.mavenflip.view.fragment.neoflip

import android.view.ViewGroup
import android.widget.ImageView

import com.maven.mavenflip.model.Issue

internal class NeoFlipLibraryFragmentDownloadCancel(private val fragment: NeoFlipLibraryFragment) : (Issue, ImageView, ViewGroup) -> Unit {

    override fun invoke(issue: Issue, img: ImageView, line: ViewGroup) {
        fragment.cancelDownload(issue,img,line)
    }
}
