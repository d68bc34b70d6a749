/*
 * Lists 360 videos by reusing VideoListFragment and swapping in its own layout, RecyclerView and
 * spinner ids. Loading, paging and category filtering all come from the base class. Clicks open
 * the 360 viewer because the class sets fragmentType.
 */
package com.maven.mavenflip.view.fragment.issueList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.maven.mavenflip.R

class VideoList360Fragment : VideoListFragment() {

    // Set here rather than in newInstance, so that a fragment the system restores keeps its type.
    init {
        fragmentType = VideoListFragmentType.ByVideo360
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_issue_list_video_360, container, false)

        recyclerView = root.findViewById(R.id.recycler_issue_list_video_360)
        dropdownCategory = root.findViewById(R.id.dropdown_issue_category_list_video_360)

        return root
    }

    companion object {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        @JvmStatic
        fun newInstance(sectionNumber: Int): VideoList360Fragment {
            return VideoList360Fragment().apply {
                arguments = Bundle().apply { putInt(ARG_SECTION_NUMBER, sectionNumber) }
            }
        }
    }
}
