/*
 * Toggles the favourite state of a library event edition on the home screen and swaps its icon.
 * The publish cd is found through the stored issue for the model's ed. An existing favourite is
 * deleted; otherwise one is inserted with cover, date and title taken from the matching issue in
 * the given list.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.model.neoflipND.LibraryEventEditionItem

internal class NeoFlipNDHomeFragmentBookFavoriteToggle(
    private val listIssue: List<Issue>,
    private val app: MavenFlipApp,
    private val fragment: NeoFlipNDHomeFragment
) : Function2<ImageView, LibraryEventEditionItem, Unit> {
    override fun invoke(imgView: ImageView, model: LibraryEventEditionItem) {
        // The list entry is only needed for adding; removing works even when no issue in the list
        // has this ed.
        val issue = listIssue.firstOrNull {
            it.ed == model.ed
        }
        val datasourceReadonly = app.datasourceReadonly
        val idPublish = datasourceReadonly.getIssueByEd(model.ed).idPublish
        val publish = datasourceReadonly.getPublish(idPublish)
        if (datasourceReadonly.isFavorite(publish.cd, model.ed)) {
            datasourceReadonly.deleteFavorite(publish.cd, model.ed, -1)
            imgView.setImageDrawable(
                ContextCompat.getDrawable(
                    fragment.requireContext(), R.drawable.ic_neoflip_nd_favorite_imagem
                )
            )
        } else {
            // With no matching issue, nothing is inserted and the icon stays unchanged, so the tap
            // has no effect.
            if (issue != null) {
                datasourceReadonly.insertFavorite(
                    publish.cd, model.ed, -1, issue.capaedicao, issue.data, issue.titulo
                )
                imgView.setImageDrawable(
                    ContextCompat.getDrawable(
                        fragment.requireContext(), R.drawable.ic_neoflip_nd_favorite_imagem_selected
                    )
                )
            }
        }
    }
}
