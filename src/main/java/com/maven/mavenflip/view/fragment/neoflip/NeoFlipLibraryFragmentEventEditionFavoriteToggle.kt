/*
 * Toggles the favourite state of an event edition in the library, then refreshes and redraws the
 * main list adapter.
 */
package com.maven.mavenflip.view.fragment.neoflip

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.view.adapter.neoflip.NeoFlipLibraryHomeAdapter

internal class NeoFlipLibraryFragmentEventEditionFavoriteToggle(
    private val app: MavenFlipApp,
    private val fragment: NeoFlipLibraryFragment
) : (Issue, Boolean) -> Unit {
    override fun invoke(issueItem: Issue, toggleValue: Boolean) {
        val issueByEd = app.datasourceReadonly.getIssueByEd(issueItem.ed)
        // Library editions are often not stored locally: their favourites go under the app's cd
        val pubCd = if (issueByEd != null) app.datasourceReadonly.getPublish(issueByEd.idPublish!!).cd else fragment.cd
        // toggleValue is the state before the tap: false adds the favourite and true removes it.
        if (!toggleValue) {
            app.datasourceWrite.insertFavorite(
                pubCd,
                issueItem.ed,
                -1,
                issueItem.capaedicao,
                issueItem.data,
                issueItem.titulo
            )
        } else {
            app.datasourceReadonly.deleteFavorite(
                pubCd,
                issueItem.ed
            )
        }
        // When recyclerMain is null, the database still changes but no list is redrawn.
        fragment.recyclerMain?.let {
            val adapter = it.adapter as NeoFlipLibraryHomeAdapter
            adapter.lstFavorite = app.datasourceReadonly.getFavorites(true)
            adapter.notifyDataSetChanged()
        }
    }
}
