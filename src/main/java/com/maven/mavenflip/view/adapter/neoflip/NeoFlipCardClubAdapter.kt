/*
 * Shows a list of card club offers, one row per CardClubItem, with a cover image loaded through
 * Glide, the title, the discount text and a click that passes the item to fncClick.
 * onCreateViewHolder inflates a row and keeps the parent's context. onBindViewHolder uses that
 * context to load the image and to pick light or dark colours from DarkModeUtil. If no holder has
 * been created yet, binding does nothing. NeoFlipCardClubHolder holds the row's views.
 */
package com.maven.mavenflip.view.adapter.neoflip

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.maven.mavenflip.R
import com.maven.mavenflip.model.neoflipND.CardClubItem
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.util.extension.setBack

class NeoFlipCardClubAdapter(
    private val lstCardClub: List<CardClubItem>,
    private val fncClick: (CardClubItem) -> Unit
) : RecyclerView.Adapter<NeoFlipCardClubHolder>() {

    /**
     * Null until onCreateViewHolder runs. Each creation replaces it with that parent's context,
     * and binding is skipped while it is null.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeoFlipCardClubHolder {

        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.it_neoflip_card_club, parent, false)
        context = parent.context
        return NeoFlipCardClubHolder(view)
    }

    override fun onBindViewHolder(holder: NeoFlipCardClubHolder, position: Int) {

        val cardClubItem = lstCardClub[position]

        context?.let {ctx ->

            holder.imgCover.tag = null
            Glide.with(ctx)
                    .asBitmap()
                    .load(cardClubItem.image)
                    .into(holder.imgCover)

            holder.txtTitle.text = cardClubItem.title
            holder.txtDiscount.text = cardClubItem.discount

            // The row's position goes in the tag so that the listener can look its item up. A row
            // bound at position 3 calls fncClick(lstCardClub[3]).
            holder.itemView.tag = position
            holder.itemView.setOnClickListener {
                fncClick(lstCardClub[it.tag as Int])
            }

            // In dark mode the card gets the dark toolbar colour and the content colour #454545.
            // Otherwise they are white and #dfdfdf.
            val isDark = DarkModeUtil.isDarkMode(ctx)
            val backColor = if (isDark) ContextCompat.getColor(ctx, R.color.neoFlipBackColorDarkToolbar) else Color.WHITE
            val contentBackColor = Color.parseColor(if (isDark) "#454545" else "#dfdfdf")
            val neoFlipTintColor = ContextCompat.getColor(ctx, if (isDark) R.color.neoFlipTintColorDark else R.color.neoFlipTintColor)

            holder.itemView.setBack(backColor, contentBackColor, 8f)
            // The divider uses the same content colour that is passed to setBack.
            holder.viewDivider.background = ColorDrawable(contentBackColor)

            holder.txtTitle.setTextColor(neoFlipTintColor)
            holder.txtTitle.background = ColorDrawable(backColor)

            holder.txtDiscount.setTextColor(neoFlipTintColor)
            holder.txtDiscount.background = ColorDrawable(backColor)
        }
    }

    /**
     * An empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return lstCardClub.size
    }

}
