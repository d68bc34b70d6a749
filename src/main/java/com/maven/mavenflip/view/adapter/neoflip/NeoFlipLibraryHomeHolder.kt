/*
 * Holds one library row's views, looked up once by id, plus the editions LiveData that the adapter
 * is observing for this row.
 */
package com.maven.mavenflip.view.adapter.neoflip

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.R
import com.maven.mavenflip.model.neoflipND.LibraryEventEditionItem

class NeoFlipLibraryHomeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var recycler: RecyclerView = itemView.findViewById(R.id.recyclerHorizontal)
    var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
    var txtSeeAll: TextView = itemView.findViewById(R.id.txtSeeAll)
    /**
     * Null until the first bind. The adapter replaces it on each bind after removing the observers
     * from the old one.
     */
    var liveEditions: LiveData<List<LibraryEventEditionItem>>? = null
}
