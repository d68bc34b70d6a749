/*
 * Opens a tapped news item in the news detail fragment inside the main activity. The item and a
 * return-home flag are passed through the fragment's arguments.
 */
package com.maven.mavenflip.view.fragment.neoflip

import android.os.Bundle

import com.maven.mavenflip.view.activity.neoflip.NeoFlipMainActivity
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersNewsDetailFragment
import com.maven.noticias.model.News

import kotlin.Unit

internal class NeoFlipHomeFragmentOpenNews(
    private val homeFragment: NeoFlipHomeFragment
) : (News) -> Unit {
    override fun invoke(it: News) {
        // The cast throws ClassCastException if the home fragment is hosted by any other activity.
        val activity = homeFragment.requireActivity() as NeoFlipMainActivity
        val newsDetailFragment = NeoFlipHarpersNewsDetailFragment()
        val bundle = Bundle()
        // Stored with putSerializable, so News must be Serializable for the bundle to be saved.
        bundle.putSerializable("news", it)
        bundle.putBoolean("returnHome", true)
        newsDetailFragment.arguments = bundle
        activity.showFragment(newsDetailFragment)
        // Runs after the detail fragment is shown.
        activity.setNavigationBack()
    }
}
