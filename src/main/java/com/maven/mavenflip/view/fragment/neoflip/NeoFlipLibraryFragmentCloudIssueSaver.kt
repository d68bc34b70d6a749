/*
 * Completes an edition fetched from the cloud. It loads the edition's pages, saves the edition
 * with its pages and indexes in the local database, and posts the stored edition to issueResult.
 * Null is posted when either the cloud edition or its pages are missing, so observers see one
 * outcome in both failure cases.
 */
package com.maven.mavenflip.view.fragment.neoflip

import androidx.lifecycle.MutableLiveData
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.viewmodel.IssueViewModel

class NeoFlipLibraryFragmentCloudIssueSaver(
    private val viewModel: IssueViewModel,
    private val cd: String,
    private val ed: String,
    private val fragment: NeoFlipLibraryFragment,
    private val issueResult: MutableLiveData<Issue?>
) : (Issue?) -> Unit {
    override fun invoke(issueFromCloud: Issue?) {
        if (issueFromCloud != null) {
            // The observer is tied to the fragment's view lifecycle. Each value the pages LiveData
            // emits while the view exists repeats the save and the post.
            viewModel.getPages(cd, ed).observe(fragment.viewLifecycleOwner) { issueFromPages ->
                if (issueFromPages != null) {
                    val datasourceWrite = (fragment.requireActivity().application as MavenFlipApp).datasourceWrite
                    val pub = datasourceWrite.getPublishByCd(issueFromCloud.cd)
                    // Links the cloud edition to the local publication with the same cd before
                    // saving, so the stored edition refers to it.
                    issueFromCloud.idPublish = pub.dbId
                    val issueByEd = datasourceWrite.createIssuePage(
                        issueFromCloud,
                        issueFromPages.pages,
                        issueFromPages.indexes
                    )
                    // postValue is used because it may be called from any thread; the value
                    // reaches observers on the main thread.
                    issueResult.postValue(issueByEd)
                } else {
                    issueResult.postValue(null)
                }
            }
        } else {
            issueResult.postValue(null)
        }
    }
}
