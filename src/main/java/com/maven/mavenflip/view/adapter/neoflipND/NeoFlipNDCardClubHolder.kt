/*
 * Holds the cover image, title and discount text views looked up from one inflated list row, so
 * binding code can fill them without repeated lookups.
 */
package com.maven.mavenflip.view.adapter.neoflipND

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.maven.mavenflip.R

class NeoFlipNDCardClubHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var imgCover: ImageView = itemView.findViewById(R.id.imgCover)
    var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
    var txtDiscount: TextView = itemView.findViewById(R.id.txtDiscount)
}
