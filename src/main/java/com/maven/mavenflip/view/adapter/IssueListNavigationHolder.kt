/*
 * Keeps the one header text view of a navigation row, found once at construction; null if the id
 * is absent.
 */
package com.maven.mavenflip.view.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.R

class IssueListNavigationHolder(itemView: View): RecyclerView.ViewHolder(itemView)  {
    var txtText: TextView? = null

    init {
        txtText = itemView.findViewById(R.id.txtIssueListNavigationHeaderItem)
    }
}
