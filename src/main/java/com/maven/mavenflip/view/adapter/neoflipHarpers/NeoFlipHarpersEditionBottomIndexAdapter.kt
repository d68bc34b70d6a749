/*
 * Lists table-of-contents entries. Each row shows the 1-based position of the entry's page within
 * lstPage and the entry's title, which is translated when the neoFlip resource flag is set and
 * TranslatorUtil reports that translation is needed. Tapping a row hands fncClick the 0-based page
 * position stored in the row's tag. The context is captured in onCreateViewHolder and then used
 * during binding for the flag check and for dark-mode styling.
 */
package com.maven.mavenflip.view.adapter.neoflipHarpers

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.maven.mavenflip.R
import com.maven.mavenflip.model.Index
import com.maven.mavenflip.model.Page
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.util.TranslatorUtil

class NeoFlipHarpersEditionBottomIndexAdapter(
    private val lstIndex: List<Index>,
    private val lstPage: List<Page>,
    private val fncClick: (Int) -> Unit
) :
    RecyclerView.Adapter<NeoFlip2EditionBottomIndexHolder>() {

    private var context: Context? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NeoFlip2EditionBottomIndexHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.it_neoflip_harpers_edition_indexes, parent, false)
        context = parent.context
        return NeoFlip2EditionBottomIndexHolder(view)
    }

    override fun onBindViewHolder(holder: NeoFlip2EditionBottomIndexHolder, position: Int) {
        val index = lstIndex[position]
        // indexOfFirst yields -1 when no page has a matching pageId, so in that case the label
        // reads 0 and a tap passes -1 to fncClick.
        val indexTmp = lstPage.indexOfFirst { it.pageId == index.pageId }
        holder.txtPage.text = "${indexTmp + 1}"
        context?.let {
            if (it.resources.getBoolean(R.bool.neoFlip) && TranslatorUtil.isTranslatorNeeded()) {
                TranslatorUtil.translate(index.title) {
                    holder.txtIndex.text = it
                }
            } else {
                holder.txtIndex.text = index.title
            }
        } ?: run {
            holder.txtIndex.text = index.title
        }
        holder.itemView.tag = indexTmp
        holder.itemView.setOnClickListener {
            fncClick(it.tag as Int)
        }

        context?.let {
            DarkModeUtil.setDarkMode(
                it,
                listOf(
                    holder.txtPage,
                    holder.txtIndex
                ),
                null
            )
        }
    }

    override fun getItemCount(): Int {
        return lstIndex.size
    }
}
