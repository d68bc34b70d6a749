/*
 * Supplies the pager with one PDF fragment per screen, either a single page or a landscape spread
 * of two pages. In double-page mode the first screen shows page 0 alone and each later screen
 * pairs an odd page with the even page after it. The page objects go to each fragment through its
 * arguments bundle, together with the online flag. Every fragment forwards taps to the caller's
 * callback, and its dark-mode setting is fixed when the adapter is built.
 */
package com.maven.mavenflip.view.adapter.neoflipND

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.maven.mavenflip.model.Page
import com.maven.mavenflip.view.fragment.PdfViewFragment
import com.maven.mavenflip.view.fragment.PdfViewLandscapeFragment

import java.io.Serializable

class NeoFlipNDEditionAdapter(
    fm: FragmentManager,
    private var pages: List<Page>,
    var isDoublePage: Boolean,
    private val isDarkMode: Boolean,
    var isOnline: Boolean,
    private val fncTap: () -> Unit
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * In double-page mode, when the second-to-last page's image is a .zip, that page and the last
     * one are not counted toward spreads: 10 pages give 10/2+1 = 6 screens, or 8/2+1 = 5 with the
     * .zip. A one-page edition has one screen.
     */
    override fun getCount(): Int {
        return if (isDoublePage) {
            val total = pages.size
            val lastPage = pages.getOrNull(pages.size - 2)
            val lastPageImage = lastPage?.image
            val isExtraPage = lastPageImage?.endsWith(".zip") == true
            (if (isExtraPage) total - 2 else total) / 2 + 1
        } else {
            pages.size
        }
    }

    /**
     * Maps a pager index to its pages. Double-page index 3 shows pages 5 and 6, and index 0 shows
     * page 0 alone.
     */
    override fun getItem(index: Int): Fragment {

        val bundle = Bundle()

        val currentPdf: PdfViewFragment
        val firtsPage: Page
        var secondPage: Page? = null

        if (isDoublePage) {
            currentPdf = PdfViewLandscapeFragment()
            currentPdf.arguments = Bundle().apply { putBoolean("online", isOnline) }
            currentPdf.setProperties(object : PdfViewFragment.OnPdfReaderListener {
                override fun navigate(pageId: Int) {}

                override fun onTap() {
                    fncTap.invoke()
                }

                override fun onLongTap() {}
            }, isDarkMode)

            if (index > 0) {
                firtsPage = pages[index * 2 - 1]
                // The last spread can hold a single page when the even index passes the end of the
                // list, and then "page2" is left out of the bundle.
                if ((index * 2) < pages.size) {
                    secondPage = pages[index * 2]
                }
            } else {
                firtsPage = pages[0]
            }
        } else {
            currentPdf = PdfViewFragment()
            currentPdf.setProperties(object : PdfViewFragment.OnPdfReaderListener {
                override fun navigate(pageId: Int) {}

                override fun onTap() {
                    fncTap.invoke()
                }

                override fun onLongTap() {}
            }, isDarkMode)
            firtsPage = pages[index]
        }
        // This bundle replaces any arguments set earlier, so "online", "page" and optional "page2"
        // are what the fragment receives.
        bundle.apply { putBoolean("online", isOnline) }
        bundle.putSerializable("page", firtsPage as Serializable)
        secondPage?.let { bundle.putSerializable("page2", it as Serializable) }
        currentPdf.arguments = bundle
        return currentPdf
    }
}
