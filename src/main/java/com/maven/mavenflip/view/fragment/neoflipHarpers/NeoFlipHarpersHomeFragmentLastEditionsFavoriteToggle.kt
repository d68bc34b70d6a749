/*
 * Toggles an edition's favourite state in the last-editions list. The edition's publication code
 * is found through the locally stored edition, and the list's favourites are then reloaded.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersHorizontalAdapter

internal class NeoFlipHarpersHomeFragmentLastEditionsFavoriteToggle(
    private val app: MavenFlipApp,
    private val homeFragment: NeoFlipHarpersHomeFragment
) : (Issue, Boolean) -> Boolean {
    override fun invoke(issue: Issue, favorite: Boolean): Boolean {
        // The edition must be stored locally for its idPublish to be read.
        val edition = app.datasourceReadonly.getIssueByEd(issue.ed)
        val publicacao =
            app.datasourceReadonly.getPublish(edition.idPublish)
        if (!favorite) {
            app.datasourceWrite.insertFavorite(
                publicacao.cd, issue.ed, -1,
                issue.capaedicao, issue.data, issue.titulo
            )
        } else {
            app.datasourceReadonly.deleteFavorite(publicacao.cd, issue.ed)
        }
        // When the recycler is null, only the database changes.
        homeFragment.recyclerLastEditions?.let { recycler ->
            (recycler.adapter as NeoFlipHarpersHorizontalAdapter)
                .lstFavorite = app.datasourceReadonly.getFavorites(true)
        }
        return true
    }
}
