/*
 * Opens the home screen's last edition with no page id. If the user is logged out and the issue
 * isn't free, it opens login for that ed instead.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.model.Issue

internal class NeoFlipNDHomeFragmentOpenLastEdition(
    private val app: MavenFlipApp,
    private val fragment: NeoFlipNDHomeFragment
) : Function1<Issue, Unit> {
    override fun invoke(i: Issue) {
        if (!app.isLogin() && !fragment.isFree(i))
            fragment.openLogin(i.ed, null)
        else fragment.openEdition(i.ed, null)
    }

}
