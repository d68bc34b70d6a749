/*
 * Download or delete action for an edition in the library results list. A fully downloaded edition
 * asks for confirmation and, once confirmed, is deleted, its icon is reset and the adapter's
 * download list is refreshed. Any other edition is downloaded through the fragment, or refused
 * with a toast while another download runs. The Boolean result tells the caller whether the
 * request was accepted.
 */
package com.maven.mavenflip.view.fragment.neoflip

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.db.Repository
import com.maven.mavenflip.downloader.pdf.PdfController
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersListEditionAdapter

class NeoFlipLibraryFragmentResultsDownloadOrDelete(
    private val app: MavenFlipApp,
    private val fragment: NeoFlipLibraryFragment,
    private val dataSource: Repository,
    private val recycler: RecyclerView
) : (Issue, ImageView, ViewGroup) -> Boolean {
    override fun invoke(
        issueItem: Issue,
        imgDownload: ImageView,
        layout: ViewGroup
    ): Boolean {
        var controller: Boolean
        val issueByEd = app.datasourceReadonly.getIssueByEd(issueItem.ed)
        val controller1 = app.downloaderController as PdfController

        // Requires a status of exactly 100, and the edition must be stored locally. For example,
        // 100 opens the dialog, while null or 80 goes to the download branch.
        if (issueByEd != null && issueByEd.downloadStatus == 100) {
            val builder = AlertDialog.Builder(fragment.requireContext())
            builder.setMessage(fragment.getString(R.string.neoflip_wish_delete))
                .setPositiveButton(
                    fragment.getString(R.string.neoflip_delete),
                    onDeleteConfirmed(dataSource, issueItem, app, imgDownload, fragment, recycler)
                )
                .setNegativeButton(R.string.cancel) { _, _ -> }
            // Create the AlertDialog
            builder.create()
            builder.show()
            // Returns true as soon as the dialog is shown, before the user chooses; deletion
            // happens later in the click listener.
            controller = true
        } else {
            if (controller1.hasDownload()) {
                Toast.makeText(
                    fragment.requireContext(),
                    fragment.getString(R.string.neoflip_wait_progress_download),
                    Toast.LENGTH_LONG
                ).show()
                // Hides the row's download layout when the request is refused, then reports false.
                layout.visibility = View.GONE
                controller = false
            } else {
                val ed = issueItem.ed
                fragment.download(ed)
                controller = true
            }
        }
        return controller
    }

    /**
     * Builds the positive-button listener. It looks the edition up again in the repository at
     * click time to get its database id, deletes it through the app, puts the download icon back
     * and reloads the adapter's download list from the database.
     */
    private fun onDeleteConfirmed(
        repository: Repository,
        issueItem: Issue,
        app: MavenFlipApp,
        imgDownload: ImageView,
        fragment: NeoFlipLibraryFragment,
        recycler: RecyclerView
    ) = { _: DialogInterface, _: Int ->
        app.deleteIssue(repository.getIssueByEd(issueItem.ed).dbId)
        imgDownload.setImageDrawable(
            ContextCompat.getDrawable(
                fragment.requireContext(),
                R.drawable.ic_neoflip_harpers_download
            )
        )
        val adapter = recycler.adapter as NeoFlipHarpersListEditionAdapter
        adapter.lstDownload = (
            (fragment.requireActivity().application as MavenFlipApp).datasourceReadonly.allIssueDownloads
        )
    }
}
