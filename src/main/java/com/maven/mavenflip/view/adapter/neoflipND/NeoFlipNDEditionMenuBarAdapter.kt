/*
 * Shows an uppercase list of index entries and reports the tapped entry to the caller. The row's
 * context is captured when the first holder is created and later used to pick white or black text
 * for dark mode. Each row stores its position in the view tag, and the click handler reads that
 * tag to look the entry up again.
 */
package com.maven.mavenflip.view.adapter.neoflipND

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.maven.mavenflip.R
import com.maven.mavenflip.model.Index

import java.util.Locale

class NeoFlipNDEditionMenuBarAdapter(
    private val lstIndex: List<Index>,
    private val isDarkMode: Boolean,
    private val fncClick: (Index) -> Unit
) :
    RecyclerView.Adapter<NeoFlipEditionMenuBarHolder>() {


    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeoFlipEditionMenuBarHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.it_neoflip_nd_edition_menu, parent, false)
        context = parent.context
        return NeoFlipEditionMenuBarHolder(v)
    }

    override fun onBindViewHolder(holder: NeoFlipEditionMenuBarHolder, position: Int) {
        val index = lstIndex[position]

        // Uppercasing follows the device's default locale, so the displayed text can differ
        // between languages.
        holder.txtMenu.text = index.title.uppercase(Locale.getDefault())

        context?.let {
            val color = ContextCompat.getColor(it, if (isDarkMode) {
                android.R.color.white
            } else {
                android.R.color.black
            })
            holder.txtMenu.setTextColor(color)
        }

        // A recycled row is rebound with a new position, which keeps the click pointing at the
        // entry now shown.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener {
            fncClick.invoke(lstIndex[it.tag as Int])
        }
    }

    override fun getItemCount(): Int {
        return lstIndex.size
    }
}
