/*
 * Holds the two image-and-title pairs of one row. Each view is looked up once when the holder is
 * built, so binding code can fill both cells without repeated findViewById calls.
 */
package com.maven.mavenflip.view.adapter.neoflipND

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.R

class NeoFLipEditionPageListViewHolder(
        itemView: View
) : RecyclerView.ViewHolder(itemView) {

    var imgCover1: ImageView = itemView.findViewById(R.id.img1)
    var txtTitle1: TextView = itemView.findViewById(R.id.txt1)

    var imgCover2: ImageView = itemView.findViewById(R.id.img2)
    var txtTitle2: TextView = itemView.findViewById(R.id.txt2)


}
