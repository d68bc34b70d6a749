/*
 * Invoked with a news search result: it wraps the news item as the serializable "news" argument of
 * a news-detail fragment and hands that fragment to the search activity's showFragment.
 */
package com.maven.mavenflip.view.activity.neoflipHarpers

import android.os.Bundle

import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersNewsDetailFragment
import com.maven.noticias.model.News

class NeoFlipHarpersGlobalSearchActivityOpenNews(
    private val activity: NeoFlipHarpersGlobalSearchActivity
) : (News) -> Unit {
    override fun invoke(model: News) {
        val f = NeoFlipHarpersNewsDetailFragment().apply {
            arguments = Bundle().apply { putSerializable("news", model) }
        }
        activity.showFragment(f)
    }
}
