/*
 * Lays out page thumbnails in rows for a bottom strip. Row 0 shows the first page alone, and row n
 * shows pages 2n-1 and 2n, hiding the second slot when the list runs out. Each thumbnail loads its
 * image with Glide and stores its page index in its tag, which its click listener passes to
 * fncClick. Binding only does anything once onCreateViewHolder has captured a context.
 */
package com.maven.mavenflip.view.adapter.neoflipHarpers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Page

class NeoFlipHarpersEditionBottomPageAdapter(
    lstPage: List<Page>,
    private val fncClick: (Int) -> Unit
) :
    RecyclerView.Adapter<NeoFlip2EditionBottomPageHolder>() {

    private var context: Context? = null
    private var lstPage = lstPage

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NeoFlip2EditionBottomPageHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.it_neoflip_harpers_edition_bottom_page, parent, false)
        context = parent.context
        return NeoFlip2EditionBottomPageHolder(view)
    }

    // The first row holds the cover alone, each later row up to two pages
    override fun getItemCount(): Int {
        // With 5 pages, 5/2 + 1 = 3 rows (0; 1,2; 3,4). With 4 pages, 2 + 1 = 3 rows (0; 1,2; 3).
        // With 0 pages there are 0 rows, so lstPage[0] is never read.
        return (this.lstPage.size / 2) + minOf(this.lstPage.size, 1)
    }

    override fun onBindViewHolder(holder: NeoFlip2EditionBottomPageHolder, position: Int) {
        context?.let {
            if (position == 0) {
                val page = lstPage[0]
                Glide.with(it).load(page.image).into(holder.imgCover1)
                holder.imgCover1.tag = 0
                holder.imgCover1.setOnClickListener { v ->
                    fncClick(v.tag as Int)
                }
                holder.txtTitle1.text = page.pageNumber.toString()
                // Holders are recycled, so the second slot is hidden explicitly here and shown
                // again when a later row is bound.
                holder.txtTitle2.visibility = View.GONE
                holder.imgCover2.visibility = View.GONE
            } else {
                // For example, row 2 maps to page 3, and its partner is page 4.
                val position1 = position * 2 - 1
                val page1 = lstPage[position1]
                Glide.with(it).load(page1.image).into(holder.imgCover1)
                holder.imgCover1.tag = position1

                holder.imgCover1.setOnClickListener { v ->
                    fncClick(v.tag as Int)
                }
                holder.txtTitle1.text = page1.pageNumber.toString()
                val i = position1 + 1
                if (i < this.lstPage.size) {
                    holder.txtTitle2.visibility = View.VISIBLE
                    holder.imgCover2.visibility = View.VISIBLE
                    val page2 = lstPage[i]
                    Glide.with(it).load(page2.image).into(holder.imgCover2)
                    holder.imgCover2.tag = i
                    holder.imgCover2.setOnClickListener { v ->
                        fncClick(v.tag as Int)
                    }
                    holder.txtTitle2.text = page2.pageNumber.toString()
                } else {
                    // Only the last row of a list with an even number of pages lacks a second
                    // page.
                    holder.txtTitle2.visibility = View.GONE
                    holder.imgCover2.visibility = View.GONE
                }
            }
        }
    }

}
