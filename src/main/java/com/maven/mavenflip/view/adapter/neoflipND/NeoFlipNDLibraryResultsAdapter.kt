/*
 * Shows a list of issues, each with a cover thumbnail, a label and an optional favorite icon. The
 * label is the formatted date when NeoFlipConfigUtil reports ByDate, and the title otherwise. A
 * null favorites list hides the icon. Otherwise the icon shows as selected when any favorite has
 * the same ed. Tapping the cover calls fncClick, and tapping the icon calls fncClickFavorite; both
 * find the issue from a position stored in a view tag. The context comes from onCreateViewHolder,
 * and binds before it is set change nothing.
 */
package com.maven.mavenflip.view.adapter.neoflipND

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.maven.mavenflip.R
import com.maven.mavenflip.model.neoflipND.Favorite
import com.maven.mavenflip.model.neoflipND.IssueInterface
import com.maven.mavenflip.util.DateUtil
import com.maven.mavenflip.util.NeoFlipConfigUtil

class NeoFlipNDLibraryResultsAdapter(
    var lstIssue: ArrayList<IssueInterface>,
    private val lstFavorites: List<Favorite>?,
    private val fncClick: (IssueInterface) -> Unit,
    private val fncClickFavorite: (ImageView, IssueInterface) -> Unit
) :
    RecyclerView.Adapter<NeoFlipLibraryResultsHolder>() {

    private var context: Context? = null
    override fun onBindViewHolder(holder: NeoFlipLibraryResultsHolder, position: Int) {
        val issue = lstIssue[position]

        context?.let {
            Glide.with(it).load(issue.thumb)
                .into(holder.imgCover)
            // The listener reads holder.itemView.tag when clicked, which the next line sets in
            // this same bind, so it resolves the latest bound position.
            holder.imgCover.setOnClickListener {
                fncClick.invoke(lstIssue[holder.itemView.tag as Int])
            }
            holder.itemView.tag = position
            holder.txtTitle.text =
                if (NeoFlipConfigUtil.getLabelType(it) == NeoFlipConfigUtil.LabelType.ByDate) DateUtil.formatDefault(issue.date) else issue.title

            // For example, favorites with ed values 3 and 7 and an issue with ed 7 give the
            // selected drawable, while ed 5 gives the plain one.
            lstFavorites?.let { it2 ->
                val favorite = it2.firstOrNull { fav -> fav.ed == issue.ed }
                holder.imgFavorite.setImageDrawable(
                    ContextCompat.getDrawable(
                        it,
                        if (favorite != null) R.drawable.ic_neoflip_nd_favorite_imagem_selected else R.drawable.ic_neoflip_nd_favorite_imagem
                    )
                )
                holder.imgFavorite.visibility = View.VISIBLE
                // The icon keeps its own position tag, read when clicked to find the issue in
                // lstIssue.
                holder.imgFavorite.tag = position
                holder.imgFavorite.setOnClickListener { v ->
                    fncClickFavorite.invoke(v as ImageView, lstIssue[v.tag as Int])
                }
                holder.imgFavorite.bringToFront()
            } ?: kotlin.run {
                // Setting GONE here also hides an icon left visible when the holder was last
                // bound.
                holder.imgFavorite.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeoFlipLibraryResultsHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.it_neoflip_nd_home, parent, false)

        context = parent.context
        return NeoFlipLibraryResultsHolder(view)
    }

    override fun getItemCount(): Int {
        return lstIssue.size
    }
}
