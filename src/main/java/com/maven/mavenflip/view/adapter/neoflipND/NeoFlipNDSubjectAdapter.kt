/*
 * Turns a list of Subject items into list rows whose text size can be raised by sizePlus sp.
 * Consecutive items with the same page and ed share one heading: the divider, page and editoria
 * views appear only on the first row of each such run. Each TextView's base size comes from the
 * Float tag that NeoFlipSubjectViewHolder sets when it is built. A row click passes the item's
 * position to fncClick.
 */
package com.maven.mavenflip.view.adapter.neoflipND

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.maven.mavenflip.R
import com.maven.mavenflip.model.neoflipND.Subject

class NeoFlipNDSubjectAdapter(var lstSubject: List<Subject>, var sizePlus : Int, private val fncClick: (idx : Int) -> Unit) : RecyclerView.Adapter<NeoFlipSubjectViewHolder>(){

    private lateinit var context : Context

    override fun getItemCount(): Int {
        return lstSubject.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeoFlipSubjectViewHolder {
        context = parent.context
        val v = LayoutInflater.from(context).inflate(R.layout.it_neoflip_nd_subject, parent, false)
        return NeoFlipSubjectViewHolder(v)
    }

    override fun onBindViewHolder(holder: NeoFlipSubjectViewHolder, position: Int) {

        val s = lstSubject[position]

        // Both branches set visibility because recycled rows keep their old state. For example,
        // items with page "3"/ed "A" followed by "3"/"A" show the heading once, while row 0 always
        // shows it.
        if(position > 0 ){
            val sPrev = lstSubject[position-1]
            if(sPrev.page == s.page && sPrev.ed == s.ed){
               setVisibility(holder, false)
            }else{
                setVisibility(holder, true)
            }
        }else{
            setVisibility(holder, true)
        }

        holder.txtEditoria.text = s.ed
        holder.txtTitle.text = s.title
        holder.txtText.text = s.textFormatted
        holder.txtPage.text = s.page

        // Both fields hide only when email and author are both empty; if either has text, both
        // show, even if the other is blank.
        if(s.email.length + s.author.length == 0) {
            holder.txtEmail.visibility = View.GONE
            holder.txtAuthor.visibility = View.GONE
        } else{
            holder.txtEmail.text = s.email
            holder.txtAuthor.text = s.author
            holder.txtEmail.visibility = View.VISIBLE
            holder.txtAuthor.visibility = View.VISIBLE
        }

        // Each size is recomputed from the stored base, so repeated binds don't add up. For
        // example, a 14 sp base with sizePlus 2 gives 16 sp.
        changeSize(holder.txtEditoria)
        changeSize(holder.txtTitle)
        changeSize(holder.txtText)
        changeSize(holder.txtPage)
        changeSize(holder.txtEmail)
        changeSize(holder.txtAuthor)

        // The position is read from the tag at click time rather than captured in the listener.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener {
            val idx : Int = it.tag as Int
            fncClick(idx)
        }

    }

    // The tag holds the view's base text size in sp
    private fun changeSize(txt : TextView){
        // This cast throws if the tag was never set to a Float.
        val  baseTamanho : Float = txt.tag as Float
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTamanho + sizePlus)
    }

    private fun setVisibility(holder: NeoFlipSubjectViewHolder, visible: Boolean){
        val v = if(visible) View.VISIBLE else View.GONE
        holder.viewLine.visibility = v
        holder.txtPage.visibility = v
        holder.txtEditoria.visibility = v
    }

}
