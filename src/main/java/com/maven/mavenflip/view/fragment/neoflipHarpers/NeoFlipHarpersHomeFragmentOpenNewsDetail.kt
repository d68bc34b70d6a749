/*
 * Opens a tapped news item in the Harpers news detail fragment. The item and a return-home flag
 * are passed as arguments.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import android.os.Bundle

import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersMainActivity
import com.maven.noticias.model.News

internal class NeoFlipHarpersHomeFragmentOpenNewsDetail(
    private val homeFragment: NeoFlipHarpersHomeFragment
) : (News) -> Unit {
    override fun invoke(news: News) {
        val activity = homeFragment.requireActivity() as NeoFlipHarpersMainActivity
        activity.showFragment(
            NeoFlipHarpersNewsDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("news", news)
                    putBoolean("returnHome", true)
                }
            }
        )
        // Runs after the detail fragment is shown.
        activity.setNavigationBack()
    }
}
