/*
 * Holds the views of one edition row, each looked up by id once when the holder is built so that
 * binding code can reuse them without searching again. The inflated layout must contain every id,
 * because a missing view fails the non-null property assignment at construction.
 */
package com.maven.mavenflip.view.adapter.neoflipHarpers

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.progressindicator.CircularProgressIndicator
import com.maven.mavenflip.R

class NeoFlip2ListEditionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * All fields are public and mutable, but nothing in this class reassigns them after
     * construction.
     */
    var imgCover: ImageView = itemView.findViewById(R.id.imgCover)
    var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
    var imgOptions: ImageView = itemView.findViewById(R.id.imgOptions)
    var layoutOptions: ViewGroup = itemView.findViewById(R.id.layoutOptions)
    var imgFavorite: ImageView = itemView.findViewById(R.id.imgFavorite)
    var imgShare: ImageView = itemView.findViewById(R.id.imgShare)
    var imgDownload: ImageView = itemView.findViewById(R.id.imgDownload)
    var progress: CircularProgressIndicator = itemView.findViewById(R.id.progress)
    var layoutDownload: ViewGroup = itemView.findViewById(R.id.layoutDownload)
}
