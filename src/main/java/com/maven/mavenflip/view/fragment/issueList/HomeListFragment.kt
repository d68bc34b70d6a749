/*
 * Shows the issue list as a two-column grid and reports the scroll direction to the hosting
 * IssueListActivity. onCreateView inflates the layout and attaches a scroll listener.
 * onViewCreated registers with EventBus and fills the grid from IssueViewModel.issues. Each
 * EventUpdatedCompleted rebuilds the adapter so the grid shows the current issues. onDestroyView
 * drops the RecyclerView reference and unregisters, so events stop arriving once the view is gone.
 */
package com.maven.mavenflip.view.fragment.issueList

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.R
import com.maven.mavenflip.events.EventUpdatedCompleted
import com.maven.mavenflip.view.activity.IssueDetailActivity
import com.maven.mavenflip.view.activity.issueList.IssueListActivity
import com.maven.mavenflip.view.adapter.IssueListHomeAdapter
import com.maven.mavenflip.viewmodel.IssueViewModel
import java.util.Timer
import kotlin.concurrent.timerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeListFragment : Fragment() {

    private var adapter: IssueListHomeAdapter? = null
    private var recyclerView: RecyclerView? = null

    /**
     * The same instance is kept here so the timer task can re-attach exactly the listener that
     * removed itself.
     */
    var listener: RecyclerView.OnScrollListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_issue_list_home, container, false)

        recyclerView = root.findViewById(R.id.recycler_issue_list)

        listener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Because the listener detaches itself first, any scroll in the next 250 ms is not
                // reported at all. So a fling gives one onScroll call rather than one per frame,
                // with true meaning content moved up (dy > 0).
                recyclerView.removeOnScrollListener(this)

                (requireActivity() as IssueListActivity).onScroll(dy > 0)

                // Re-attach the listener after a short delay so only one scroll event is reported at a time
                recyclerView.postDelayed({ recyclerView.addOnScrollListener(listener!!) }, 250)
            }
        }

        recyclerView?.addOnScrollListener(listener!!)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration happens before the first build. If an EventUpdatedCompleted is already
        // posted as sticky, it is delivered during register, so the adapter can be built twice
        // here.
        EventBus.getDefault().register(this)
        createRecycler()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        recyclerView = null

        EventBus.getDefault().unregister(this)
    }

    /**
     * The handler runs on the main thread, so it can touch the RecyclerView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(ev: EventUpdatedCompleted) {
        createRecycler()
    }

    private fun createRecycler() {
        // Calling the factory directly creates a new IssueViewModel on every rebuild rather than
        // reusing one held by a ViewModelStore.
        val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application).create(IssueViewModel::class.java)

        // A tap on an issue opens IssueDetailActivity with the issue's dbId under "id_issue".
        adapter = IssueListHomeAdapter(viewModel.getIssues()) {
            val intent = Intent(activity, IssueDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("id_issue", it.dbId)
            intent.putExtras(bundle)
            activity?.startActivity(intent)
        }
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = GridLayoutManager(
            requireContext(),
            2
        )
    }

    companion object {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        @JvmStatic
        fun newInstance(sectionNumber: Int): HomeListFragment {
            return HomeListFragment().apply {
                arguments = Bundle().apply { putInt(ARG_SECTION_NUMBER, sectionNumber) }
            }
        }
    }
}
