/*
 * Fills the fragment's related-news list when results arrive: a subset from selectNews goes into
 * an adapter whose taps reload the fragment.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import androidx.recyclerview.widget.LinearLayoutManager

import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersListNewsAdapter
import com.maven.noticias.model.News

private class LoadDataMoreNewsCallback(
    private val fragment: NeoFlipHarpersNewsDetailFragment
) : (List<News>?) -> Unit {
    override fun invoke(it: List<News>?) {
        if (it != null) {
            val listMoreNews = fragment.selectNews(it)
            val adp =
                NeoFlipHarpersListNewsAdapter(
                    ArrayList(listMoreNews),
                    MoreNewsClickCallback(fragment)
                )
            fragment.recyclerMoreNews?.apply {
                this.adapter = adp
                layoutManager = LinearLayoutManager(fragment.requireContext())
            }
        }
        // Runs even for a null list, so the progress overlay is hidden on every outcome.
        fragment.hideProgress()
    }
}
