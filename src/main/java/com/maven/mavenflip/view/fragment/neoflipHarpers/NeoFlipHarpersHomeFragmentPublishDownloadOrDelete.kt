/*
 * Download or delete action for a publication's edition list on the home screen. An edition below
 * 100 is queued unless a download is running, and a finished one is deleted.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.downloader.pdf.PdfController
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersHorizontalAdapter

internal class NeoFlipHarpersHomeFragmentPublishDownloadOrDelete(
    private val app: MavenFlipApp,
    private val homeFragment: NeoFlipHarpersHomeFragment,
    private val recycler: RecyclerView
) : (Issue, ImageView, ViewGroup) -> Boolean {
    override fun invoke(
        issue: Issue,
        cover: ImageView,
        container: ViewGroup
    ): Boolean {
        val edition = app.datasourceReadonly.getIssueByEd(issue.ed)
        val pdfController = app.downloaderController as PdfController
        // For example, status 30 tries to download and status 100 deletes.
        if (edition.downloadStatus < 100) {
            if (pdfController.hasDownload()) {
                Toast.makeText(
                    homeFragment.requireContext(), "Aguarde o download em andamento",
                    Toast.LENGTH_LONG
                ).show()
                // Rebinds every row so the refused tap is redrawn from current data.
                recycler.adapter?.notifyDataSetChanged()
                // False tells the caller the request was refused.
                return false
            } else {
                pdfController.addIssueForDownload(issue.dbId)
            }
        } else {
            // The cast throws if the recycler's adapter is null or of another type.
            homeFragment.deleteEdition(
                issue,
                cover,
                recycler.adapter as NeoFlipHarpersHorizontalAdapter
            )
        }
        return true
    }
}
