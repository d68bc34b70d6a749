package com.maven.mavenflip.view.fragment.neoflipHarpers

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.model.Issue

/**
 * Acção de "adicionar / remover dos favoritos" disparada a partir da listagem
 * de downloads desta aba.
 */
internal class NeoFlipHarpersListFavoriteDownloadFragmentDownloadsFavoriteToggle(
    private val app: MavenFlipApp,
    private val fragment: NeoFlipHarpersListFavoriteDownloadFragment
) : (Issue, Boolean) -> Boolean {

    override fun invoke(edition: Issue, isDownload: Boolean): Boolean {
        if (!app.datasourceReadonly.isFavorite(edition.cd, edition.ed)) {
            app.datasourceReadonly.insertFavorite(
                edition.cd,
                edition.ed,
                -1,
                edition.capaedicao,
                edition.data,
                edition.titulo
            )
        } else {
            app.datasourceReadonly.deleteFavorite(edition.cd, edition.ed, -1)
        }

        // Recarrega as duas listagens para reflectir a alteração.
        fragment.loadFavorites()
        fragment.loadDownloads()

        return true
    }
}
