/*
 * Holds the views of one card in a horizontal edition row. These cover the artwork and title, the
 * options button and its panel, the favorite and share icons, and a download area with a circular
 * progress indicator. Each view is found by id once in init. Binding code can then update download
 * progress and icons on a recycled card without searching the layout again.
 */
package com.maven.mavenflip.view.adapter.neoflipHarpers

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.maven.mavenflip.R

class NeoFlip2HorizontalHolder(itemView: View) : RecyclerView.ViewHolder(
    itemView
) {

    var imgCover: ImageView
    var txtTitle: TextView
    var imgOptions: ImageView
    var layoutOptions: ViewGroup
    var imgFavorite: ImageView
    var imgShare: ImageView
    var imgDownload: ImageView
    var progress: CircularProgressIndicator
    var layoutDownload: ViewGroup

    init {
        imgCover = itemView.findViewById(R.id.imgCover)
        txtTitle = itemView.findViewById(R.id.txtTitle)
        imgOptions = itemView.findViewById(R.id.imgOptions)
        layoutOptions = itemView.findViewById(R.id.layoutOptions)
        imgFavorite = itemView.findViewById(R.id.imgFavorite)
        imgShare = itemView.findViewById(R.id.imgShare)

        imgDownload = itemView.findViewById(R.id.imgDownload)
        progress = itemView.findViewById(R.id.progress)
        layoutDownload = itemView.findViewById(R.id.layoutDownload)
    }
}
