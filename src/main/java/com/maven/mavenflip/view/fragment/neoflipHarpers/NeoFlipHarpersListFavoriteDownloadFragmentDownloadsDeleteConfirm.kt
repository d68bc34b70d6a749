/*
 * Handles a delete tap on a row of the downloads list. When the stored issue's download status is
 * 100, it asks for confirmation. Confirming deletes the issue, gives the downloads adapter a fresh
 * download list, resets the row's icon and reloads both lists. Cancel only makes the downloads
 * adapter rebind its rows. The handler returns true whether or not a dialog was shown.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import android.widget.ImageView
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersListEditionAdapter

/**
 * Acção de "apagar download" disparada a partir da listagem de downloads desta
 * aba.
 */
internal class NeoFlipHarpersListFavoriteDownloadFragmentDownloadsDeleteConfirm(
    private val app: MavenFlipApp,
    private val fragment: NeoFlipHarpersListFavoriteDownloadFragment
) : (Issue, ImageView, ViewGroup) -> Boolean {

    override fun invoke(
        issue: Issue,
        imgDownload: ImageView,
        pbDownload: ViewGroup
    ): Boolean {
        // The status is read from the repository by ed, not from the passed issue; any other
        // status shows nothing.
        if (app.datasourceReadonly.getIssueByEd(issue.ed).getDownloadStatus() == 100) {
            val builder = AlertDialog.Builder(fragment.requireContext())
            builder
                .setMessage(fragment.getString(R.string.neoflip_wish_delete))
                .setPositiveButton(fragment.getString(R.string.neoflip_delete)) { _, _ ->
                    app.deleteIssue(issue.dbId)
                    // If recyclerDownload is null, the adapter update and icon reset are skipped,
                    // but both reloads below still run.
                    fragment.recyclerDownload?.let { view ->
                        (view.adapter as NeoFlipHarpersListEditionAdapter).lstDownload =
                            fragment.requireActivity().application
                                .let { (it as MavenFlipApp).datasourceReadonly.getAllIssueDownloads() }
                        imgDownload.setImageDrawable(
                            ContextCompat.getDrawable(
                                fragment.requireContext(),
                                R.drawable.ic_neoflip_harpers_download
                            )
                        )
                    }
                    fragment.loadDownloads()
                    fragment.loadFavorites()
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                    fragment.recyclerDownload?.adapter?.notifyDataSetChanged()
                }
            builder.create()
            builder.show()
        }
        return true
    }
}
