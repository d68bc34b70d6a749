/*
 * Shows an edition's index entries in a vertical list and passes the position of a tapped entry to
 * fncClick. onCreateView inflates the layout and finds the RecyclerView. onViewCreated then builds
 * the adapter from the index and page lists in the fragment arguments, so those arguments must be
 * set before the fragment is shown. The RecyclerView reference is dropped in onDestroy.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.maven.mavenflip.R
import com.maven.mavenflip.model.Index
import com.maven.mavenflip.model.Page
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersEditionBottomIndexAdapter

class NeoFlipHarpersEditionIndexesFragment : Fragment() {
    private var recycler: RecyclerView? = null

    /**
     * Read only when a row is tapped, so it may be set after the adapter exists; while it is null,
     * taps do nothing.
     */
    var fncClick: ((position: Int) -> Unit)? = null


    //region onCreateView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_neo_flip_harpers_edition_indexes, container, false)

        loadObjects(view)
        return view
    }
    //endregion

    //region onViewCreated
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadData()
    }
    //endregion

    //region onDestroy
    override fun onDestroy() {
        super.onDestroy()

        recycler = null
    }
    //endregion

    //region loadData
    private fun loadData() {
        // Both lists must be stored under these keys; a missing entry yields null, and the cast to
        // a non-null List then throws.
        var lstIdx=(arguments?.getSerializable("lstIndex") as List<Index>)
        var lstPg=(arguments?.getSerializable("lstPage") as List<Page>)

        this.recycler?.adapter = NeoFlipHarpersEditionBottomIndexAdapter(lstIdx,lstPg) { position ->
            fncClick?.invoke(position)
        }
        this.recycler?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
    }
    //endregion

    //region loadObjects
    private fun loadObjects(view: View)
    {
        this.recycler = view.findViewById(R.id.recycler)

    }
    //endregion
}
