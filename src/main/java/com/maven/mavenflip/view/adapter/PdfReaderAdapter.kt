/*
 * Serves PDF page fragments to a ViewPager, either one page per screen or, when isDoublePage is
 * set, a single first page followed by two-page spreads. Each fragment gets the online flag and
 * its Page objects as Serializable arguments under fixed keys.
 */
package com.maven.mavenflip.view.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.maven.mavenflip.model.Page
import com.maven.mavenflip.view.fragment.PdfViewFragment
import com.maven.mavenflip.view.fragment.PdfViewLandscapeFragment
import java.io.Serializable

class PdfReaderAdapter(
        fm: FragmentManager,
        private val isOnline: Boolean,
        private var pages: List<Page>,
        private val isDoublePage: Boolean
) : FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int {
        // With 5 pages this gives 3 screens; with 4 pages it also gives 3, and the last screen
        // holds one page.
        return if (isDoublePage) pages.size / 2 + 1 else pages.size
    }

    override fun getItem(index: Int): Fragment {
        val bundle = Bundle()
        bundle.putBoolean("online", isOnline)

        val fragment: PdfViewFragment
        val page1: Page
        val page2: Page?
        if (isDoublePage) {
            fragment = PdfViewLandscapeFragment()
            // Spread index i shows pages 2i-1 and 2i. With 4 pages, index 1 shows pages 1 and 2,
            // and index 2 shows page 3 alone because 3 is the last index.
            if (index > 0) {
                page1 = pages[index * 2 - 1]
                page2 = if (index * 2 - 1 < pages.size - 1) {
                    pages[index * 2]
                } else {
                    null
                }
            } else {
                page1 = pages[0]
                page2 = null
            }
        } else {
            fragment = PdfViewFragment()
            page1 = pages[index]
            page2 = null
        }
        // The cast requires Page to be Serializable. page2 is only stored when present, so
        // single-page screens have no page2 key.
        bundle.putSerializable("page", page1 as Serializable)
        if (page2 != null) {
            bundle.putSerializable("page2", page2 as Serializable)
        }
        fragment.arguments = bundle
        return fragment
    }
}
