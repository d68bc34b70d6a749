/*
 * Toggles an edition's favourite state from the home list and then refreshes the adapter's
 * favourite list from the database. The publication code is found through the locally stored
 * edition.
 */
package com.maven.mavenflip.view.fragment.neoflip

import androidx.recyclerview.widget.RecyclerView

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersHorizontalAdapter

internal class NeoFlipHomeFragmentBlockFavoriteToggle(
    private val app: MavenFlipApp,
    private val recycler: RecyclerView
) : Function2<Issue, Boolean, Boolean> {
    override fun invoke(issue: Issue, isFavorite: Boolean): Boolean {
        // The edition must already be stored locally, because its idPublish is used to find the
        // publication.
        val edition = app.datasourceReadonly.getIssueByEd(issue.ed)
        val publish = app.datasourceReadonly.getPublish(edition.idPublish)
        // isFavorite is the state before the tap. For example, false inserts a new favourite, and
        // true deletes the existing one.
        if (!isFavorite) {
            app.datasourceWrite.insertFavorite(
                publish.cd, issue.ed, -1, issue.capaedicao, issue.data, issue.titulo
            )
        } else app.datasourceReadonly.deleteFavorite(publish.cd, issue.ed)
        (recycler.adapter as NeoFlipHarpersHorizontalAdapter).lstFavorite =
            app.datasourceReadonly.getFavorites(true)
        // The adapter's favourite list is replaced with a fresh read before this point, so rows
        // rebind with the new state. The result is true on every path.
        return true
    }
}
