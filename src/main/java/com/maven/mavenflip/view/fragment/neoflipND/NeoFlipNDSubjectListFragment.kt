/*
 * Lists the subjects of one edition, chosen by the "date" and "idEdition" arguments, in a vertical
 * RecyclerView. When "fromDetail" is set it uses SubjectViewModel's cached list and scroll
 * position; otherwise it observes getArticles and caches each non-null result. Tapping a row opens
 * NeoFlipNDSubjectFragment in the host activity with that subject and the activity's sizePlus, and
 * saves the tapped position for the next fromDetail load. The list is emptied on pause and rebuilt
 * on every resume, and jumpTo can scroll it to a given page.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.R
import com.maven.mavenflip.model.neoflipND.Subject
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDSubjectActivity
import com.maven.mavenflip.view.adapter.neoflipND.NeoFlipNDSubjectAdapter
import com.maven.mavenflip.viewmodel.SubjectViewModel
import java.util.Date

class NeoFlipNDSubjectListFragment : Fragment() {
    private var btnGoFlipMode: Button? = null
    private var layoutNoResults: ViewGroup? = null
    private var recyclerSubject: RecyclerView? = null
    private var progressBar: ViewGroup? = null
    private var adapter: NeoFlipNDSubjectAdapter? = null
    /**
     * -1 means no page to jump to. The "jumpTo" argument is read only while it is still -1, so a
     * value set from outside first takes priority.
     */
    var jumpTo = -1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_neo_flip_nd_subject_list, container, false)

        btnGoFlipMode = view.findViewById(R.id.btnGoFlipMode)
        layoutNoResults = view.findViewById(R.id.layoutNoResults)
        recyclerSubject = view.findViewById(R.id.recyclerSubject)
        progressBar = view.findViewById(R.id.progressBar)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        btnGoFlipMode = null
        layoutNoResults = null
        recyclerSubject = null
        progressBar = null
    }

    override fun onPause() {
        super.onPause()

        adapter?.let {
            // Rows are emptied while paused; onResume calls loadData, which builds a new adapter.
            it.lstSubject = mutableListOf()
            it.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        loadData()
        Log.d("Debug", "On Resume")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The progress view stays visible until completeLoad hides it.
        progressBar?.visibility = View.VISIBLE
        btnGoFlipMode?.setOnClickListener {
            (requireActivity() as NeoFlipNDSubjectActivity).goEdition()
        }
    }

    fun loadData() {
        // A missing "date" key gives 0 millis, the epoch.
        val date = requireArguments().getLong("date").let {
            Date(it)
        }
        val idEdition = requireArguments().getString("idEdition", "")
        val viewModel =
            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
                .create(SubjectViewModel::class.java)

        val fromDetail = requireArguments().getBoolean("fromDetail")

        layoutNoResults?.visibility = View.GONE

        // Returning from a detail reuses the cached list and the position saved on the last tap.
        if (fromDetail) {
            completeLoad(viewModel.getCache())

            recyclerSubject?.scrollToPosition(viewModel.getPositionCache())
        } else {
            val liveData = viewModel.getArticles(date, idEdition)
            // The observer is bound to the view lifecycle; a null result skips the cache and shows
            // the no-results layout.
            liveData.observe(viewLifecycleOwner) {
                it?.let {
                    viewModel.setCache(it)
                }

                completeLoad(it)
            }
        }
    }

    private fun completeLoad(listSubject: List<Subject>?) {
        if (listSubject != null) {
            // An empty list and a null list both end in the no-results layout.
            if (listSubject.isNotEmpty()) {
                recyclerSubject?.let { recycler ->
                    val activity = requireActivity() as NeoFlipNDSubjectActivity

                    if (jumpTo == -1) {
                        jumpTo = requireArguments().getInt("jumpTo", -1)
                    }

                    // The lambda receives the tapped position and opens the detail fragment at the
                    // activity's current text size.
                    adapter = NeoFlipNDSubjectAdapter(listSubject, activity.sizePlus) {
                        val fragment =
                            NeoFlipNDSubjectFragment()
                        val model = listSubject[it]

                        fragment.arguments = Bundle().apply {
                            putParcelable("model", model)
                            putInt("sizePlus", activity.sizePlus)
                        }

                        activity.setContainer(fragment)

                        val viewModel =
                            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
                                .create(
                                    SubjectViewModel::class.java
                                )
                        // Saves the tapped row so loadData can scroll back to it when fromDetail
                        // is set.
                        viewModel.setPositionCache(it)
                    }
                    recycler.layoutManager = LinearLayoutManager(requireContext()).also {
                        it.orientation = RecyclerView.VERTICAL
                    }
                    recycler.adapter = adapter

                    // Only scrolls when a page was requested, from the field or the argument.
                    if (jumpTo > -1) {
                        scrollToPosition()
                    }
                }
            } else {
                layoutNoResults?.visibility = View.VISIBLE
            }
        } else {
            layoutNoResults?.visibility = View.VISIBLE
        }

        // Runs on every path, so the progress view never stays up after a load.
        progressBar?.visibility = View.GONE
    }

    fun scrollToPosition() {
        progressBar?.visibility = View.VISIBLE

        adapter?.let { adapter ->
            val index = adapter.lstSubject.indexOfFirst { subject ->
                subject.page.toInt() == jumpTo
            }
            if (index > -1) {
                (recyclerSubject?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                    index, 0
                )
            } else {
                // A page missing from the list shows no-results while the list stays visible.
                layoutNoResults?.visibility = View.VISIBLE
            }
        }

        progressBar?.visibility = View.GONE
    }

    fun changeSize(plus: Int) {
        // Before the first load the adapter is null and nothing changes; afterwards every row
        // rebinds at the new size.
        adapter?.sizePlus = plus

        adapter?.notifyDataSetChanged()
    }
}
