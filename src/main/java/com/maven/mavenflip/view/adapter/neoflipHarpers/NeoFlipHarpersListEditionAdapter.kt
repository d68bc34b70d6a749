/*
 * Binds each Issue in lstIssue to a row of the it_neoflip_harpers_list_edition layout, loading its
 * cover with Glide and connecting the cover, options, favorite, download, cancel and share
 * controls to callbacks passed in by the owner. The adapter keeps no download or favorite state of
 * its own. It reads lstFavorite and lstDownload to pick icons and asks the app's PdfController
 * whether an edition is downloading, then passes the row's views to the callbacks so the owner can
 * update them. Listeners find their Issue through view tags set at bind time, and binding does
 * nothing until onCreateViewHolder has stored a Context.
 */
package com.maven.mavenflip.view.adapter.neoflipHarpers

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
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

/**
 * lstIssue, lstFavorite and lstDownload are read again inside each listener at click time rather
 * than captured at bind, so replacing them changes what later clicks see without a rebind. Issues
 * are matched to favorites and downloads by equal ed values.
 */
class NeoFlipHarpersListEditionAdapter(
    var lstIssue: ArrayList<Issue>,
    var lstFavorite: List<Favorite>,
    var lstDownload: List<Issue>,
    private val fncClick: (Issue) -> Unit,
    private val fncFavoriteClick: (Issue, Boolean) -> Boolean,
    private val fncDownloadClick: (Issue, ImageView, ViewGroup) -> Boolean,
    private val fncDownloadStatus: (Issue, ImageView, ViewGroup, CircularProgressIndicator) -> Unit,
    private val fncDownloadCancel: (Issue, ImageView, ViewGroup) -> Unit,
    private val fncRecycled: (CircularProgressIndicator) -> Unit
) :
    RecyclerView.Adapter<NeoFlip2ListEditionHolder>() {

    /**
     * Set from the parent in onCreateViewHolder; while it is null, onBindViewHolder leaves the row
     * untouched.
     */
    private var context: Context? = null

    /**
     * Hides the options and download panels so a reused row starts collapsed, and hands its
     * progress indicator to fncRecycled before the holder serves another Issue.
     */
    override fun onViewRecycled(holder: NeoFlip2ListEditionHolder) {
        holder.layoutOptions.visibility = View.GONE
        holder.layoutDownload.visibility = View.GONE

        fncRecycled(holder.progress)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NeoFlip2ListEditionHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View =
            inflater.inflate(R.layout.it_neoflip_harpers_list_edition, parent, false)

        // Only the most recent parent's context is kept; rows of one RecyclerView share it.
        context = parent.context

        return NeoFlip2ListEditionHolder(view)
    }

    override fun onBindViewHolder(holder: NeoFlip2ListEditionHolder, position: Int) {
        val issue = lstIssue[position]

        context?.let { ctx ->
            val downloader =
                (ctx.applicationContext as MavenFlipApp).downloaderController as PdfController

            holder.imgCover.tag = null
            Glide.with(ctx)
                .load(issue.capaedicao)
                .into(holder.imgCover)
            // The cover tag keeps the bound position for the click listeners
            holder.imgCover.tag = position
            holder.imgCover.setOnClickListener {
                // Reads the position stored at bind instead of capturing it, so a row last bound
                // at position 3 opens lstIssue[3] even after reuse.
                val idx = it.tag as Int
                val objIssue = lstIssue[idx]
                fncClick(objIssue)
            }

            // The title goes through TranslatorUtil only when the neoFlip resource flag is true
            // and translation is reported as needed, and the callback sets the text. Otherwise
            // titulo is shown as it stands.
            if (ctx.resources.getBoolean(R.bool.neoFlip) && TranslatorUtil.isTranslatorNeeded()) {
                TranslatorUtil.translate(issue.titulo) {
                    holder.txtTitle.text = it
                }
            } else {
                holder.txtTitle.text = issue.titulo
            }
            holder.txtTitle.setTextColor(ContextCompat.getColor(ctx, R.color.neoFlipNDCorHintCelulaPadrao))

            holder.layoutOptions.setOnClickListener {
                val objIssue = lstIssue[holder.imgCover.tag as Int]

                // If the options panel is showing, a tap closes it and does not open the Issue.
                if (holder.layoutOptions.visibility == View.VISIBLE) {
                    holder.layoutOptions.visibility = View.GONE
                    return@setOnClickListener
                }

                fncClick(objIssue)
            }

            holder.imgOptions.tag = issue.ed
            holder.imgOptions.setOnClickListener {
                val ed = it.tag as String

                // Toggles the options panel, then prepares the download control inside it for the
                // edition whose ed is in the tag.
                holder.layoutOptions.visibility =
                    if (holder.layoutOptions.visibility == View.VISIBLE) View.GONE else View.VISIBLE

                // While PdfController reports this ed as downloading, fncDownloadStatus gets the
                // icon, panel and progress to show the live state. Otherwise the download panel is
                // hidden and the icon shows remove when ed is in lstDownload and download when it
                // is not.
                if (downloader.isDownloading(ed)) {
                    val edition = lstIssue.first { el -> el.ed == ed }
                    fncDownloadStatus(
                        edition,
                        holder.imgDownload,
                        holder.layoutDownload,
                        holder.progress
                    )
                } else {
                    holder.layoutDownload.visibility = View.GONE
                    val isDownload = lstDownload.firstOrNull { el -> el.ed == ed } != null
                    holder.imgDownload.setImageResource(
                        if (isDownload) R.drawable.ic_neoflip_harpers_remove_edition
                        else R.drawable.ic_neoflip_harpers_download
                    )

                    holder.layoutDownload.visibility = View.GONE
                    holder.imgDownload.visibility = View.VISIBLE
                }
            }

            // Marked only when some Favorite in lstFavorite has the same ed as this issue.
            val isFavorite = lstFavorite.firstOrNull { el -> el.ed == issue.ed } != null
            holder.imgFavorite.setImageResource(
                if (isFavorite) R.drawable.ic_neoflip_harpers_favorite_marked
                else R.drawable.ic_neoflip_harpers_favorite
            )
            holder.imgFavorite.tag = issue.ed
            holder.imgFavorite.setOnClickListener {
                val ed = it.tag as String

                val favorite = lstFavorite.firstOrNull { el -> el.ed == ed }
                val item = lstIssue.first { el -> el.ed == ed }
                // fncFavoriteClick is told whether the edition was already a favorite, and only a
                // true return flips the icon; for example, an unmarked edition becomes marked.
                // lstFavorite is not changed here, so the next click uses the same list until the
                // owner replaces it.
                if (fncFavoriteClick(item, favorite != null)) {
                    holder.imgFavorite.setImageResource(
                        if (favorite == null) R.drawable.ic_neoflip_harpers_favorite_marked
                        else R.drawable.ic_neoflip_harpers_favorite
                    )
                }
            }

            val isDownload = lstDownload.firstOrNull { el -> el.ed == issue.ed } != null
            holder.imgDownload.setImageResource(
                if (!isDownload) R.drawable.ic_neoflip_harpers_download
                else R.drawable.ic_neoflip_harpers_remove_edition
            )
            holder.imgDownload.tag = issue.ed
            holder.imgDownload.setOnClickListener {
                val ed = it.tag as String

                val isDownload = lstDownload.firstOrNull { el -> el.ed == ed } != null
                val edition = lstIssue.first { el -> el.ed == ed }
                // fncDownloadClick always runs first. Status tracking starts only if it returns
                // true and the edition was not already in lstDownload, so tapping a downloaded
                // edition never starts progress updates from here.
                if (fncDownloadClick(edition, holder.imgDownload, holder.layoutOptions) && !isDownload) {
                    fncDownloadStatus(
                        edition,
                        holder.imgDownload,
                        holder.layoutDownload,
                        holder.progress
                    )
                }
            }

            holder.layoutDownload.tag = issue.ed
            // Tapping the download panel passes the tagged edition, with the icon and panel, to
            // fncDownloadCancel.
            holder.layoutDownload.setOnClickListener {
                val ln = it.tag as String

                val edition = lstIssue.first { el -> el.ed == ln }
                fncDownloadCancel(
                    edition,
                    holder.imgDownload,
                    holder.layoutDownload
                )
            }

            // Shares the linkshare of the Issue bound to this row, prefixed by the otherMsg string
            // and a space, through the system chooser.
            holder.imgShare.setOnClickListener {
                val ln = issue.linkshare

                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    ctx.resources.getString(R.string.otherMsg) + " " + ln
                )
                ctx.startActivity(
                    Intent.createChooser(
                        intent, "Share using generico"
                    )
                )
            }

            // With the neoFlip flag, the row background and cover border are picked from the dark
            // or normal resources. Otherwise the row, which must be a ViewGroup or the cast fails,
            // is passed to DarkModeUtil.setDarkMode with the frameText and frameImage ids.
            if (ctx.resources.getBoolean(R.bool.neoFlip)) {
                holder.itemView.background = ColorDrawable(
                    ContextCompat.getColor(
                        ctx,
                        if (DarkModeUtil.isDarkMode(ctx)) R.color.neoFlipBackColorDark else R.color.neoFlipBackColor
                    )
                )
                holder.imgCover.background =
                    ContextCompat.getDrawable(
                        ctx,
                        if (DarkModeUtil.isDarkMode(ctx)) R.drawable.bg_neoflip_image_border_dark
                        else R.drawable.bg_neoflip_image_border_normal
                    )
            } else {
                DarkModeUtil.setDarkMode(
                    ctx,
                    holder.itemView as ViewGroup,
                    listOf(R.id.frameText, R.id.frameImage)
                )
            }
        }
    }

    /**
     * The row count follows lstIssue alone; lstFavorite and lstDownload only decide icons.
     */
    override fun getItemCount(): Int {
        return lstIssue.size
    }
}
