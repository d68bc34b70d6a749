/*
 * Adapts the activity's cancelDownload to a three-argument function, so a list adapter can cancel
 * an issue's download and pass along its download icon and layout.
 */
package com.maven.mavenflip.view.activity.neoflipHarpers

import android.view.ViewGroup
import android.widget.ImageView

import com.maven.mavenflip.model.Issue

class NeoFlipHarpersGlobalSearchActivityDownloadCancel(
    private val activity: NeoFlipHarpersGlobalSearchActivity
) : (Issue, ImageView, ViewGroup) -> Unit {
    override fun invoke(model: Issue, imgDownload: ImageView, layoutDownload: ViewGroup) {
        activity.cancelDownload(model, imgDownload, layoutDownload)
    }
}
