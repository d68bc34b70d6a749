/*
 * Keeps the cover and title views of one home row, found once at construction so each bind reuses
 * them; either is null if the id is absent.
 */
package com.maven.mavenflip.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.R

class IssueListHomeHolder(itemView: View): RecyclerView.ViewHolder(itemView)  {
    var imageView: ImageView? = null
    var txtText: TextView? = null

    init {
        imageView = itemView.findViewById(R.id.imgIssueListHome)
        txtText = itemView.findViewById(R.id.txtIssueListHome)
    }
}
