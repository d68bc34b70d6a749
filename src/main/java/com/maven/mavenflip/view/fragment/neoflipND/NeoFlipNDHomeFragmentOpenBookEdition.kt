/*
 * Opens a library event edition tapped on the home screen. It finds the issue with the same ed in
 * the list and sends a logged-out user to login when that issue isn't free; otherwise it opens the
 * edition at the model's page id. With no match, nothing happens.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.model.neoflipND.LibraryEventEditionItem

internal class NeoFlipNDHomeFragmentOpenBookEdition(
    private val listIssue: List<Issue>,
    private val app: MavenFlipApp,
    private val fragment: NeoFlipNDHomeFragment
) : Function1<LibraryEventEditionItem, Unit> {
    override fun invoke(model: LibraryEventEditionItem) {
        listIssue.firstOrNull {
            it.ed == model.ed
        }?.let {
            if (!app.isLogin() && !fragment.isFree(it)) {
                fragment.openLogin(model.ed, model.pageId)
            } else {
                fragment.openEdition(model.ed, model.pageId)
            }
        }
    }
}
