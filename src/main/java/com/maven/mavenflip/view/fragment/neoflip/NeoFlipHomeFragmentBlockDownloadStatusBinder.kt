/*
 * Forwards the list's download status binding to the home fragment, adding the recycler's
 * horizontal adapter so the fragment can work with it when it fills in the icon, layout and
 * progress indicator.
 */
package com.maven.mavenflip.view.fragment.neoflip

import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.progressindicator.CircularProgressIndicator
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersHorizontalAdapter

internal class NeoFlipHomeFragmentBlockDownloadStatusBinder(
    private val recycler: RecyclerView,
    private val homeFragment: NeoFlipHomeFragment
) : Function4<Issue, ImageView, ViewGroup, CircularProgressIndicator, Unit> {
    override fun invoke(
        issue: Issue,
        imgDownload: ImageView,
        layoutDownload: ViewGroup,
        loadingView: CircularProgressIndicator
    ) {
        (recycler.adapter as NeoFlipHarpersHorizontalAdapter?)?.let {
            // Runs only when the recycler has an adapter. When it has none, the row's download
            // views are left as they were.
            homeFragment.setDownloadStatus(
                issue,
                imgDownload,
                layoutDownload,
                loadingView,
                it
            )
        }
    }
}
