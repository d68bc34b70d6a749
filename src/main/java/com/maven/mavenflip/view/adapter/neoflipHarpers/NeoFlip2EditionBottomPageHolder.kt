/*
 * Holds two cover-and-title pairs from one row view, each found by id once when the holder is
 * created. A single row can then show two entries, each with its own image and title.
 */
package com.maven.mavenflip.view.adapter.neoflipHarpers

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.R

class NeoFlip2EditionBottomPageHolder(itemView: View) : RecyclerView.ViewHolder(
    itemView
) {

    var imgCover1: ImageView = itemView.findViewById(R.id.imgCover1)
    var txtTitle1: TextView = itemView.findViewById(R.id.txtTitle1)

    var imgCover2: ImageView = itemView.findViewById(R.id.imgCover2)
    var txtTitle2: TextView = itemView.findViewById(R.id.txtTitle2)
}
