/*
 * Keeps the index and page text views of one entry in a bottom index list, each found by id once
 * per holder.
 */
package com.maven.mavenflip.view.adapter.neoflipHarpers

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.R

class NeoFlip2EditionBottomIndexHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var txtIndex: TextView = itemView.findViewById(R.id.txtIndex)
    var txtPage: TextView = itemView.findViewById(R.id.txtPage)
}
