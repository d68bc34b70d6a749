/*
 * Shows one row per library event, each with a title, a "see all" link and a nested horizontal
 * list of that event's editions. Binding a row asks fncLoadEventChild for the editions as LiveData
 * and observes it under the given lifecycle owner. Each emission builds a new horizontal adapter.
 * boundObservers links each holder to the LiveData and observer it last registered, so a recycled
 * holder drops its old observer before a new one is attached. The context is captured in
 * onCreateViewHolder, and binding does nothing until it is set.
 */
package com.maven.mavenflip.view.adapter.neoflipND

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.R
import com.maven.mavenflip.model.neoflipND.Favorite
import com.maven.mavenflip.model.neoflipND.LibraryEventEditionItem
import com.maven.mavenflip.model.neoflipND.LibraryEventItem

class NeoFlipNDLibraryHomeAdapter(
    var lstLibraryEvent: List<LibraryEventItem>,
    val lifecycle: LifecycleOwner,
    private val lstFavorites: List<Favorite>?,
    private val fncClickFavorite: (ImageView, LibraryEventEditionItem) -> Unit,
    private val fncLoadEventChild: (Int) -> LiveData<List<LibraryEventEditionItem>>,
    private val fncClickSeeAll: (LibraryEventItem) -> Unit,
    private val fncClickChild: (LibraryEventEditionItem) -> Unit
) :
    RecyclerView.Adapter<NeoFlipNDLibraryHomeHolder>() {

    private var context: Context? = null
    /**
     * Holds at most one entry per holder, because each bind removes the holder's previous entry
     * before adding a new one.
     */
    private val boundObservers =
        HashMap<NeoFlipNDLibraryHomeHolder, Pair<LiveData<List<LibraryEventEditionItem>>, Observer<List<LibraryEventEditionItem>>>>()
    override fun onBindViewHolder(holder: NeoFlipNDLibraryHomeHolder, position: Int) {
        val le = lstLibraryEvent[position]
        // Detach the observer left by the holder's previous event; otherwise that LiveData could
        // still emit and put another event's editions into this row.
        boundObservers.remove(holder)?.let { (oldData, oldObserver) -> oldData.removeObserver(oldObserver) }

        context?.let { c ->
            holder.txtTitle.text = le.name

            // Each bind gets a new LiveData and observer for le.id.
            val liveData = fncLoadEventChild.invoke(le.id)
            val observer = Observer<List<LibraryEventEditionItem>> {
                // Every emission replaces both the adapter and the layout manager, passing the
                // shared favorites and callbacks down unchanged.
                holder.recycler.adapter =
                    NeoFlipNDLibraryHomeHorizontalAdapter(it, lstFavorites, fncClickFavorite, fncClickChild)
                holder.recycler.layoutManager = LinearLayoutManager(c, RecyclerView.HORIZONTAL, false)
            }
            liveData.observe(lifecycle, observer)
            boundObservers[holder] = liveData to observer

            // The position is kept in the tag so the listener looks up the event in
            // lstLibraryEvent when clicked.
            holder.txtSeeAll.tag = position
            holder.txtSeeAll.setOnClickListener {
                fncClickSeeAll.invoke(lstLibraryEvent[it.tag as Int])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeoFlipNDLibraryHomeHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.it_neoflip_nd_library_main, parent, false)
        context = parent.context
        return NeoFlipNDLibraryHomeHolder(view)
    }

    override fun getItemCount(): Int {
        return lstLibraryEvent.size
    }
}
