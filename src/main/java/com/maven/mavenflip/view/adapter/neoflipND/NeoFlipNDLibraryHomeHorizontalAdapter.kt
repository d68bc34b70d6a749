/*
 * Shows one event's editions as a horizontal strip of covers, each with a label and an optional
 * favorite icon. The home adapter builds a new instance each time an event's editions are emitted.
 * The label is the formatted date when NeoFlipConfigUtil reports ByDate, and the title otherwise.
 * A null favorites list hides the icon. Otherwise the icon shows as selected when any favorite has
 * the same ed. Clicks reach fncClick or fncClickFavorite with the item found through the position
 * stored in the view's tag.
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
import com.maven.mavenflip.model.neoflipND.LibraryEventEditionItem
import com.maven.mavenflip.util.DateUtil
import com.maven.mavenflip.util.NeoFlipConfigUtil

class NeoFlipNDLibraryHomeHorizontalAdapter(
    var lstLibraryEventEditionItem: List<LibraryEventEditionItem>,
    private val lstFavorites: List<Favorite>?,
    private val fncClickFavorite: (ImageView, LibraryEventEditionItem) -> Unit,
    private val fncClick: (LibraryEventEditionItem) -> Unit
) : RecyclerView.Adapter<NeoFlipNDLibraryHomeHorizontalHolder>() {

    private var context: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeoFlipNDLibraryHomeHorizontalHolder {
        // The parent's context is kept for Glide and drawable lookups in onBindViewHolder; a bind
        // before any creation sets nothing.
        this.context = parent.context
        return NeoFlipNDLibraryHomeHorizontalHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.it_neoflip_nd_library_main_horizontal,
                    parent,
                    false
                )
        )
    }

    override fun getItemCount(): Int {
        return lstLibraryEventEditionItem.size
    }

    override fun onBindViewHolder(holder: NeoFlipNDLibraryHomeHorizontalHolder, position: Int) {
        val item = lstLibraryEventEditionItem[position]
        context?.let {
            // Chosen on every bind, so a recycled holder never keeps the previous item's label.
            holder.txtTitle.text =
                if (NeoFlipConfigUtil.getLabelType(it) == NeoFlipConfigUtil.LabelType.ByDate) DateUtil.formatDefault(item.date) else item.title
            Glide.with(it).load(item.thumb)
                .into(holder.imgCover)

            // The listener reads the tag when clicked rather than capturing item, so it uses the
            // list as it is then.
            holder.itemView.tag = position
            holder.itemView.setOnClickListener { v ->
                fncClick.invoke(lstLibraryEventEditionItem[v.tag as Int])
            }


            // An empty list still shows the icon, always unselected; only null hides it.
            lstFavorites?.let { it2 ->
                val favorite = it2.firstOrNull { fav -> fav.ed == item.ed }
                holder.imgFavorite.setImageDrawable(
                    ContextCompat.getDrawable(
                        it,
                        if (favorite != null) R.drawable.ic_neoflip_nd_favorite_imagem_selected else R.drawable.ic_neoflip_nd_favorite_imagem
                    )
                )
                holder.imgFavorite.visibility = View.VISIBLE
                holder.imgFavorite.tag = position
                holder.imgFavorite.setOnClickListener { v ->
                    fncClickFavorite.invoke(v as ImageView, lstLibraryEventEditionItem[v.tag as Int])
                }
                // Raises the icon above its siblings, such as the cover, within the same parent.
                holder.imgFavorite.bringToFront()
            } ?: kotlin.run {
                // Setting GONE here also hides an icon left visible on a recycled holder.
                holder.imgFavorite.visibility = View.GONE
            }
        }
    }
}
