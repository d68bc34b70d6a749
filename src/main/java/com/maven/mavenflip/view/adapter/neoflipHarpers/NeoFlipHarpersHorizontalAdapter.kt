/*
 * Shows issues in a horizontal list, each with a cover, a title (translated when required), an
 * options panel and favorite, download, share and cancel actions. The lists lstFavorite and
 * lstDownload set the icons, and each action is handed to a caller-supplied function that decides
 * what happens. Most click handlers read the issue's ed from a view tag and look the issue up in
 * lstIssue at click time. When a row is recycled, its panels are hidden and its progress indicator
 * is passed to fncRecycled.
 */
package com.maven.mavenflip.view.adapter.neoflipHarpers

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.downloader.pdf.PdfController
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.model.neoflipND.Favorite
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.util.TranslatorUtil

class NeoFlipHarpersHorizontalAdapter (
    var lstIssue: ArrayList<Issue>,
    var lstFavorite: List<Favorite>,
    var lstDownload: List<Issue>,
    private val fncClick:(Issue)->Unit,
    private val fncFavoriteClick: (Issue,Boolean)->Boolean,
    private val fncDownloadClick: (Issue,ImageView,ViewGroup)->Boolean,
    private val fncDownloadStatus: (Issue, ImageView, ViewGroup, CircularProgressIndicator)->Unit,
    private val fncDownloadCancel: (Issue, ImageView, ViewGroup)->Unit,
    private val fncRecycled: (CircularProgressIndicator)->Unit,
):RecyclerView.Adapter<NeoFlip2HorizontalHolder>(){

    private var context:Context? = null

    /**
     * Resets a reused row so it starts with the options and download panels closed. The caller
     * gets the progress indicator so it can stop updating it.
     */
    override fun onViewRecycled(holder: NeoFlip2HorizontalHolder) {
        holder.layoutOptions.visibility = GONE
        holder.layoutDownload.visibility = GONE
        fncRecycled(holder.progress)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeoFlip2HorizontalHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.it_neoflip_harpers_horizontal,parent,false)
        this.context = parent.context
        return NeoFlip2HorizontalHolder(v)
    }

    override fun onBindViewHolder(holder: NeoFlip2HorizontalHolder, position: Int) {
       val issue = lstIssue[position]

        context?.apply {
            // The application must be a MavenFlipApp whose downloader controller is a
            // PdfController, or these casts throw.
            val pdfController = (applicationContext as MavenFlipApp).getDownloaderController() as PdfController
            // The tag is cleared before the Glide load and set to the position afterwards. Both
            // the cover and layoutOptions listeners read this position tag.
            holder.imgCover.tag = null
            Glide.with(this).load(issue.capaedicao).into(holder.imgCover)
            holder.imgCover.tag = position
            holder.imgCover.setOnClickListener{
                val issue = lstIssue[it.tag as Int]
                fncClick(issue)
            }

            // The title is translated only when the neoFlip boolean resource is true and
            // TranslatorUtil reports that translation is needed. The translated result is written
            // into this holder's title from the callback.
            if(resources.getBoolean(R.bool.neoFlip)){
                if(TranslatorUtil.isTranslatorNeeded()){
                    TranslatorUtil.translate(issue.titulo){
                        holder.txtTitle.text = it
                    }
                }else{
                    holder.txtTitle.text = issue.titulo
                }
            }else{
                holder.txtTitle.text = issue.titulo
            }

            holder.txtTitle.setTextColor(ContextCompat.getColor(this,R.color.neoFlipNDCorHintCelulaPadrao))
            // Tapping the options layout while it is visible hides it. Otherwise the tap opens the
            // issue through fncClick.
            holder.layoutOptions.setOnClickListener{
                val issue = lstIssue[holder.imgCover.tag as Int]
                if(holder.layoutOptions.visibility == VISIBLE) {
                    holder.layoutOptions.visibility = GONE
                } else {
                    fncClick(issue)
                }
            }
            holder.imgOptions.tag = issue.ed
            // Toggles the options panel. If a download for this issue is running,
            // fncDownloadStatus is given the row's views. Otherwise the download panel is hidden
            // and the icon shows either download or remove, depending on lstDownload.
            holder.imgOptions.setOnClickListener {
                val idIssue = it.tag as String
                holder.layoutOptions.visibility = if(holder.layoutOptions.visibility == VISIBLE) GONE else VISIBLE
                if(pdfController.isDownloading(idIssue)) {
                    fncDownloadStatus(lstIssue.first { it.ed == idIssue }, holder.imgDownload, holder.layoutDownload, holder.progress)
                } else {
                    holder.layoutDownload.visibility = GONE
                    val downloaded = (lstDownload.firstOrNull { it.ed == idIssue} != null)
                    holder.imgDownload.setImageResource(
                        if (downloaded) R.drawable.ic_neoflip_harpers_remove_edition else R.drawable.ic_neoflip_harpers_download
                    )
                    holder.layoutDownload.visibility = GONE
                    holder.imgDownload.visibility = VISIBLE
                }
            }

            // An issue counts as a favorite when lstFavorite holds an entry with the same ed.
            val isMarkedAsFavorite = (lstFavorite.firstOrNull{ it.ed == issue.ed } != null)
            holder.imgFavorite.setImageResource(
                if(isMarkedAsFavorite) R.drawable.ic_neoflip_harpers_favorite_marked else R.drawable.ic_neoflip_harpers_favorite
            )
            holder.imgFavorite.tag = issue.ed
            // fncFavoriteClick gets the current mark and returns true when the change took effect.
            // Only then is the icon flipped. The adapter never edits lstFavorite itself, and the
            // list is read again on every click.
            holder.imgFavorite.setOnClickListener {
                val idIssue = it.tag as String
                val favoriteMarked = lstFavorite.firstOrNull{ it.ed == idIssue } != null
                val issue = lstIssue.first { it.ed == idIssue }
                val markedAsFavorite = fncFavoriteClick(issue,favoriteMarked)
                if(markedAsFavorite) {
                    holder.imgFavorite.setImageResource(if (favoriteMarked) R.drawable.ic_neoflip_harpers_favorite else R.drawable.ic_neoflip_harpers_favorite_marked)
                }
            }

            val downLoad = (lstDownload.firstOrNull { it.ed == issue.ed } != null)
            holder.imgDownload.setImageResource(
                if (!downLoad) R.drawable.ic_neoflip_harpers_download else R.drawable.ic_neoflip_harpers_remove_edition
            )
            holder.imgDownload.tag = issue.ed
            // fncDownloadClick chooses what happens. Status tracking through fncDownloadStatus
            // starts only when it returns true and the issue was not already in lstDownload, which
            // means a new download rather than a removal.
            holder.imgDownload.setOnClickListener {
                val idIssue = it.tag as String
                val downloaded = lstDownload.firstOrNull { it.ed == idIssue} != null
                val issue = lstIssue.first { it.ed == idIssue }
                val downloadTrigger = fncDownloadClick(issue, holder.imgDownload, holder.layoutOptions)
                if(downloadTrigger && !downloaded) {
                    fncDownloadStatus(issue,holder.imgDownload, holder.layoutDownload, holder.progress)
                }
            }

            holder.layoutDownload.tag = issue.ed
            // Tapping the download progress area passes this row's issue to fncDownloadCancel.
            holder.layoutDownload.setOnClickListener{
                val idIssue = it.tag as String
                fncDownloadCancel(lstIssue.first { it.ed == idIssue }, holder.imgDownload, holder.layoutDownload)
            }

            // Shares the otherMsg string, a space and the issue's linkshare as plain text through
            // the system chooser.
            holder.imgShare.setOnClickListener {
                var shareBody = issue.linkshare
                val sharingIntent = Intent(android.content.Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.otherMsg) + " " + shareBody)
                startActivity(Intent.createChooser(sharingIntent, "Share using generico"))
            }

            DarkModeUtil.setDarkMode(this,holder.itemView as ViewGroup, listOf(R.id.frameText,R.id.frameImage))
            // Only neoFlip builds get a cover border, and its drawable is chosen by the current
            // dark mode state.
            if(resources.getBoolean(R.bool.neoFlip)){
                val isDarkMode = DarkModeUtil.isDarkMode(this)
                holder.imgCover.background = ContextCompat.getDrawable(
                    this,
                    if (isDarkMode) R.drawable.bg_neoflip_image_border_dark
                    else R.drawable.bg_neoflip_image_border_normal
                )
            }
        }
    }

    override fun getItemCount(): Int {
      return lstIssue.size
    }
}
