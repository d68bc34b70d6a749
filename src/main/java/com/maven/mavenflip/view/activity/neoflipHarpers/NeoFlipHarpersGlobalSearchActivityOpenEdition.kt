/*
 * Invoked with a search-result issue: it looks up the stored issue by its edition code, then that
 * issue's publication, and opens the edition reader with the publication's code and the edition.
 */
package com.maven.mavenflip.view.activity.neoflipHarpers

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.model.Issue

/** Abre a edição selecionada na tela de leitura */
class NeoFlipHarpersGlobalSearchActivityOpenEdition(
    private val app: MavenFlipApp,
    private val activity: NeoFlipHarpersGlobalSearchActivity
) : (Issue) -> Unit {
    override fun invoke(model: Issue) {
        val i = app.datasourceReadonly.getIssueByEd(model.ed)
        val p = app.datasourceReadonly.getPublish(i.idPublish)
        NeoFlipHarpersEditionActivity.openEdition(activity, p.cd, model.ed, null)
    }
}
