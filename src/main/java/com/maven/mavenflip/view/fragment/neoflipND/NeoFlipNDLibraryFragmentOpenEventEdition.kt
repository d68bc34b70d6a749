/*
 * Opens a tapped event edition with no page id when the user is logged in, and otherwise opens
 * login for that ed. Unlike the home screen, no free-edition check is made.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.model.neoflipND.LibraryEventEditionItem

internal class NeoFlipNDLibraryFragmentOpenEventEdition(private val fragment: NeoFlipNDLibraryFragment) : (LibraryEventEditionItem) -> Unit {

    override fun invoke(event: LibraryEventEditionItem) {

        // Instancia o app
        val mActivity : MavenFlipApp = fragment.requireActivity().application as MavenFlipApp

        if (mActivity.isLogin) fragment.openEdition(event.ed, null)
        else fragment.openLogin(event.ed)

    }

}
