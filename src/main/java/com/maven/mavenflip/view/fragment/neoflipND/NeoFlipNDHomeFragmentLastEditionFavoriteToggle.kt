/*
 * Toggles the favourite state of the home screen's last edition and swaps its icon between the
 * plain and selected favourite drawables. The publish cd comes from the issue's idPublish, and
 * favourites are keyed on cd and ed with -1 as the third value.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.maven.mavenflip.R
import com.maven.mavenflip.db.Repository
import com.maven.mavenflip.model.Issue

internal class NeoFlipNDHomeFragmentLastEditionFavoriteToggle(
    private val dataSource: Repository,
    private val fragment: NeoFlipNDHomeFragment
) : Function2<ImageView, Issue, Unit> {
    override fun invoke(imgView: ImageView, issue: Issue) {
        val publish = dataSource.getPublish(issue.idPublish)
        if (dataSource.isFavorite(publish.cd, issue.ed)) {
            dataSource.deleteFavorite(publish.cd, issue.ed, -1)
            imgView.setImageDrawable(
                ContextCompat.getDrawable(
                    fragment.requireContext(), R.drawable.ic_neoflip_nd_favorite_imagem
                )
            )
        } else {
            // The issue itself supplies cover, date and title, so no list lookup is needed before
            // adding.
            dataSource.insertFavorite(
                publish.cd, issue.ed, -1, issue.capaedicao, issue.data, issue.titulo
            )
            imgView.setImageDrawable(
                ContextCompat.getDrawable(
                    fragment.requireContext(), R.drawable.ic_neoflip_nd_favorite_imagem_selected
                )
            )
        }
    }
}
