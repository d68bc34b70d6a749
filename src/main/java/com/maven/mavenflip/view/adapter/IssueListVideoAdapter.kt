/*
 * Binds Videoteca entries into video rows and asks the caller for more data when the last row is
 * shown. The fragmentType set at construction picks the rendering: ByVideo rows load a YouTube
 * thumbnail derived from each entry's uri, and other types show a fixed 360 placeholder. Taps on
 * the image pass the entry to fncClick.
 */
package com.maven.mavenflip.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Videoteca
import com.maven.mavenflip.view.fragment.issueList.VideoListFragmentType

/**
 * listVideo is a public var that is read on every bind and count, so the caller can replace or
 * extend it.
 */
class IssueListVideoAdapter(var listVideo: ArrayList<Videoteca>,
                            val fragmentType: VideoListFragmentType,
                            private val fncClick: (Videoteca)->Unit,
                            private val fncLoadMore: ()->Unit): RecyclerView.Adapter<IssueListVideoHolder>() {
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IssueListVideoHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.it_issue_list_video, parent, false)

        context = parent.context

        return IssueListVideoHolder(itemView)
    }

    override fun onBindViewHolder(holder: IssueListVideoHolder, position: Int) {
        val data = listVideo[position]

        if (fragmentType == VideoListFragmentType.ByVideo) {
            // IMG
            val youtubeLink = data.uri
            // For a uri ending in watch?v=abc the split gives two parts, and the second, abc,
            // becomes the video id; a uri without ?v= gives one part and takes the non-YouTube
            // branch.
            val youtubeLinkArray = youtubeLink.split("?v=")
            if (youtubeLinkArray.size > 1) {
                val image = "https://i3.ytimg.com/vi/" + youtubeLinkArray[1] + "/hqdefault.jpg"

                Glide.with(context!!)
                    .asBitmap()
                    .load(image)
                    .into(holder.imageView!!)

                // TEXT VIDEO
                holder.txtText?.text = data.title

                // TEXT CATEGORY
                holder.txtTextCategory?.text = data.category

                // CLICK
                holder.imageView?.setOnClickListener {
                    fncClick(data)
                }

                // LOAD MORE
                if (position == listVideo.size - 1) {
                    fncLoadMore()
                }
            } else {
                holder.txtTextCategory?.text = ""
                holder.txtText?.text = "Este vídeo não é Youtube"
                // Cancelling the Glide request and clearing the image keeps a thumbnail from an
                // earlier use of this recycled holder from showing here. Removing the listener
                // makes taps on this row do nothing.
                holder.imageView?.let { Glide.with(it).clear(it) }
                holder.imageView?.setImageDrawable(null)
                holder.imageView?.setOnClickListener(null)

                // LOAD MORE
                if (position == listVideo.size - 1) {
                    fncLoadMore()
                }
            }
        } else {
            //IMG
            holder.imageView?.setImageResource(R.drawable.default360)

            // TEXT VIDEO
            holder.txtText?.text = data.title

            // TEXT CATEGORY
            holder.txtTextCategory?.text = data.category

            // CLICK
            holder.imageView?.setOnClickListener {
                fncClick(data)
            }

            // LOAD MORE
            if (position == listVideo.size - 1) {
                fncLoadMore()
            }
        }
    }

    override fun getItemCount() = listVideo.size
}
