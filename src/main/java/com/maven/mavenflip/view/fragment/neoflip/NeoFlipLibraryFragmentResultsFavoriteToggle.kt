/*
 * Toggles an edition's favourite state in the library results, always under the fragment's cd,
 * then reloads the list adapter's favourite list.
 */
package com.maven.mavenflip.view.fragment.neoflip

import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersListEditionAdapter

class NeoFlipLibraryFragmentResultsFavoriteToggle(
    private val recycler: RecyclerView,
    private val app: MavenFlipApp,
    private val fragment: NeoFlipLibraryFragment
) : (Issue, Boolean) -> Boolean {
    override fun invoke(issueItem: Issue, toggleValue: Boolean): Boolean {
        val adapter = recycler.adapter as NeoFlipHarpersListEditionAdapter

        // toggleValue is the state before the tap: false inserts and true deletes. The delete
        // passes -1 alongside the cd and ed.
        if (!toggleValue) {
            app.datasourceReadonly.insertFavorite(
                fragment.cd,
                issueItem.ed,
                -1,
                issueItem.capaedicao,
                issueItem.data,
                issueItem.titulo
            )
        } else
            app.datasourceReadonly.deleteFavorite(fragment.cd, issueItem.ed, -1)
        // Reassigns the adapter's favourite list so rows rebind with the new state; the result is
        // true on every path.
        adapter.lstFavorite = app.datasourceReadonly.getFavorites(true)
        return true
    }
}
