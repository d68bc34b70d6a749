/*
 * Supplies a ViewPager with a strip of page thumbnails, with an empty spacer item at each end. For
 * each real item it asks the callback once per pageId to download the thumbnail when online. It
 * then polls every second on the main thread until the thumbnail file exists, showing a progress
 * bar until then. After that it shows the image, and a tap reports the zero-based page position.
 * Each polling ticker is kept in listProducerScope so dispose can cancel those still running.
 */
package com.maven.mavenflip.view.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.viewpager.widget.PagerAdapter
import com.maven.mavenflip.R
import com.maven.mavenflip.downloader.pdf.PdfFileExecute
import com.maven.mavenflip.model.Index
import com.maven.mavenflip.model.Page
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch

class PdfReaderPagesAdapter(
        var context: Context,
        var pages: List<Page>,
        var indexes: List<Index>,
        var typeView: TypeView,
        var cd: String,
        val isOnline: Boolean,
        var callback: OnPdfReaderPagesListener
) :
    PagerAdapter() {


    /**
     * PageIds already passed to download, so revisiting an item does not request the same
     * thumbnail again.
     */
    private val listDownloaded = arrayListOf<Int>()
    /**
     * Tickers still polling; one is removed either when its file appears or by dispose.
     */
    private val listProducerScope = arrayListOf<ReceiveChannel<Unit>>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val mInflater = LayoutInflater.from(context)
        val mView = mInflater.inflate(R.layout.it_pdf_reader_pages, container, false)

        // The first and last pages are empty spacers
        if(position == 0 || position == count-1) {
            container.addView(mView)
            return mView
        }

        // Online items always map to pages[position - 1], whatever typeView is.
        if(isOnline) {
            val page = pages[position - 1]
            if(!listDownloaded.contains(page.pageId)) {
                listDownloaded.add(page.pageId)
                callback.download(page.thumb)
            }
        }

        // Poll every second until the thumbnail file is available
        val ticker = ticker(1000, 0)
        listProducerScope.add(ticker)
        mView.tag = ticker

        // The main dispatcher allows the view updates below, and the ticker suspends between
        // checks instead of blocking the UI thread.
        GlobalScope.launch(Dispatchers.Main) {

            val pdfViewPagesProgress = mView.findViewById<ProgressBar>(R.id.pdfViewPagesProgress)
            val pdfReaderPagesImage = mView.findViewById<ImageView>(R.id.pdfReaderPagesImage)

            // Each tick rebuilds the path and checks the file again; the loop ends only when the
            // ticker is cancelled.
            for (event in ticker) {

                val path = when {

                    isOnline -> {
                        val page = pages[position - 1]
                        PdfFileExecute.getPdfPathTemporary(context, page.thumb)
                    }

                    typeView == TypeView.ByIndex -> {
                        // For position 3 this reads indexes[2]; its numberPage counts pages from 1.
                        val index = indexes[position - 1]
                        val page = pages[index.numberPage - 1]

                        // Local thumbnails live at filesDir/cd/ed/ followed by the pageId with
                        // THUMB appended.
                        context.filesDir.toString() + "/${cd}/${page.ed}/${page.pageId}" + "THUMB"
                    }

                    else -> {
                        val page = pages[position - 1]
                        context.filesDir.toString() + "/${cd}/${page.ed}/${page.pageId}" + "THUMB"
                    }
                }


                val file = File(path)
                if (file.exists()) {

                    pdfReaderPagesImage.setImageBitmap(
                            BitmapFactory.decodeFile(
                                    file.absolutePath
                            )
                    )

                    // Undoes the spacer offset, so position 1 reports page 0.
                    pdfReaderPagesImage.tag = position - 1

                    pdfReaderPagesImage.setOnClickListener {
                        callback.onClick(it.tag as Int)
                    }

                    pdfReaderPagesImage.visibility = View.VISIBLE
                    pdfViewPagesProgress.visibility = View.GONE

                    // Removing the ticker before cancelling it means dispose will not cancel it a
                    // second time.
                    listProducerScope.remove(ticker)
                    ticker.cancel()

                }

                else {
                    // The file is not there yet, so the progress bar shows and the next tick
                    // checks again.
                    pdfReaderPagesImage.visibility = View.GONE
                    pdfViewPagesProgress.visibility = View.VISIBLE

                }
            }
        }

        container.addView(mView)
        return mView
    }

    override fun getPageWidth(position: Int): Float {
        // Each item takes 0.15 of the pager width when orientation is 2 and 0.3 otherwise.
        return if(context.resources.configuration.orientation == 2) 0.15f else 0.3f
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View?
        (view?.tag as? ReceiveChannel<*>)?.let { ticker ->
            listProducerScope.removeAll { it === ticker }
            ticker.cancel()
        }
        container.removeView(view)
    }

    /**
     * instantiateItem returns the inflated view itself as the item key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        // Two extra items for the spacers: 10 pages in ByPage mode give 12 items, with 0 and 11
        // empty.
        return (if(typeView == TypeView.ByIndex) indexes else pages).size+2
    }

    enum class TypeView {
        ByPage, ByIndex
    }

    interface OnPdfReaderPagesListener {
        fun onClick(position: Int)
        fun download(url: String)
    }

    /**
     * Cancels remaining tickers from the front of the list until it is empty. Any exception is
     * caught and only printed.
     */
    fun dispose() { try {

        while(listProducerScope.size > 0) {
            val producerScope = listProducerScope[0]
            producerScope.cancel()
            listProducerScope.removeAt(0)
            println("LeakCanary:: REMOVING LEAK MEMORY")
        }

    } catch (e: Exception) {
        println("LeakCanary:: ERROR (REMOVING LEAK MEMORY)")
    } }
}
