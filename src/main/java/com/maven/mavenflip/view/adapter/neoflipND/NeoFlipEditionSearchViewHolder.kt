/*
 * Keeps the cover image, title, description and image caption views of one search result row. They
 * are found once when the holder is built, for an adapter to fill on each bind.
 */
package com.maven.mavenflip.view.adapter.neoflipND

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.R

class NeoFlipEditionSearchViewHolder(
        itemView: View
) : RecyclerView.ViewHolder(itemView) {

    var imgCover: ImageView = itemView.findViewById(R.id.imgCover)
    var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
    var txtDescription: TextView = itemView.findViewById(R.id.txtDescription)
    var txtImageCaption: TextView = itemView.findViewById(R.id.txtImageCaption)

}
