/*
 * Caches the views of one search result row. Each view is looked up by id once in init, so binding
 * code can fill the cover, the texts and the two side containers directly. Every field is assigned
 * in init, so all of them are set before the holder is used.
 */
package com.maven.mavenflip.view.adapter.neoflipHarpers

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.R

class NeoFlip2EditionSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(
    itemView
) {
    var imgCover: ImageView
    var txtTitle: TextView
    var txtNumber: TextView
    var txtText: TextView
    var layoutLeft: ViewGroup
    var layoutRight: ViewGroup

    init {
        imgCover = itemView.findViewById(R.id.imgCover)
        txtTitle = itemView.findViewById(R.id.txtTitle)
        txtNumber = itemView.findViewById(R.id.txtNumber)
        txtText = itemView.findViewById(R.id.txtText)
        layoutLeft = itemView.findViewById(R.id.layoutLeft)
        layoutRight = itemView.findViewById(R.id.layoutRight)
    }


}
