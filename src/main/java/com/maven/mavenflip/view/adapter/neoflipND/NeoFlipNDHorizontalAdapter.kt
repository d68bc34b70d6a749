/*
 * Lists saved favorites in a horizontal RecyclerView. Each item has a cover image from imageUrl
 * and a label chosen by the configured label type, either date or title. Cover and favorite-icon
 * clicks map the view's tag back to a position in lstFavorite and pass that Favorite to the
 * matching callback. The Context captured in onCreateViewHolder must be set for any binding to
 * take place.
 */
package com.maven.mavenflip.view.adapter.neoflipND

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.maven.mavenflip.R
import com.maven.mavenflip.model.neoflipND.Favorite
import com.maven.mavenflip.util.DateUtil
import com.maven.mavenflip.util.NeoFlipConfigUtil
import java.util.Date

class NeoFlipNDHorizontalAdapter(
    var lstFavorite: List<Favorite>,
    private val fncClick: (Favorite) -> Unit,
    private val fncClickFavorite: ((Favorite) -> Unit)?
) :
    RecyclerView.Adapter<NeoFlipHorizontalHolder>() {

    /**
     * Set when a view holder is created; onBindViewHolder skips all content while it is null.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeoFlipHorizontalHolder {

        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.it_neoflip_nd_horizontal, parent, false)

        context = parent.context

        return NeoFlipHorizontalHolder(itemView)
    }

    override fun onBindViewHolder(holder: NeoFlipHorizontalHolder, position: Int) {
        val favorite = lstFavorite[position]

        context?.let { context ->

            holder.imgCover.tag = null

            Glide.with(context).load(favorite.imageUrl).into(holder.imgCover)
            holder.imgCover.tag = position
            holder.imgCover.setOnClickListener {
                val favoriteNew = lstFavorite[it.tag as Int]
                fncClick(favoriteNew)
            }

            // ByDate formats the stored date as a Date; any other label type shows the favorite's
            // title.
            holder.txtTitle.text =
                if (NeoFlipConfigUtil.getLabelType(context) == NeoFlipConfigUtil.LabelType.ByDate) {
                    DateUtil.formatDefault(Date(favorite.date))
                } else {
                    favorite.title
                }

            holder.txtTitle.setTextColor(ContextCompat.getColor(context,R.color.neoFlipNDCorHintCelulaPadrao))

            // Visibility and the click handler are set only when a favorite callback was passed.
            // The branch has no else, so nothing here changes the icon otherwise.
            if (fncClickFavorite != null) {
                holder.imgFavorite.visibility = View.VISIBLE
                holder.imgFavorite.tag = position
                holder.imgFavorite.setOnClickListener {
                    val favoriteNew = lstFavorite[it.tag as Int]
                    fncClickFavorite.invoke(favoriteNew)
                }
            }

        }

    }

    override fun getItemCount(): Int {
        return lstFavorite.size
    }
}
