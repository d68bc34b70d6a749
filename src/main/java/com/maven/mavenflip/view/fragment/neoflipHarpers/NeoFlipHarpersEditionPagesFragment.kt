/*
 * Shows an edition's pages in a two-column grid and passes the position of a tapped page to
 * fncClick. onCreateView inflates the layout and finds the RecyclerView. onViewCreated then builds
 * the adapter from the page list stored in the arguments under "lstPage". The reference is
 * released in onDestroy.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.maven.mavenflip.R
import com.maven.mavenflip.model.Page
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersEditionBottomPageAdapter

class NeoFlipHarpersEditionPagesFragment : Fragment() {
    private var recyclerPages: RecyclerView? = null
    var fncClick: ((position: Int) -> Unit)? = null


    //region onCreateView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_neo_flip_harpers_edition_pages, container, false)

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

        recyclerPages= null
    }
    //endregion

    //region loadData
    private fun loadData() {
        // findViewById returns null when the layout has no view with this id, and setup is then
        // skipped.
        if (this.recyclerPages!=null) {
            // requireArguments throws if no arguments were set, and a missing key makes the
            // non-null cast throw.
            var lstPage = (requireArguments().getSerializable("lstPage") as List<Page>)

            // The callback looks up fncClick at tap time, so it can be assigned after this point.
            recyclerPages!!.adapter = NeoFlipHarpersEditionBottomPageAdapter(lstPage) { position ->
                fncClick?.invoke(position)
            }
            recyclerPages!!.layoutManager = GridLayoutManager(requireContext(), 2)
        }
    }
    //endregion

    //region loadObjects
    private fun loadObjects(view: View)
    {
        this.recyclerPages = view.findViewById(R.id.recyclerPages)

    }
    //endregion
}
