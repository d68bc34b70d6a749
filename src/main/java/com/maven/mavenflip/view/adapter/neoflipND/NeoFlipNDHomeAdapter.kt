/*
 * Shows a grid of issues with a cover image and a label that is either the issue date or its
 * title, depending on the configured label type. Favorite and delete icons appear only when their
 * list or callback is supplied. Each clickable view stores its bind position in a tag. The click
 * handlers look the issue up in lstIssue at click time, so they read the public var list as it
 * stands when the user taps.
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
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.model.neoflipND.Favorite
import com.maven.mavenflip.util.DateUtil
import com.maven.mavenflip.util.NeoFlipConfigUtil
import java.util.Date

class NeoFlipNDHomeAdapter(
    var lstIssue: List<Issue>,
    private val lstFavorites: List<Favorite>?,
    private val fncClick: (Issue) -> Unit,
    private val fncClickFavorite: ((ImageView, Issue) -> Unit)?,
    private val fncClickDelete: ((ImageView, Issue) -> Unit)?
) :
    RecyclerView.Adapter<NeoFlipHomeHolder>() {

    /**
     * Captured in onCreateViewHolder and used by every later bind; with no Context, a bind leaves
     * the row untouched.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeoFlipHomeHolder {

        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.it_neoflip_nd_home, parent, false)

        context = parent.context

        return NeoFlipHomeHolder(itemView)
    }

    override fun onBindViewHolder(holder: NeoFlipHomeHolder, position: Int) {

        val issue = lstIssue[position]

        context?.let { context ->
            Glide.with(context).load(issue.capaedicao).into(holder.imgCover)

            // The listener reads itemView's tag only on click, so it sees the position assigned
            // just below.
            holder.imgCover.setOnClickListener {
                fncClick(lstIssue[holder.itemView.tag as Int])
            }

            holder.itemView.tag = position
            // Label type is read from config on every bind, so a changed setting shows on rows as
            // they are rebound.
            holder.txtTitle.text =
                if (NeoFlipConfigUtil.getLabelType(context) == NeoFlipConfigUtil.LabelType.ByDate) {
                    DateUtil.formatDefault(Date(issue.data))
                } else {
                    issue.titulo
                }

            holder.txtTitle.setTextColor(ContextCompat.getColor(context,R.color.neoFlipNDCorHintCelulaPadrao))

            if (lstFavorites != null) {
                // An issue counts as a favorite when any Favorite shares its ed. In that case the
                // icon uses the selected drawable, and the plain one otherwise.
                val favorite = lstFavorites.firstOrNull { l -> l.ed == issue.ed }
                val favoriteImg = ContextCompat.getDrawable(
                    context,
                    if (favorite != null) R.drawable.ic_neoflip_nd_favorite_imagem_selected else R.drawable.ic_neoflip_nd_favorite_imagem
                )

                holder.imgFavorite.setImageDrawable(favoriteImg)

                holder.imgFavorite.visibility = View.VISIBLE
                holder.imgFavorite.tag = position
                holder.imgFavorite.setOnClickListener {
                    fncClickFavorite?.invoke(it as ImageView, lstIssue[it.tag as Int])
                }

                // Draws the favorite icon above its siblings in the same parent so the cover does
                // not hide it.
                holder.imgFavorite.bringToFront()
            } else {
                holder.imgFavorite.visibility = View.GONE
            }

            // The delete icon is shown only when a delete callback exists. Otherwise it is hidden
            // with GONE so it takes no space.
            if (fncClickDelete != null) {
                holder.imgDelete.visibility = View.VISIBLE
                holder.imgDelete.tag = position
                holder.imgDelete.setOnClickListener {
                    fncClickDelete?.invoke(it as ImageView, lstIssue[it.tag as Int])
                }
            } else {
                holder.imgDelete.visibility = View.GONE
            }

        }
    }

    override fun getItemCount(): Int {
        return lstIssue.size
    }


}
