/*
 * Asks before removing a favourite from the favourites list. The dialog appears only while the
 * repository still holds that favourite. "Sim" deletes it, reloads both lists and dismisses; "Não"
 * only dismisses. The handler returns true in every case.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import android.app.AlertDialog
import android.content.DialogInterface
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.model.Issue

/**
 * Acção de "desmarcar favorito" disparada a partir da listagem de favoritos
 * desta aba.
 */
internal class NeoFlipHarpersListFavoriteDownloadFragmentFavoritesUnfavoriteConfirm(
    private val app: MavenFlipApp,
    private val fragment: NeoFlipHarpersListFavoriteDownloadFragment
) : (Issue, Boolean) -> Boolean {

    override fun invoke(edition: Issue, isFavorite: Boolean): Boolean {
        // The favourite key here includes edition.auto, unlike the -1 passed by the other
        // favourite toggles.
        if (app.datasourceReadonly.isFavorite(edition.cd, edition.ed, edition.auto)) {
            val alertDialog = AlertDialog.Builder(fragment.context).create()
            alertDialog.setTitle("Desmarcar Favorito")
            alertDialog.setMessage("Deseja realmente desmarcar este favorito?")
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Não") { dialog, _ ->
                dialog.dismiss()
            }
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Sim") { dialog, _ ->
                app.datasourceReadonly.deleteFavorite(edition.cd, edition.ed, edition.auto)
                fragment.loadFavorites()
                fragment.loadDownloads()
                dialog.dismiss()
            }
            alertDialog.show()
        }

        return true
    }
}
