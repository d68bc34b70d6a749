/*
 * Opens a tapped page in the reader, using the publication code from construction, the edition of
 * the home fragment's current cover model and the page id as a string. The fragment's modelCover
 * must be set before a page is tapped, or the !! throws.
 */
package com.maven.mavenflip.view.fragment.neoflip

import com.maven.mavenflip.model.Page
import com.maven.mavenflip.model.Publish

import kotlin.Unit

internal class NeoFlipHomeFragmentOpenCoverPage(
    private val homeFragment: NeoFlipHomeFragment,
    private val publish: Publish
) : (Page) -> Unit {
    override fun invoke(page: Page) = homeFragment.goToEdition(
        publish.cd,
        homeFragment.modelCover!!.ed,
        page.pageId.toString()
    )
}
