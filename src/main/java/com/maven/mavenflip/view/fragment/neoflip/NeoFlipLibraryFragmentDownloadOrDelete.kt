/*
 * Library action for a single edition. If the edition is not fully downloaded it starts a
 * download, or shows a wait message when another download is running. Otherwise it deletes the
 * local copy.
 */
package com.maven.mavenflip.view.fragment.neoflip

import android.widget.Toast

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.downloader.pdf.PdfController
import com.maven.mavenflip.model.Issue

internal class NeoFlipLibraryFragmentDownloadOrDelete(private val app: MavenFlipApp, private val fragment: NeoFlipLibraryFragment) : (Issue) -> Unit {

    override fun invoke(issue: Issue) {
        val downloaderController = (app.downloaderController as PdfController)
        val issueByEd = app.datasourceReadonly.getIssueByEd(issue.ed)
        // A null lookup means the edition is not stored locally and is treated as not downloaded.
        // For example, null or status 99 starts a download, and status 100 deletes.
        if (issueByEd == null || issueByEd.downloadStatus < 100) {
            if (downloaderController.hasDownload()) {
                val msg = fragment.getString(com.maven.mavenflip.R.string.neoflip_wait_progress_download)
                Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_LONG).show()
            } else {
                fragment.download(issue.ed)
            }
        } else {
            // Uses the row icon the fragment last kept in imgTemp. The !! throws if the
            // recycled-progress handler has already cleared it.
            fragment.deleteEdition(issue, fragment.imgTemp!!)
        }

    }
}
