/*
 * Shows one row per library event, each with a title, a "see all" link and a nested horizontal
 * list of that event's editions. Binding asks fncLoadEventChild for the event's editions by id and
 * observes the result on the given lifecycle owner. Each emission turns the editions into Issue
 * objects and builds a new NeoFlipHarpersHorizontalAdapter, whose callbacks forward to the
 * constructor's functions. The holder keeps the LiveData it is observing, so a recycled row can
 * detach from its old event first. The context is captured in onCreateViewHolder and must be set
 * before binding does anything.
 */
package com.maven.mavenflip.view.adapter.neoflip

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.model.neoflipND.Favorite
import com.maven.mavenflip.model.neoflipND.LibraryEventEditionItem
import com.maven.mavenflip.model.neoflipND.LibraryEventItem
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersHorizontalAdapter

class NeoFlipLibraryHomeAdapter(
    var lstLibraryEvent: List<LibraryEventItem>,
    private val lifecycle: LifecycleOwner,
    var lstFavorite: List<Favorite>,
    private val lstDownload: List<Issue>,
    private val fncClickFavorite: (Issue, Boolean) -> Unit,
    private val fncLoadEventChild: (Int) -> (LiveData<List<LibraryEventEditionItem>>),
    private val fncClickSeeAll: (LibraryEventItem) -> Unit,
    private val fncClickChild: (LibraryEventEditionItem) -> Unit,
    private val fncClickDownload: (Issue) -> Unit,
    private val fncDownloadStatus: (Issue, ImageView, ViewGroup, CircularProgressIndicator) -> Unit,
    private val fncDownloadCancel: (Issue, ImageView, ViewGroup) -> Unit,
    private val fncRecycled: (CircularProgressIndicator) -> Unit
) :
    RecyclerView.Adapter<NeoFlipLibraryHomeHolder>() {
    /**
     * Set on each onCreateViewHolder call; while it is null, onBindViewHolder leaves the row
     * unbound.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeoFlipLibraryHomeHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.it_neoflip_nd_library_main, parent, false)
        context = parent.context
        return NeoFlipLibraryHomeHolder(itemView)
    }

    override fun onBindViewHolder(holder: NeoFlipLibraryHomeHolder, position: Int) {
        val item = lstLibraryEvent[position]
        context?.let { c ->
            holder.txtTitle.text = item.name
            // A recycled holder still observes the previous event's LiveData, and a late emission
            // from it would replace this row's editions.
            holder.liveEditions?.removeObservers(lifecycle)
            holder.liveEditions = this.fncLoadEventChild.invoke(item.id)
            // Each emission builds a fresh adapter and layout manager. The child-click lambda maps
            // an Issue back to its edition by matching ed, and first throws if no edition matches.
            holder.liveEditions!!.observe(lifecycle) { listEdition ->
                val adapter = NeoFlipHarpersHorizontalAdapter(
                    ArrayList(convertToIssue(listEdition)),
                    lstFavorite,
                    lstDownload,
                    { issue -> fncClickChild.invoke(listEdition.first { it.ed == issue.ed }) },
                    { issue, isFavorite ->
                        fncClickFavorite.invoke(issue, isFavorite)
                        // The nested adapter's callback returns a Boolean; this one returns true
                        // after forwarding.
                        true
                    },
                    { issue, _, _ ->
                        fncClickDownload.invoke(issue)
                        // The two extra arguments from the nested adapter are ignored, and only
                        // the Issue is forwarded.
                        true
                    },
                    { issue, imgDownload, layoutDownload, progressBar ->
                        fncDownloadStatus.invoke(issue, imgDownload, layoutDownload, progressBar)
                    },
                    { issue, imgDownload, layoutDownload ->
                        fncDownloadCancel.invoke(issue, imgDownload, layoutDownload)
                    },
                    {
                        fncRecycled.invoke(it)
                    }
                )

                holder.recycler.adapter = adapter
                holder.recycler.layoutManager =
                    LinearLayoutManager(c, RecyclerView.HORIZONTAL, false)
            }
            // The click reads the index from the tag at click time, so rebinding a recycled view
            // to position 3 makes the link open lstLibraryEvent[3].
            holder.txtSeeAll.tag = position
            holder.txtSeeAll.setOnClickListener {
                val tag = it.tag as Int
                fncClickSeeAll.invoke(lstLibraryEvent[tag])
            }
        }
    }

    override fun getItemCount(): Int {
        return lstLibraryEvent.size
    }

    companion object {
        /**
         * Copies only ed, the date's time value, title and thumbnail into each Issue and leaves
         * every other field at its default. An empty list gives an empty list.
         */
        fun convertToIssue(listFrom: List<LibraryEventEditionItem>): List<Issue> {
            return listFrom.map {
                val issue = Issue()
                issue.ed = it.ed
                issue.data = it.date.time
                issue.titulo = it.title
                issue.capaedicao = it.thumb
                issue
            }
        }
    }
}
