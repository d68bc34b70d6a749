/*
 * Handles a tap on an issue's download control, using the app's PdfController and the stored copy
 * of the issue found by ed. Below status 100 it queues the issue, unless another download is
 * running; in that case it shows a wait message, hides the download layout and returns false. At
 * 100 or above it deletes the edition.
 */
package com.maven.mavenflip.view.activity.neoflipHarpers

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.downloader.pdf.PdfController
import com.maven.mavenflip.model.Issue

/** Decide entre excluir edição baixada ou iniciar download */
class NeoFlipHarpersGlobalSearchActivityDownloadOrDelete(
    private val app: MavenFlipApp,
    private val activity: NeoFlipHarpersGlobalSearchActivity
) : (Issue, ImageView, ViewGroup) -> Boolean {
    override fun invoke(model: Issue, imgDownload: ImageView, layoutDownload: ViewGroup): Boolean {
        val controller = app.downloaderController as PdfController
        val issueDb = app.datasourceReadonly.getIssueByEd(model.ed)
        // For example, status 30 counts as not yet downloaded, so the issue is queued.
        if (issueDb.downloadStatus < 100) {
            if (controller.hasDownload()) {
                Toast.makeText(activity, "Aguarde o download em andamento", Toast.LENGTH_LONG).show()
                layoutDownload.visibility = View.GONE
                return false
            }
            controller.addIssueForDownload(issueDb.dbId)
            return true
        }
        activity.deleteEdition(model, imgDownload)
        return true
    }
}
