/*
 * Shows the pages of one edition as a vertical list and opens the edition view when a page is
 * tapped or back is pressed. The fragment reads "ed", "cd" and "isOnline" from its arguments and
 * looks up the issue in the read-only repository. It gets the pages from IssueViewModel when
 * online or from the local database when offline. Both paths end in completeLoad, which builds the
 * adapter, titles the toolbar with the issue date and registers a back handler. Both the page tap
 * and the back handler replace the container with NeoFlipNDEditionFragment, passing the same "ed".
 */
package com.maven.mavenflip.view.fragment.neoflipND

import android.app.Application
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.db.Repository
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.model.Page
import com.maven.mavenflip.util.DateUtil
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDEditionActivity
import com.maven.mavenflip.view.adapter.neoflipND.NeoFlipNDEditionPagesAdapter
import com.maven.mavenflip.viewmodel.IssueViewModel
import java.util.Date

class NeoFlipNDEditionPagesFragment : Fragment() {

    private var recyclerPages: RecyclerView? = null
    private var callback: OnBackPressedCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view: View =
            inflater.inflate(R.layout.fragment_neo_flip_nd_edition_pages, container, false)
        // Clears any fixed orientation so the system chooses it while this list is shown.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        recyclerPages = view.findViewById(R.id.recyclerPages)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        recyclerPages = null
        // The callback is also removed when the view lifecycle ends, because it is registered with
        // viewLifecycleOwner.
        callback?.remove()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If "ed" or "cd" is missing, no adapter is set and the list stays empty.
        val ed: String? = arguments?.getString("ed")
        if (ed != null) {
            val cd: String? = arguments?.getString("cd")
            if (cd != null) {
                // Arguments are non-null once "ed" was found, so this is never null; a missing
                // flag reads as false and takes the offline path.
                val isonline: Boolean? = arguments?.getBoolean("isOnline")
                if (isonline != null) {
                    val application: Application = requireActivity().application
                    val datasourceReadonly: Repository = (application as MavenFlipApp).datasourceReadonly
                    // The issue is fetched once and used by both paths for the toolbar date.
                    val issue = datasourceReadonly.getIssueByEd(ed)

                    if (isonline) {
                        val model = ViewModelProvider.AndroidViewModelFactory.getInstance(
                            requireActivity().application
                        ).create(IssueViewModel::class.java)
                        // Every non-null emission calls completeLoad again, rebuilding the
                        // adapter.
                        model.getPages(cd, ed).observe(viewLifecycleOwner) { loaded: Issue? ->
                            if (loaded != null) {
                                completeLoad(issue, loaded.pages, cd, ed, true)
                            }
                        }
                    } else {
                        val pages: List<Page> = datasourceReadonly.getAllPage(issue.dbId, false)
                        completeLoad(issue, pages, cd, ed, false)
                    }
                }
            }
        }
    }

    private fun completeLoad(
        issue: Issue, pages: List<Page>, cd: String, ed: String, isOnline: Boolean
    ) {
        // The adapter supplies an index, which is sent as "pageId" so the edition fragment opens
        // at that page.
        val adapter = NeoFlipNDEditionPagesAdapter(cd, isOnline, pages) { index: Int ->
            val bundle = Bundle()
            bundle.putString("ed", ed)
            bundle.putInt("pageId", index)
            val fragment: NeoFlipNDEditionFragment = NeoFlipNDEditionFragment()
            fragment.arguments = bundle
            (requireActivity() as NeoFlipNDEditionActivity).setContainer(fragment)
        }
        recyclerPages?.layoutManager = LinearLayoutManager(requireContext())
        recyclerPages?.adapter = adapter

        (requireActivity() as NeoFlipNDEditionActivity).setToolbarStyle(
            false, DateUtil.formatFullDate(Date(issue.data))
        )

        callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                (requireActivity() as NeoFlipNDEditionActivity).apply {
                    // Inside apply the activity has no arguments, so this reads the fragment's own
                    // arguments.
                    arguments?.getString("ed")?.let { ed: String ->
                        val bundle: Bundle = Bundle()
                        bundle.putString("ed", ed)
                        val fragment: NeoFlipNDEditionFragment = NeoFlipNDEditionFragment()
                        fragment.arguments = bundle
                        setContainer(fragment)
                    }
                }
            }
        }
        // The callback was assigned just above, so the assertion holds.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback!!)
    }

}
