/*
 * Toggles an edition's favourite state under the publication given at construction, then reloads
 * the adapter's favourite list.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import androidx.recyclerview.widget.RecyclerView

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.model.Publish
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersHorizontalAdapter

internal class NeoFlipHarpersHomeFragmentPublishFavoriteToggle(
    private val app: MavenFlipApp,
    private val publish: Publish,
    private val recycler: RecyclerView
) : (Issue, Boolean) -> Boolean {
    override fun invoke(issue: Issue, favorite: Boolean): Boolean {
        // favorite is the state before the tap: false inserts and true deletes. The result is true
        // on every path.
        if (!favorite) {
            app.datasourceWrite.insertFavorite(
                publish.cd, issue.ed, -1,
                issue.capaedicao, issue.data, issue.titulo
            )
        } else {
            app.datasourceReadonly.deleteFavorite(publish.cd, issue.ed)
        }
        (recycler.adapter as NeoFlipHarpersHorizontalAdapter)
            .lstFavorite = app.datasourceReadonly.getFavorites(true)
        return true
    }
}
