/*
 * Holds the views of one card in the library home row. Each view is looked up by id once, when the
 * holder is built, so onBindViewHolder can set the cover, title, options panel and favorite icon
 * without searching the layout again.
 */
package com.maven.mavenflip.view.adapter.neoflip

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.R

class NeoFlipLibraryHomeHorizontalHolder(itemView: View) : RecyclerView.ViewHolder(
    itemView
) {
    var imgCover: ImageView
    var txtTitle: TextView
    var imgOptions: ImageButton
    var layoutOptions: ViewGroup
    var imgFavorite: ImageView

    init {
        imgCover = itemView.findViewById(R.id.imgCover)
        txtTitle = itemView.findViewById(R.id.txtTitle)
        imgOptions = itemView.findViewById(R.id.imgOptions)
        layoutOptions = itemView.findViewById(R.id.layoutOptions)
        imgFavorite = itemView.findViewById(R.id.imgFavorite)
    }
}
