/*
 * Shows a list of CardClubItem entries as rows of it_neoflip_nd_card_club, each with a
 * Glide-loaded image, a title and a discount text, and reports taps through fncClick.
 */
package com.maven.mavenflip.view.adapter.neoflipND

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.maven.mavenflip.R
import com.maven.mavenflip.model.neoflipND.CardClubItem

class NeoFlipNDCardClubAdapter(
        private val lstCardClub: List<CardClubItem>,
        private val fncClick: (CardClubItem) -> Unit
) : RecyclerView.Adapter<NeoFlipNDCardClubHolder>() {

    /**
     * Set from the parent when holders are created. The image is loaded only while this is
     * non-null, but the texts and click listener are bound regardless.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeoFlipNDCardClubHolder {
        val view =  LayoutInflater.from(parent.context).inflate(R.layout.it_neoflip_nd_card_club, parent, false)

        context = parent.context

        return NeoFlipNDCardClubHolder(view)
    }

    override fun onBindViewHolder(holder: NeoFlipNDCardClubHolder, position: Int) {

        val item = lstCardClub[position]
        context?.let { gContext ->

            with(holder.imgCover) {
                tag = null
                Glide.with(gContext).asBitmap().load(item.image).into(this)
            }
        }

        with(holder.txtTitle) {
            text = item.title

        }

        with(holder.txtDiscount) {
            text = item.discount
        }

        with(holder.itemView) {
            // The bound position is kept on the row, and the listener looks it up in lstCardClub
            // at tap time, so the same listener works for any recycled row.
            tag = position
            setOnClickListener {
                val position = it.tag as Int
                fncClick(lstCardClub[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return lstCardClub.size
    }



}
