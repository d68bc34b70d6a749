/*
 * Caches the single menu label of a row so an adapter can set its text on each bind.
 */
package com.maven.mavenflip.view.adapter.neoflipND

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.R

class NeoFlipEditionMenuBarHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var txtMenu: TextView = itemView.findViewById(R.id.txtMenu)
}
