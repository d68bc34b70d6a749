/*
 * Shows a list of Issue items as a RecyclerView of cover images with titles, built from
 * IssueListHomeHolder rows. Taps on a cover pass that Issue to the fncClick callback given by the
 * caller.
 */
package com.maven.mavenflip.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Issue

class IssueListHomeAdapter(private val lstIssue: List<Issue>,
                           private val fncClick: (Issue)->Unit): RecyclerView.Adapter<IssueListHomeHolder>() {
    /**
     * Taken from the parent in onCreateViewHolder, which RecyclerView calls before any bind, so
     * Glide has a context in onBindViewHolder.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IssueListHomeHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.it_issue_list_home, parent, false)

        context = parent.context
        return IssueListHomeHolder(itemView)
    }

    override fun onBindViewHolder(holder: IssueListHomeHolder, position: Int) {
        val data = lstIssue[position]
        Glide.with(context!!)
            .asBitmap()
            .load(data.capaedicao)
            .into(holder.imageView!!)
        holder.txtText?.text = data.titulo
        // Set on every bind, replacing the listener left by the item this recycled holder showed
        // before.
        holder.imageView?.setOnClickListener {
            fncClick(data)
        }
    }

    override fun getItemCount() = lstIssue.size
}
