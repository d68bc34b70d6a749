/*
 * Feeds a ViewPager2 with exactly two pages. Position 0 builds an indexes fragment that receives
 * both the index list and the page list, and any other position builds a pages fragment that
 * receives only the page list. Both lists travel as serializable Bundle arguments. The click
 * callback is set directly on each fragment and forwards the chosen int unchanged to fncClick.
 */
package com.maven.mavenflip.view.adapter.neoflipHarpers

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.maven.mavenflip.model.Index
import com.maven.mavenflip.model.Page
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersEditionIndexesFragment
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersEditionPagesFragment

import java.io.Serializable

class NeoFlipHarpersEditionBottomAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val lstPage: ArrayList<Page>,
    private val lstIndex: ArrayList<Index>,
    private val fncClick: (Int) -> Unit
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int {
        return 2
    }

    override fun createFragment(position: Int): Fragment {
        return if (position == 0) {
            val f = NeoFlipHarpersEditionIndexesFragment()
            val b = Bundle()
            b.putSerializable("lstIndex", lstIndex as Serializable)
            b.putSerializable("lstPage", lstPage as Serializable)
            f.arguments = b
            // The callback is a plain field rather than an argument, so it lives only on this
            // fragment instance and is not saved with the Bundle.
            f.fncClick = {
                fncClick(it)
            }
            f
        } else {
            val f = NeoFlipHarpersEditionPagesFragment()
            val b = Bundle()
            b.putSerializable("lstPage", lstPage as Serializable)
            f.arguments = b
            f.fncClick = {
                fncClick(it)
            }
            f
        }
    }
}
