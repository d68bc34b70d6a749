/*
 * Fills one row per search hit in an issue with a cover thumbnail, the hit's text with the search
 * keyword emphasised, its title, the issue number and bordered side panels whose colours follow
 * dark mode. onCreateViewHolder keeps the parent's context, and onBindViewHolder uses it to build
 * every row. A tap on a row reads the item's position back from the row's tag and passes that item
 * to fncClick.
 */
package com.maven.mavenflip.view.adapter.neoflipHarpers

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface.BOLD
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.model.neoflipND.LibrarySearchItem
import com.maven.mavenflip.util.DarkModeUtil
import java.util.Locale

class NeoFlipHarpersEditionSearchAdapter(
    private val keyWord: String,
    private val isOnline: Boolean,
    private val issue: Issue,
    private val lstText: List<LibrarySearchItem>,
    private val fncClick:(LibrarySearchItem)->Unit
) : RecyclerView.Adapter<NeoFlip2EditionSearchViewHolder>() {

    /**
     * Set in onCreateViewHolder, which always runs before the first bind. If it were null,
     * onBindViewHolder would leave the row's content unset.
     */
    private var context:Context? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeoFlip2EditionSearchViewHolder {
        val v = LayoutInflater.from(parent.context.also { context = it }).inflate(R.layout.it_neoflip_harpers_edition_search,parent,false)
        return NeoFlip2EditionSearchViewHolder(v)
    }

    override fun onBindViewHolder(holder: NeoFlip2EditionSearchViewHolder, position: Int) {
        val item = lstText[position]
        // The listener reads the position from the tag when the row is tapped, so a recycled row
        // reports the item it is showing at that moment.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener {
            val item = lstText[it.tag as Int]
            fncClick(item)
        }
        context?.apply {
            // When offline, the thumbnail comes from a local file whose path is built from the
            // issue code, edition and page. For example, cd "A", ed "12" and pageId "3" give
            // filesDir + "/A/12/3THUMB".
            val url = if(isOnline) item.thumb else filesDir.toString() + "/" + issue.cd + "/" + item.ed + "/" + item.pageId + "THUMB"
            Glide.with(this).load(url).into(holder.imgCover)
            holder.txtText.text = getTextSpannable(item.text)
            holder.txtTitle.text = item.title
            holder.txtNumber.text = "Nr°:${issue.numero}"
            // The two setBackground calls run after this one, so their drawables are the last
            // backgrounds set on the left and right layouts.
            DarkModeUtil.setDarkMode(this, holder.itemView as ViewGroup, listOf())
            setBackground(this,holder.layoutLeft)
            setBackground(this,holder.layoutRight)
        }
    }

    /**
     * Builds a rounded drawable with a 4px corner radius and a 1px border and sets it as the
     * view's background. Dark mode swaps in a darker fill and a darker border colour.
     */
    private fun setBackground(context: Context, viewGroup: ViewGroup){
        val isDarkMode = DarkModeUtil.isDarkMode(context)
        val background =
            if (isDarkMode) Color.parseColor("#2e2e2e")
            else ContextCompat.getColor(context, android.R.color.white)
        val border =
            if (isDarkMode) Color.parseColor("#3d3d3d")
            else Color.parseColor("#adadad")

        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(background)
        gradientDrawable.cornerRadius = 4F
        gradientDrawable.setStroke(1, border)
        viewGroup.background = gradientDrawable
    }

    override fun getItemCount(): Int {
        return lstText.size
    }

    // Enlarges and bolds every case-insensitive occurrence of keyWord in the text
    private fun getTextSpannable(textSearch:String):SpannableString{
        // Newlines become spaces and the em tags are removed, so span offsets are counted in the
        // text that is actually displayed. The emphasis is then rebuilt from keyWord rather than
        // from those tags.
        val text = textSearch.replace("\n"," ").replace("<em>","").replace("</em>","")
        val spannableString = SpannableString(text)
        var start = -1
        // Each pass searches the text, ignoring case, from start + 1 and stops when no later match is
        // found. For "ab AB" with keyWord "ab", matches are found at 0 and 3, then -1 ends the
        // loop. Overlapping matches also count: "aaa" with "aa" marks 0 and 1.
        while (start < text.indexOf(keyWord, start + 1, ignoreCase = true) && text.indexOf(keyWord, start + 1, ignoreCase = true) > -1){
            start = text.indexOf(keyWord, start + 1, ignoreCase = true)
            spannableString.setSpan(
                RelativeSizeSpan(1.1f),
                start,
                start + keyWord.length,
                0
            )
            spannableString.setSpan(
                StyleSpan(BOLD),
                start,
                start + keyWord.length,
                0
            )
        }
        return spannableString
    }
}
