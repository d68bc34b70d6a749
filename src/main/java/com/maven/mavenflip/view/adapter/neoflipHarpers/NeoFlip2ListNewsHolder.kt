/*
 * Caches the four views of one news row, looked up by id once at construction so that an adapter
 * can bind the cover, title, description and line view without searching again.
 */
package com.maven.mavenflip.view.adapter.neoflipHarpers

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.maven.mavenflip.R

class NeoFlip2ListNewsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var imgCover: ImageView = itemView.findViewById(R.id.imgCover)
    var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
    var txtDescription: TextView = itemView.findViewById(R.id.txtDescription)
    var layoutLine: View = itemView.findViewById(R.id.layoutLine)
}
