/*
 * Shows a horizontal row of library editions, each card with a cover, a title, an options panel
 * and a favorite icon. onCreateViewHolder inflates the card, wraps it in
 * NeoFlipLibraryHomeHorizontalHolder and keeps the parent's context. onBindViewHolder needs that
 * context to load the cover with Glide and to pick the favorite drawable. Card taps and favorite
 * taps go to the two callbacks passed in, so the caller decides what they do.
 */
package com.maven.mavenflip.view.adapter.neoflip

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

class NeoFlipLibraryHomeHorizontalAdapter(
    var lstLibraryEventEditionItem: MutableList<LibraryEventEditionItem>,
    private val lstFavorites: MutableList<Favorite>?,
    private val fncClickFavorite: (ImageView?, LibraryEventEditionItem?) -> Unit,
    private val fncClick: (LibraryEventEditionItem) -> Unit
) :
    RecyclerView.Adapter<NeoFlipLibraryHomeHorizontalHolder>() {
    /**
     * Set from the parent in onCreateViewHolder; onBindViewHolder binds nothing while it is still
     * null.
     */
    private var context: Context? = null
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NeoFlipLibraryHomeHorizontalHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.it_neoflip_library_main_horizontal, parent, false)
        context = parent.context
        return NeoFlipLibraryHomeHorizontalHolder(view)
    }

    override fun getItemCount(): Int {
        return lstLibraryEventEditionItem.size
    }

    override fun onBindViewHolder(holder: NeoFlipLibraryHomeHorizontalHolder, position: Int) {
        val item = lstLibraryEventEditionItem[position]
        context?.apply {
            holder.txtTitle.text = item.title

            Glide.with(this).load(item.thumb).into(holder.imgCover)

            // The position is saved on the view and read back on tap, so the click passes whatever
            // item sits at that index when the card is tapped.
            holder.itemView.tag = position
            holder.itemView.setOnClickListener { v -> fncClick(lstLibraryEventEditionItem[v.tag as Int]) }

            holder.imgOptions.setOnClickListener {
                holder.layoutOptions.visibility = View.VISIBLE
            }
            holder.layoutOptions.setOnClickListener { holder.layoutOptions.visibility = View.GONE }


            // With no favorites list, the icon keeps its layout drawable and gets no click
            // listener. Otherwise an item counts as a favorite when any entry has the same ed
            // value, and a match picks the selected drawable.
            lstFavorites?.let { favorites ->
                val favorite = favorites.find { it.ed == item.ed }

                holder.imgFavorite.setImageDrawable(ContextCompat.getDrawable(
                    this,
                    when (favorite) {
                        null -> {
                            R.drawable.ic_neoflip_nd_favorite_imagem
                        }
                        else -> {
                            R.drawable.ic_neoflip_nd_favorite_imagem_selected
                        }
                    }
                ))
                holder.imgFavorite.setOnClickListener { fncClickFavorite(holder.imgFavorite, item) }
            }
        }
    }
}
