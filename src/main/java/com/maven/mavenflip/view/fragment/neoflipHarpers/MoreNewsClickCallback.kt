/*
 * Handles a tap on a related News by scrolling the fragment to the top and loading that item in
 * place.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import com.maven.noticias.model.News

internal class MoreNewsClickCallback(
    private val fragment: NeoFlipHarpersNewsDetailFragment
) : (News) -> Unit {
    override fun invoke(it: News) {
        fragment.scroll?.smoothScrollTo(0, 0)
        fragment.loadData(it)
    }
}
