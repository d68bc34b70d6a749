/*
 * Shows the fetched News content in the fragment's text view, or the fallback item's summary
 * rendered from HTML when the result or its content is null, then hides progress.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import androidx.core.text.HtmlCompat

import com.maven.noticias.model.News

private class LoadDataTextCallback(
    private val fragment: NeoFlipHarpersNewsDetailFragment,
    private val fallbackNews: News
) : (News?) -> Unit {
    override fun invoke(it: News?) {
        if (it?.content != null) {
            fragment.txtText?.text = it.content
        } else {
            fragment.txtText?.text = HtmlCompat.fromHtml(fallbackNews.summary, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
        fragment.hideProgress()
    }
}
