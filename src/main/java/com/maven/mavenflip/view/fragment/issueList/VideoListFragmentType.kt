/*
 * Chooses which catalogue VideoListFragment loads and how a tapped video opens.
 */
package com.maven.mavenflip.view.fragment.issueList

enum class VideoListFragmentType {
    ByVideo,
    ByVideo360
}
