/*
 * Adapts the activity's setDownloadStatus to a four-argument function, so a list adapter can ask
 * the activity to show an issue's download state on its icon, its layout and its circular progress
 * indicator.
 */
package com.maven.mavenflip.view.activity.neoflipHarpers

import android.view.ViewGroup
import android.widget.ImageView

import com.google.android.material.progressindicator.CircularProgressIndicator
import com.maven.mavenflip.model.Issue

class NeoFlipHarpersGlobalSearchActivityDownloadStatusBinder(
    private val activity: NeoFlipHarpersGlobalSearchActivity
) : (Issue, ImageView, ViewGroup, CircularProgressIndicator) -> Unit {
    override fun invoke(
        model: Issue,
        imgDownload: ImageView,
        layoutDownload: ViewGroup,
        progressBar: CircularProgressIndicator
    ) {
        activity.setDownloadStatus(model, imgDownload, layoutDownload, progressBar)
    }
}
