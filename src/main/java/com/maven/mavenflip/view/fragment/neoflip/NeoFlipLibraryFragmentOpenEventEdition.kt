/*
 * Opens a tapped event edition from its first page when the user is logged in, and otherwise opens
 * the login flow for that edition.
 */
package com.maven.mavenflip.view.fragment.neoflip

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.model.neoflipND.LibraryEventEditionItem

class NeoFlipLibraryFragmentOpenEventEdition(
    private val fragment: NeoFlipLibraryFragment
) : (LibraryEventEditionItem) -> Unit {
    override fun invoke(issueItem: LibraryEventEditionItem) {
        if ((fragment.requireActivity().application as MavenFlipApp).isLogin)
            fragment.openEdition(
                ed = issueItem.ed,
                pageId = null
            )
        else
            fragment.openLogin(issueItem.ed)
    }
}
