/*
 * Backs a three-tab pager of edition lists: all, favorites and downloaded. The three fragment
 * instances are created once with the adapter and handed back whenever the pager asks. Titles come
 * from string resources through the supplied context.
 */
package com.maven.mavenflip.view.adapter.neoflipND

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.maven.mavenflip.R
import com.maven.mavenflip.view.fragment.neoflipND.NeoFlipNDListEditionAllFragment
import com.maven.mavenflip.view.fragment.neoflipND.NeoFlipNDListEditionDownloadFragment
import com.maven.mavenflip.view.fragment.neoflipND.NeoFlipNDListEditionFavoriteFragment

class NeoFlipNDEditionPager(val ctx: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm) {

    private val listAllFragment = NeoFlipNDListEditionAllFragment()
    private val listFavoriteFragment = NeoFlipNDListEditionFavoriteFragment()
    private val listDownloadFragment = NeoFlipNDListEditionDownloadFragment()

    /**
     * Any position other than 0 or 1 falls through to the downloaded list, so the mapping matches
     * the fixed count of 3.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> listAllFragment
            1 -> listFavoriteFragment
            else -> listDownloadFragment
        }
    }

    override fun getCount(): Int {
        return 3
    }

    /**
     * Positions outside 0..2 get no title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> ctx.getString(R.string.neoflip_all)
            1 -> ctx.getString(R.string.neoflip_favorite)
            2 -> ctx.getString(R.string.neoflip_downloaded)
            else -> null
        }
    }
}
