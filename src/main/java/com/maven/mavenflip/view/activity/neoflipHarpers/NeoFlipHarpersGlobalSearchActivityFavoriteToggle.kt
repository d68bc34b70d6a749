/*
 * Flips an issue's favourite state. isFavorite is the state before the tap, so false inserts a
 * favourite and true deletes it, both keyed by the publication's cd and the issue's ed. The
 * horizontal list's adapter then gets a fresh favourites list, and the function always returns
 * true.
 */
package com.maven.mavenflip.view.activity.neoflipHarpers

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersHorizontalAdapter

/** Toggle favorito para a edição selecionada */
class NeoFlipHarpersGlobalSearchActivityFavoriteToggle(
    private val app: MavenFlipApp,
    private val activity: NeoFlipHarpersGlobalSearchActivity
) : (Issue, Boolean) -> Boolean {
    override fun invoke(model: Issue, isFavorite: Boolean): Boolean {
        val i = app.datasourceReadonly.getIssueByEd(model.ed)
        val p = app.datasourceReadonly.getPublish(i.idPublish)
        if (!isFavorite)
            app.datasourceWrite.insertFavorite(p.cd, model.ed, -1, model.capaedicao, model.data, model.titulo)
        else
            app.datasourceReadonly.deleteFavorite(p.cd, model.ed)

        activity.recyclerEditions?.apply {
            (adapter as NeoFlipHarpersHorizontalAdapter).lstFavorite = app.datasourceReadonly.getFavorites(true)
        }
        return true
    }
}
