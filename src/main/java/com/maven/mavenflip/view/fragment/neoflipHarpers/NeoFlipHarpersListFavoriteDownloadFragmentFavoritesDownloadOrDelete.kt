/*
 * Handles the download/delete button on a row of the favourites list, after looking the issue up
 * in the repository by ed. With download status 100, a confirmed delete removes the issue,
 * refreshes the favourites adapter's download list, resets the row icon and reloads the downloads
 * list. With any other status, the PDF download controller queues the issue. If a download is
 * already running, a toast is shown instead, the progress view is hidden and false is returned.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.downloader.pdf.PdfController
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersListEditionAdapter

/**
 * Acção de "apagar download" disparada a partir da listagem de favoritos desta
 * aba, ou de iniciar o download quando a edição ainda não foi baixada.
 */
internal class NeoFlipHarpersListFavoriteDownloadFragmentFavoritesDownloadOrDelete(
    private val app: MavenFlipApp,
    private val fragment: NeoFlipHarpersListFavoriteDownloadFragment
) : (Issue, ImageView, ViewGroup) -> Boolean {

    override fun invoke(edition: Issue, img: ImageView, progressBar: ViewGroup): Boolean {
        val issue = app.datasourceReadonly.getIssueByEd(edition.ed)

        // Only a status of exactly 100 opens the delete dialog; every other value goes to the
        // download branch.
        if (issue.getDownloadStatus() == 100) {
            val builder = AlertDialog.Builder(fragment.requireContext())
            builder
                .setMessage(fragment.getString(R.string.neoflip_wish_delete))
                .setPositiveButton(fragment.getString(R.string.neoflip_delete)) { _, _ ->
                    app.deleteIssue(edition.dbId)
                    // Unlike the downloads-list handler, loadDownloads runs only when
                    // recyclerFavorite is non-null, and favourites are not reloaded.
                    fragment.recyclerFavorite?.let { view ->
                        (view.adapter as NeoFlipHarpersListEditionAdapter).lstDownload =
                            fragment.requireActivity().application
                                .let { (it as MavenFlipApp).datasourceReadonly.getAllIssueDownloads() }
                        img.setImageDrawable(
                            ContextCompat.getDrawable(
                                fragment.requireContext(),
                                R.drawable.ic_neoflip_harpers_download
                            )
                        )
                        fragment.loadDownloads()
                    }
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                    fragment.recyclerFavorite?.adapter?.notifyDataSetChanged()
                }
            builder.create()
            builder.show()
        } else {
            // The cast assumes the app's controller is a PdfController; any other type throws
            // ClassCastException here.
            val downloaderController = app.getDownloaderController() as PdfController
            if (downloaderController.hasDownload()) {
                Toast.makeText(
                    fragment.requireContext(),
                    "Aguarde download em andamento",
                    Toast.LENGTH_LONG
                ).show()
                progressBar.visibility = View.GONE
                // false tells the caller that nothing was queued; the final true covers both the
                // dialog and a queued download.
                return false
            } else {
                downloaderController.addIssueForDownload(edition.dbId)
            }
        }
        return true
    }
}
