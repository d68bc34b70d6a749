/*
 * Fills a RecyclerView with text-only rows, one per string in lstData, using
 * IssueListNavigationHolder; the rows have no click handling.
 */
package com.maven.mavenflip.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.R

class IssueListNavigationAdapter(private val lstData: List<String>): RecyclerView.Adapter<IssueListNavigationHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IssueListNavigationHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.it_issue_list_navigation_header, parent, false)
        return IssueListNavigationHolder(itemView)
    }

    override fun onBindViewHolder(holder: IssueListNavigationHolder, position: Int) {
        // The position indexes lstData directly, so rows match the list order one to one.
        holder.txtText?.text = lstData[position]
    }

    override fun getItemCount() = lstData.size
}
