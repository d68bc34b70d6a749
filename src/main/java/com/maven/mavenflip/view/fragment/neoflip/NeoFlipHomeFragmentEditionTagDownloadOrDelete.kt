/*
 * Download or delete handler for an edition tag in the home fragment. A stored status of 100 or
 * more sends the edition to deletion. Otherwise the edition is queued with the PDF downloader,
 * unless another download is running.
 */
package com.maven.mavenflip.view.fragment.neoflip

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.downloader.pdf.PdfController
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersHorizontalAdapter

internal class NeoFlipHomeFragmentEditionTagDownloadOrDelete(
    private val app: MavenFlipApp,
    private val homeFragment: NeoFlipHomeFragment,
    private val recycler: RecyclerView
) : Function3<Issue, ImageView, ViewGroup, Boolean> {
    override fun invoke(
        issue: Issue,
        imgDownload: ImageView,
        layoutDownload: ViewGroup
    ): Boolean {
        val edition = app.datasourceReadonly.getIssueByEd(issue.ed)
        val downloaderController = app.downloaderController as PdfController
        // For example, status 100 deletes and status 40 tries to download.
        if (edition.downloadStatus >= 100) {
            homeFragment.deleteEdition(
                issue,
                imgDownload,
                recycler.adapter as NeoFlipHarpersHorizontalAdapter
            )
        } else if (!downloaderController.hasDownload())
            // Queues by database id, so the edition must already be stored locally.
            downloaderController.addIssueForDownload(issue.dbId)
        else {
            Toast.makeText(
                homeFragment.requireContext(),
                "Aguarde o download em andamento",
                Toast.LENGTH_LONG
            ).show()
            recycler?.adapter?.notifyDataSetChanged()
            // Unlike the block handler, it returns false when a download is already running, which
            // tells the caller the request was refused.
            return false
        }
        return true
    }
}
