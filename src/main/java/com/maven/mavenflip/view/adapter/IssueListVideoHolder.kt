/*
 * Keeps the image, title and category views of a video row, found once in init. Each is null if
 * its id is missing, which is why the adapter uses safe calls.
 */
package com.maven.mavenflip.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.R

class IssueListVideoHolder(itemView: View): RecyclerView.ViewHolder(itemView)  {
    var imageView: ImageView? = null
    var txtText: TextView? = null
    var txtTextCategory: TextView? = null

    init {
        imageView = itemView.findViewById(R.id.imgIssueListVideo)
        txtText = itemView.findViewById(R.id.txtIssueListVideo)
        txtTextCategory = itemView.findViewById(R.id.txtIssueCategoryListVideo)
    }
}
