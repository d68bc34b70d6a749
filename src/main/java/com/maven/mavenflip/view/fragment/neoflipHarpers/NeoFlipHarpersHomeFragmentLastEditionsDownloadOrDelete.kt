/*
 * Download or delete action for the last-editions list on the home screen. An incomplete edition
 * is queued unless a download is running. A finished one is deleted through the home fragment.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.downloader.pdf.PdfController
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersHorizontalAdapter

internal class NeoFlipHarpersHomeFragmentLastEditionsDownloadOrDelete(
    private val app: MavenFlipApp,
    private val homeFragment: NeoFlipHarpersHomeFragment
) : (Issue, ImageView, ViewGroup) -> Boolean {
    override fun invoke(
        issue: Issue,
        cover: ImageView,
        container: ViewGroup
    ): Boolean {
        val edition = app.datasourceReadonly.getIssueByEd(issue.ed)
        val pdfController = app.downloaderController as PdfController
        // Below 100 counts as not downloaded. For example, 99 queues the edition and 100 deletes
        // it.
        if (edition.downloadStatus < 100) {
            if (pdfController.hasDownload()) {
                Toast.makeText(
                    homeFragment.requireContext(), "Aguarde o download em andamento",
                    Toast.LENGTH_LONG
                ).show()
                homeFragment.recyclerLastEditions?.adapter?.notifyDataSetChanged()
                // False tells the caller the download was refused because another one is running.
                return false
            } else {
                pdfController.addIssueForDownload(issue.dbId)
            }
        } else {
            // Deletion is skipped when the recycler or its adapter is null.
            homeFragment.recyclerLastEditions?.adapter?.let { adapter ->
                homeFragment.deleteEdition(
                    issue,
                    cover,
                    adapter as NeoFlipHarpersHorizontalAdapter
                )
            }
        }
        return true
    }
}
