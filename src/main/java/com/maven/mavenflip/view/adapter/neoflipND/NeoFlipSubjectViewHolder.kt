/*
 * Finds a list row's views once per holder. It stores each text view's starting size, in sp, in
 * that view's tag, which the adapter later reads as the base for scaling. The divider view gets no
 * tag because the adapter only toggles its visibility.
 */
package com.maven.mavenflip.view.adapter.neoflipND

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.maven.mavenflip.R

class NeoFlipSubjectViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

    lateinit var txtTitle : TextView

    lateinit var txtEditoria : TextView

    lateinit var txtText : TextView

    lateinit var txtPage : TextView

    lateinit var txtAuthor : TextView

    lateinit var txtEmail : TextView

    lateinit var viewLine : View

    init {

        viewLine = itemView.findViewById(R.id.viewLine)

        // Each text view keeps its original size in sp as tag
        txtEditoria = itemView.findViewById(R.id.txtEditoria)
        // textSize is in pixels, so dividing by scaledDensity gives sp. For example, 42 px at a
        // scaledDensity of 3 gives 14 sp. This must run before any resize, or the adapter's
        // sizePlus would be folded into the base.
        txtEditoria.tag = txtEditoria.textSize / itemView.context.resources.displayMetrics.scaledDensity

        txtTitle = itemView.findViewById(R.id.txtTitle)
        txtTitle.tag = txtTitle.textSize  / itemView.context.resources.displayMetrics.scaledDensity

        txtPage = itemView.findViewById(R.id.txtPage)
        txtPage.tag = txtPage.textSize  / itemView.context.resources.displayMetrics.scaledDensity

        txtText = itemView.findViewById(R.id.txtText)
        txtText.tag = txtText.textSize  / itemView.context.resources.displayMetrics.scaledDensity

        txtAuthor = itemView.findViewById(R.id.txtAuthor)
        txtAuthor.tag = txtAuthor.textSize  / itemView.context.resources.displayMetrics.scaledDensity

        txtEmail = itemView.findViewById(R.id.txtEmail)
        txtEmail.tag = txtEmail.textSize  / itemView.context.resources.displayMetrics.scaledDensity
    }
}
