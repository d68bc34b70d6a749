/*
 * Finishes loading an edition once its issue has come from the cloud. For a non-null issue, it
 * observes the view model's pages for the fragment's first cd and the given ed. When they arrive,
 * it copies pages and indexes into the fragment, sets up page numbering, links the cloud issue to
 * its local publish, stores the issue with its pages through the writable repository and calls
 * completeLoad. A null cloud issue, or a null pages result, shows the edition-load error toast
 * instead.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import android.app.Application
import android.widget.Toast
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.db.Repository
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.model.Publish
import com.maven.mavenflip.viewmodel.IssueViewModel

class NeoFlipNDEditionFragmentCloudIssueLoader(
    private val viewModel: IssueViewModel,
    private val fragment: NeoFlipNDEditionFragment,
    private val ed: String
) : (Issue?) -> Unit {
    override fun invoke(issueFromCloud: Issue?) {
        if (issueFromCloud != null) {
            // The observer is bound to the view lifecycle, so it stops when the fragment's view is
            // destroyed and runs again on each new emission until then.
            viewModel.getPages(fragment.getCd(0), ed)
                .observe(fragment.viewLifecycleOwner) { issue: Issue? ->
                    if (issue != null) {
                        val application: Application = fragment.requireActivity().application
                        val datasourceWrite: Repository = (application as MavenFlipApp).datasourceWrite

                        fragment.pages = issue.pages
                        fragment.indexes = issue.indexes
                        fragment.setNumberPage(fragment.pages!!, fragment.indexes!!)
                        val pub: Publish = datasourceWrite.getPublishByCd(issueFromCloud.cd)
                        // idPublish is set from the local publish before the issue is written, so
                        // createIssuePage receives it.
                        issueFromCloud.idPublish = pub.dbId

                        fragment.issue = datasourceWrite.createIssuePage(
                            issueFromCloud, issue.pages, issue.indexes
                        )
                        fragment.completeLoad()
                    } else {
                        Toast.makeText(
                            fragment.requireContext(),
                            fragment.getString(R.string.neoflip_error_edition_load),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
        } else {
            Toast.makeText(
                fragment.requireContext(),
                fragment.getString(R.string.neoflip_error_edition_load),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
