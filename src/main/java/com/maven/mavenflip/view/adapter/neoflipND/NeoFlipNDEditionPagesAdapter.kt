/*
 * Lays out page thumbnails two per row for a page picker and passes back the tapped page's id. A
 * blank Page is inserted at index 0 so that list indexes match page labels. Row 0 shows only the
 * first real page, in the right slot, and each row n after that shows indexes 2n and 2n+1.
 * Thumbnails load through Glide, either from each page's image URL when online or from a THUMB
 * file under the app's files directory, built from cd, the page's ed and its pageId.
 */
package com.maven.mavenflip.view.adapter.neoflipND

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Page

import java.io.File

class NeoFlipNDEditionPagesAdapter(
    val cd: String,
    val isOnline: Boolean,
    lstPageOriginal: List<Page>,
    private val fncClick: (Int) -> Unit
) :
    RecyclerView.Adapter<NeoFLipEditionPageListViewHolder>() {
    private var context: Context? = null
    private var lstPage: ArrayList<Page> = ArrayList(lstPageOriginal)

    init {
        // This placeholder is never displayed. It only shifts real pages to odd and even slots.
        lstPage.add(0, Page())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeoFLipEditionPageListViewHolder {
        context = parent.context
        val v = LayoutInflater.from(context).inflate(R.layout.it_neoflip_nd_edition_pages, parent, false)
        return NeoFLipEditionPageListViewHolder(v)
    }

    override fun onBindViewHolder(holder: NeoFLipEditionPageListViewHolder, position: Int) {
        holder.txtTitle1.visibility = View.VISIBLE
        holder.txtTitle2.visibility = View.VISIBLE
        // Row 0 reads lstPage[1], so it needs at least one real page.
        if (position == 0) {
            holder.txtTitle1.text = " "
            Glide.with(context!!).clear(holder.imgCover1)
            holder.imgCover1.setImageBitmap(null)
            holder.imgCover1.tag = null
            holder.imgCover1.setOnClickListener(null)

            val pageZero = lstPage[1]
            holder.txtTitle1.visibility = View.GONE
            holder.txtTitle2.text = "1"


            val uriFilePage: String = if (isOnline) {
                pageZero.image
            } else {
                "${context!!.filesDir}/${cd}/${pageZero.ed}/${pageZero.pageId}THUMB"
            }

            // The tag is cleared before loading and then set to the page id. The click listener
            // sends that id, not the row position.
            holder.imgCover2.tag = null
            Glide.with(context!!).asBitmap().load(uriFilePage)
                .into(holder.imgCover2)
            holder.imgCover2.tag = pageZero.pageId
            holder.imgCover2.setOnClickListener { fncClick.invoke(it.tag as Int) }
            return
        }


        val firtsPage = lstPage[position * 2]
        holder.txtTitle1.text = "${position * 2}"

        val uriFile: String = if (isOnline) {
            firtsPage.image
        } else {
            "${context!!.filesDir}/${cd}/${firtsPage.ed}/${firtsPage.pageId}THUMB"
        }

        // When offline, a thumbnail file that is missing leaves the slot without a new image or
        // click listener.
        if(isOnline || fileExists(uriFile)) {
            holder.imgCover1.tag = null
            Glide.with(context!!).asBitmap().load(uriFile)
                .into(holder.imgCover1)
            holder.imgCover1.tag = firtsPage.pageId
            holder.imgCover1.setOnClickListener { fncClick.invoke(it.tag as Int) }
        } else {
            Glide.with(context!!).clear(holder.imgCover1)
            holder.imgCover1.setImageBitmap(null)
            holder.imgCover1.tag = null
            holder.imgCover1.setOnClickListener(null)
        }

        // With 6 real pages, lstPage holds 7 entries. Row 3 shows index 6, and index 7 fails this
        // check, so the right slot is hidden.
        if ((position * 2 + 1) < lstPage.size) {
            val secondPage = lstPage[position * 2 + 1]

            holder.txtTitle2.text = "${position * 2 + 1}"


            val uriFilePage: String = if (isOnline) {
                secondPage.image
            } else {
                "${context!!.filesDir}/${cd}/${secondPage.ed}/${secondPage.pageId}THUMB"
            }

            if(isOnline || fileExists(uriFilePage)) {
                holder.imgCover2.tag = null
                Glide.with(context!!).asBitmap().load(uriFilePage)
                    .into(holder.imgCover2)
                holder.imgCover2.tag = secondPage.pageId
                holder.imgCover2.setOnClickListener { fncClick.invoke(it.tag as Int) }
            } else {
                Glide.with(context!!).clear(holder.imgCover2)
                holder.imgCover2.setImageBitmap(null)
                holder.imgCover2.tag = null
                holder.imgCover2.setOnClickListener(null)
            }
        } else {
            holder.txtTitle2.visibility = View.GONE
            Glide.with(context!!).clear(holder.imgCover2)
            holder.imgCover2.setImageBitmap(null)
            holder.imgCover2.tag = null
            holder.imgCover2.setOnClickListener(null)
        }
    }

    /**
     * Rounds up half the padded list size. Five real pages give 6 entries and 3 rows (page 1;
     * pages 2-3; pages 4-5).
     */
    override fun getItemCount(): Int {
        return lstPage.size / 2 + (lstPage.size % 2)
    }

    private fun fileExists(path: String): Boolean {
        return File(path).exists()
    }
}
