/*
 * Supplies a ViewPager with three fixed tabs: a home issue list, a video list and a 360 video
 * list. Their titles come from string resources.
 */
package com.maven.mavenflip.view.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.maven.mavenflip.R
import com.maven.mavenflip.view.fragment.issueList.HomeListFragment
import com.maven.mavenflip.view.fragment.issueList.VideoList360Fragment
import com.maven.mavenflip.view.fragment.issueList.VideoListFragment

class IssueListPagerAdapter(private val context: Context, fm: FragmentManager): FragmentPagerAdapter (fm) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                // Fragments get a 1-based tab number, so position 0 passes 1.
                HomeListFragment.newInstance(position + 1)
            }
            1 -> {
                VideoListFragment.newInstance(position + 1)
            }
            else -> {
                // Any position past 1 yields the 360 list, and getCount keeps positions between 0
                // and 2.
                VideoList360Fragment.newInstance(position + 1)
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return context.resources.getString(tabTitles[position])
    }

    /**
     * Indexed by page position, so its order must follow the fragments in getItem and its length
     * must match getCount.
     */
    private val tabTitles = arrayOf(
        R.string.new_layout_isse_tab_text_1,
        R.string.new_layout_isse_tab_text_2,
        R.string.new_layout_isse_tab_text_3
    )

    override fun getCount(): Int {
        return 3
    }
}
