/*
 * Shows one row for each Index and finds the Page with the same pageId to supply its thumbnail and
 * click target. The title is translated asynchronously when the neoFlip flag is set and
 * TranslatorUtil reports that translation is needed. The row count follows lstIndex, not lstPage.
 * The context is taken in onCreateViewHolder, and binding waits until it exists.
 */
package com.maven.mavenflip.view.adapter.neoflip

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Index
import com.maven.mavenflip.model.Page
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.util.TranslatorUtil

class NeoFlipHomeBookAdapter(private val lstIndex: List<Index>,
                             private val lstPage: List<Page>,
                             private val fncClick: (Page) -> Unit) : RecyclerView.Adapter<NeoFlipHomeBookHolder>() {

    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeoFlipHomeBookHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.it_neoflip_nd_home_book, parent, false)
        context = parent.context
        return NeoFlipHomeBookHolder(view)
    }

    override fun onBindViewHolder(holder: NeoFlipHomeBookHolder, position: Int) {

        val index = lstIndex[position]
        context?.let { ctx ->

            holder.imgCover.tag = null
            // Holders are reused, so the tag and listener are cleared first. A row whose index has
            // no matching page would otherwise keep the previous row's click.
            holder.imgCover.setOnClickListener(null)
            // The first page with the matching id is used. With no match, the thumbnail, title and
            // click are not set during this bind.
            val pages = lstPage.firstOrNull {
                it.pageId == index.pageId
            }
            pages?.let {
                Glide.with(ctx)
                    .load(pages.thumb)
                    .into(holder.imgCover)

                if (ctx.resources.getBoolean(R.bool.neoFlip) && TranslatorUtil.isTranslatorNeeded()) {
                    // The title is written when translation finishes, not during this call.
                    TranslatorUtil.translate(index.title) {
                        holder.txtTitle.text = it
                    }
                } else {
                    holder.txtTitle.text = index.title
                }
                holder.txtTitle.setTextColor(ContextCompat.getColor(ctx, R.color.neoFlipNDCorHintCelulaPadrao))

                // The matched Page is stored on the cover, and the listener casts it back to pass
                // to fncClick.
                holder.imgCover.tag = it
                holder.imgCover.setOnClickListener {

                    fncClick(it.tag as Page)
                }
            }
            // The background colour and image border are applied whether or not a page matched.
            val isDark = DarkModeUtil.isDarkMode(ctx)

            holder.itemView.background = ColorDrawable(ContextCompat.getColor(ctx, if (isDark) R.color.neoFlipBackColorDark else R.color.neoFlipBackColor))
            holder.imgCover.background = ContextCompat.getDrawable(ctx, if (isDark) R.drawable.bg_neoflip_image_border_dark else R.drawable.bg_neoflip_image_border_normal)
        }
    }

    /**
     * Pages that no index refers to never appear.
     */
    override fun getItemCount(): Int {
        return lstIndex.size
    }
}
