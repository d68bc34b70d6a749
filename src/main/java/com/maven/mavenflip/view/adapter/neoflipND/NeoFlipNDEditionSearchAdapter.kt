/*
 * Binds keyword search hits from one issue into a RecyclerView. Each row shows the page thumbnail
 * from app storage, a page-and-date caption, a section title and an excerpt with the keyword
 * highlighted. Rows are indexed by position into lstText, and the Context captured when a view
 * holder is created is read later when binding. Section titles come from getBook over lstIndex. A
 * row click resolves the hit's pageid to a Page in lstPage before calling fncClick.
 */
package com.maven.mavenflip.view.adapter.neoflipND

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Index
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.model.Page
import com.maven.mavenflip.model.TextItemSearch
import com.maven.mavenflip.util.DateUtil
import java.util.Date

class NeoFlipNDEditionSearchAdapter(
    private val issue: Issue,
    private val lstText: List<TextItemSearch>,
    private val lstPage: List<Page>,
    private val lstIndex: List<Index>,
    private val keyWord: String,
    private val fncClick: (Page, Int) -> Unit

) : RecyclerView.Adapter<NeoFlipEditionSearchViewHolder>() {

    /**
     * Set in onCreateViewHolder; while it is null, onBindViewHolder fills in no row content.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeoFlipEditionSearchViewHolder {

        val itemView =
            LayoutInflater.from(parent.context.also { context = it })
                .inflate(R.layout.it_neoflip_nd_edition_search, parent, false)

        return NeoFlipEditionSearchViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: NeoFlipEditionSearchViewHolder, position: Int) {
        // The click handler reads the position back from this tag, so it follows the row's latest
        // binding.
        holder.itemView.tag = position

        holder.itemView.setOnClickListener {
            val search = lstText[it.tag as Int]
            // A hit whose pageid matches no Page is ignored, and no callback fires.
            val page = lstPage.firstOrNull { l -> l.pageId == search.pageid }
            if (page != null) {
                fncClick(page, it.tag as Int)
            }
        }


        context?.let { context ->

            val search = lstText[position]
            val filePathPage = "${context.filesDir}/${search.cd}/${search.ed}/${search.pageid}"

            // The suffix is appended with no separator, so for cd 1, ed 2 and pageid 3 the
            // thumbnail path ends in 1/2/3THUMB.
            Glide.with(context).load("${filePathPage}THUMB").into(holder.imgCover)

            holder.txtImageCaption.text = "pg.${search.number} - ${
                DateUtil.formatDefault(
                    Date(issue.data)
                )
            }"


            // search.number is one-based while getBook takes a zero-based page. A null result
            // falls back to an edition label with the issue date.
            holder.txtTitle.text = getBook(search.number - 1)
                ?: "Edição ${DateUtil.formatDefault(Date(issue.data))}"

            holder.txtDescription.text = getTextSpannable(search.textContent)

        }

    }

    override fun getItemCount(): Int {
        return lstText.size
    }

    // Excerpt around the first match of the keyword, with the match enlarged and bold
    private fun getTextSpannable(textSearch: String): SpannableString {
        val posi = textSearch.indexOf(keyWord, ignoreCase = true)

        // The excerpt window runs 70 chars before the first match and 190 after its start, clamped
        // to the text. A match at 100 in 500 chars gives 30 to 290. With no match posi is -1, so
        // the excerpt is the first 189 chars.
        val posi1 = if (posi - 70 < 0) 0 else posi - 70
        val posi2 = if (posi + 190 > textSearch.length) textSearch.length else posi + 190

        val text = textSearch.substring(posi1, posi2).replace("\n", " ")
        val rawSearchProduct = SpannableString(text)
        // Replacing newlines keeps the length, so the first match is found again at posi minus
        // posi1, or not at all.
        val startIndexOfLink = text.indexOf(keyWord, ignoreCase = true)

        if (startIndexOfLink > -1) {
            rawSearchProduct.setSpan(
                RelativeSizeSpan(1.1f),
                startIndexOfLink,
                startIndexOfLink + keyWord.length,
                0
            )
            rawSearchProduct.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndexOfLink,
                startIndexOfLink + keyWord.length,
                0
            )
        }

        return rawSearchProduct
    }

    /**
     * Walks lstIndex from the end and returns the title of the first entry met whose numberPage
     * minus one is at or below position. With numberPage 1, 5 and 12 and page 7 (position 6), it
     * returns the title of the 5 entry. Returns null when none qualifies, such as for an empty
     * list.
     */
    private fun getBook(position: Int): String? {
        for (index in lstIndex.size - 1 downTo 0) {
            if (position >= lstIndex[index].numberPage - 1) {
                return lstIndex[index].title
            }
        }
        return null
    }

}
