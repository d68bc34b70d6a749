/*
 * Binds each News item into a row of it_neoflip_harpers_list_news: a Glide-loaded thumbnail, the
 * title and an HTML summary. The title and summary are either shown as they are or first passed
 * through TranslatorUtil, when translation is needed and ready. The row keeps the item as its tag,
 * so a tap hands it to fncClick. Each bind also calls DarkModeUtil and, when the neoFlip flag is
 * set, adds a themed image border and a divider.
 */
package com.maven.mavenflip.view.adapter.neoflipHarpers

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.maven.mavenflip.R
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.util.TranslatorUtil
import com.maven.noticias.model.News

class NeoFlipHarpersListNewsAdapter(
        var listNews: ArrayList<News>,
        private val fncClick:(News) -> Unit
) :
        RecyclerView.Adapter<NeoFlip2ListNewsHolder>() {

    /**
     * Taken from the parent in each onCreateViewHolder call. onBindViewHolder does all its work
     * only while this is non-null, which holds once any holder has been created.
     */
    private var context: Context? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeoFlip2ListNewsHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.it_neoflip_harpers_list_news, parent, false)
        context = parent.context
        return NeoFlip2ListNewsHolder(view)
    }

    override fun getItemCount() = listNews.size

    override fun onBindViewHolder(holder: NeoFlip2ListNewsHolder, position: Int) {
        val News = listNews[position]
        context?.let { context ->
            News.thumb?.let {
                // A null thumb clears the image view instead, so a recycled row doesn't keep
                // showing the previous item's image.
                Glide.with(context).load(it.pathThumb).into(holder.imgCover)
            } ?: Glide.with(context).clear(holder.imgCover)

            // Both checks must pass for translation; otherwise the else branch shows the raw title
            // and summary.
            if (TranslatorUtil.isTranslatorNeeded() && TranslatorUtil.ready) {



                // The summary's HTML is flattened to plain text with toString before translation,
                // so its styling is lost on this path. A null summary blanks the field.
                News.summary?.let {summary ->
                    val text = HtmlCompat.fromHtml(
                            summary,
                            HtmlCompat.FROM_HTML_MODE_LEGACY,
                            null,
                            null
                    )
                    TranslatorUtil.translate(text.toString()) {
                        holder.txtDescription.text = it
                    }
                } ?: run { holder.txtDescription.text = "" }

                // The title goes to the translator without HTML parsing, and it is set only from
                // the callback.
                TranslatorUtil.translate(News.title) {
                    holder.txtTitle.text = it
                }
            } else {
                holder.txtTitle.text = News.title
                // Here the parsed Spanned result is set directly, which keeps the HTML styling; a
                // null summary gives an empty string.
                holder.txtDescription.text = News.summary?.let {summary ->
                    val text = HtmlCompat.fromHtml(
                            summary,
                            HtmlCompat.FROM_HTML_MODE_LEGACY,
                            null,
                            null
                    )
                    text
                } ?: ""
            }


            with(holder.itemView) {
                // The item is stored on the view, so the listener reads whichever item the row
                // holds at tap time.
                tag = News
                setOnClickListener {
                    val News = it.tag as News
                    fncClick(News)
                }
            }
            DarkModeUtil.setDarkMode(context, holder.itemView as ViewGroup, emptyList())

            // Without the neoFlip flag, the border and divider are left as the layout defines
            // them.
            if (context.resources.getBoolean(R.bool.neoFlip)) {

                val isDarkMode = DarkModeUtil.isDarkMode(context)

                holder.imgCover.background = ContextCompat.getDrawable(context,if (isDarkMode) R.drawable.bg_neoflip_image_border_dark else R.drawable.bg_neoflip_image_border_normal)

                holder.layoutLine.visibility = View.VISIBLE
                // The divider is a flat color: a darker grey in dark mode, a lighter grey
                // otherwise.
                holder.layoutLine.background = ColorDrawable(Color.parseColor(if(isDarkMode) "#3d3d3d" else "#adadad"))

            }
        }
    }
}
