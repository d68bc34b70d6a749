/*
 * Queues a non-null edition for download by its database id; null is ignored.
 */
package com.maven.mavenflip.view.fragment.neoflip

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.model.Issue

class NeoFlipLibraryFragmentEnqueueDownload(private val app: MavenFlipApp) : (Issue?) -> Unit {
    override fun invoke(issue: Issue?) {
        if (issue != null) app.downloaderController.addIssueForDownload(issue.dbId)
    }
}
