/*
 * Shows one PDF page, or two pages side by side, in a landscape reader, with link and video
 * overlays drawn on top and taps mapped back to them. loadPdf reads the page arguments and finds
 * each page's file. It polls once a second until the files exist, then merges a pair into one
 * cached PDF and hands it to PDFView. The onDraw callback stores the drawn page size and the scale
 * factors; tap handling for the right-hand page reads that stored size, so taps are only mapped
 * correctly after at least one draw. The shared loaded flag stops a second render from starting.
 */
package com.maven.mavenflip.view.fragment

import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.maven.mavenflip.R
import com.maven.mavenflip.downloader.pdf.PdfFileExecute
import com.maven.mavenflip.model.Page
import com.tom_roush.pdfbox.io.MemoryUsageSetting
import com.tom_roush.pdfbox.multipdf.PDFMergerUtility
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Timer
import kotlin.concurrent.schedule

class PdfViewLandscapeFragment: PdfViewFragment() {

    /**
     * Both views are looked up lazily from the inflated layout, so they must not be touched before
     * onCreateView has returned a view; requireView throws otherwise.
     */
    override val pdfView: PDFView by lazy {requireView().findViewById(R.id.readerPdfView)}
    override val progress: ProgressBar by lazy {requireView().findViewById(R.id.pdfViewProgress)}

    /**
     * Pixel size of the last drawn page, written by onDraw and read by clickInDoublePageRight;
     * zero until the first draw.
     */
    private var pageWidth: Float = 0f
    private var pageHeight: Float = 0f
    /**
     * Multipliers from the page model's coordinate units to drawn pixels, recomputed on every
     * draw.
     */
    private var factorX: Float = 0f
    private var factorY: Float = 0f



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return  inflater.inflate(R.layout.fragment_pdf_view, container, false)
    }


    /**
     * The merger must already have its sources added. An existing cache file of that name is
     * returned without merging again, and a merge exception is only logged, with the file still
     * returned.
     */
    private fun mergePdf(ut: PDFMergerUtility, path: String): File {
        val mergedFile = File(requireActivity().externalCacheDir, path)
        if (!mergedFile.exists()) {
            FileOutputStream(mergedFile).use { outputStream ->
                try {
                    ut.destinationStream = outputStream
                    ut.mergeDocuments(MemoryUsageSetting.setupTempFileOnly())
                } catch (e:Exception) {
                    Log.e("mergePdf", e.message.toString())
                }

            }
        }

        return mergedFile
    }


    /**
     * The merged result is cached under mergedFileName in the external cache directory, so a later
     * call with the same name reuses it. On any exception the partial output is deleted and null
     * is returned, which loadPdf treats as a reason to retry.
     */
    private fun mergePdf(file1:File, file2: File, mergedFileName: String): File? {
        val ut = PDFMergerUtility()
        val mergedFile = File(requireActivity().externalCacheDir, mergedFileName)
        if (!mergedFile.exists()) {
            FileOutputStream(mergedFile).use { outputStream ->

                try {
                    ut.addSource(file1)
                    ut.addSource(file2)
                    ut.destinationStream = outputStream
                    ut.mergeDocuments(MemoryUsageSetting.setupTempFileOnly())
                } catch (ex: Exception) {
                    mergedFile.delete()
                    Log.e("mergePdf", ex.message.toString())
                    return null
                }
            }
        }
        return mergedFile
    }


    override fun loadPdf() {
        // "page" is required and the cast fails without it; "page2" is optional and its presence
        // selects the two-page layout.
        val page = requireArguments().getSerializable("page") as Page
        val page2 = requireArguments().getSerializable("page2") as Page?
        val online = requireArguments().getBoolean("online", false)

        // Skips all work while the host activity is finishing or destroyed, since later steps call
        // requireActivity and touch views.
        if (requireActivity().isFinishing || requireActivity().isDestroyed)
            return

        progress.visibility = View.VISIBLE
        pdfView.maxZoom = 10f

        // Online pages resolve to a temporary path keyed by the page's pdf value; offline pages
        // also use the page's ed value.
        val pdfFile1 = if (online)
            PdfFileExecute.getPdfPathTemporary(requireContext(), page.pdf)
        else
            PdfFileExecute.getPdfPath(
                context,
                page.pdf,
                page.ed
            )
        val file1 = File(pdfFile1)

        var file1Exists = file1.exists()
        if (file1Exists) {
            Log.d("pdfViewLandscape", "File1 Exists ${file1.absolutePath}")
        }


        var file2 : File? = null

        // Starts as true so that a single-page spread passes the existence check below.
        var file2Exists = true
        if (page2 != null && page2.pdf != null) {
            val pdfFile2 = if (online)
                PdfFileExecute.getPdfPathTemporary(requireContext(), page2.pdf)
            else
                PdfFileExecute.getPdfPath(context, page2.pdf, page2.ed)

            file2 = File(pdfFile2)

            file2Exists = file2.exists()

            if (file2Exists) {
                Log.d("pdfViewLandscape", "File2 Exists ${file2.absolutePath}")
            }
        }

        // Once a render has started, further calls only hide the spinner.
        if(loaded) {
            progress.visibility = View.GONE
            return
        }

        // If either file is missing, this polls: a one-shot timer waits 1000 ms, cancels itself,
        // and then, if the fragment is still attached, clears loaded and calls loadPdf again on
        // the UI thread.
        if (!file1Exists || !file2Exists) {
            if (isAdded) {
                Log.d("pdfViewLandscape", "Trying again")
                val timer = Timer("timerLoadPdf", false)
                timerTask = timer.schedule(1000) {
                    timer.cancel()
                    if (isAdded)
                        requireActivity().runOnUiThread {
                            loaded = false
                            loadPdf()
                        }
                }
            }
            return
        }

        // Set before merging and rendering so that a call arriving during this work returns at the
        // check above.
        loaded = true

        // If extractFileName gives "a.pdf" and "b.pdf", the merged cache name is "a_b.pdf", so
        // each distinct pair gets its own cached merge.
        val filename = if (file2 == null) {
            PdfFileExecute.extractFileName(file1.absolutePath)
        } else {
            PdfFileExecute.extractFileName(file1.absolutePath).replace(".pdf", "") + "_" + PdfFileExecute.extractFileName(file2.absolutePath)
        }

        val file = if (file2 == null) file1 else mergePdf(file1, file2, filename)

        // A failed merge is retried on the same one-second schedule as missing files.
        if (file == null) {
            if (isAdded) {
                Log.d("pdfViewLandscape", "Trying again")
                val timer = Timer("timerLoadPdf", false)
                timerTask = timer.schedule(1000) {
                    timer.cancel()
                    if (isAdded)
                        requireActivity().runOnUiThread {
                            loaded = false
                            loadPdf()
                        }
                }
            }
            return
        }

            // A single file shows page 0 only; a merged file shows pages 0 and 1, laid out
            // horizontally.
            pdfView.fromStream(FileInputStream(file))
                .pageFitPolicy(FitPolicy.BOTH)
                .let { if (file2 == null) it.pages(0) else it.pages(0,1) }
                .swipeHorizontal(true)
                .onTap { event ->
                    var isTapped: Any? = withinLink(event.x, event.y)?.let { openLink(page.links[it].href) } ?: withinVideo(event.x, event.y)?.let { openVideo(page, page.videos[it]) }
                    // The left page is checked first, links before videos; a non-null result means
                    // the tap was handled. takeIf turns a false result for the right page into
                    // null, so only unhandled taps reach callback.onTap, and returning true
                    // consumes the event.
                    if (isTapped == null && page2 != null) isTapped = processClickDoublePageRight(page2, pdfView, event).takeIf { it }
                    if (isTapped == null) callback?.onTap()
                    true
                }
                .onDraw { canvas, pageWidth, pageHeight, _ ->
                    this.pageHeight = pageHeight
                    this.pageWidth = pageWidth
                    // When the view is taller than the drawn page, the page sizes are divided by
                    // the zoom, and diffHeight holds the vertical gap: for example, a view height
                    // of 1000 and a page height of 800 give 200.
                    if (pdfView.height > pageHeight) {
                        factorX = (pageWidth / pdfView.zoom) / page.width
                        factorY = (pageHeight / pdfView.zoom) / page.height
                        diffHeight = pdfView.height - pageHeight
                    }
                    else {
                        // For example, a drawn width of 900 px on a page model 600 units wide
                        // gives factorX = 1.5.
                        factorX = pageWidth / page.width
                        factorY = pageHeight / page.height
                        diffHeight = 0f
                    }
                    setLinks(canvas, page.links, factorX, factorY)
                    setVideos(canvas, page.videos, factorX, factorY)
                    if (page2 != null) {
                        // The right page's videos are passed pageWidth as an extra argument so
                        // that they are drawn on the second page rather than over the first.
                        setVideos(canvas, page2.videos, factorX, factorY, pageWidth)
                    }
                }
                .onLoad {
                    // Night mode and annotation rendering are applied only after the document has
                    // loaded.
                    pdfView.setNightMode(nightMode)
                    pdfView.enableAnnotationRendering(true)
                    progress.visibility = View.GONE
                    Log.d("pdfViewLandscape", "Onload")
                }
                .onError { error ->
                    Log.e("pdfViewLandscape", "OnError ${error.localizedMessage}")
                    // Render errors trigger the same delayed reload as missing files.
                    if (isAdded) {
                        val timer = Timer("timerLoadPdf", false)
                        timerTask = timer.schedule(1000) {
                            timer.cancel()
                            if (isAdded)
                                requireActivity().runOnUiThread {
                                    loaded = false
                                    loadPdf()
                                }
                        }
                    }
                }
                .load()
    }


    /**
     * Tests the tap against the right page's links, then its videos, then its galleries, and stops
     * at the first hit. Bounds are in page model units. A link hit opens the link and a video hit
     * opens the video; a gallery hit is only reported.
     */
    private fun processClickDoublePageRight(model: Page, imgView: PDFView, event: MotionEvent): Boolean {
        var isTapped = false
        model.links?.let { links ->
            for (idx in links.indices) {
                val it = links[idx]
                val bound = RectF(it.x.toFloat(), it.y.toFloat(),
                    it.x.toFloat()+it.width, it.y.toFloat()+it.height)


                isTapped = clickInDoublePageRight(imgView, event.x, event.y, bound, model)
                if (isTapped) {
                    openLink(links[idx].href)
                    break
                }
            }
        }

        if (!isTapped)
            model.videos?.let { videos ->
                for (idx in videos.indices) {
                    val vm = videos[idx]
                    val bound = RectF(vm.x.toFloat(),
                        vm.y.toFloat(),
                        vm.x.toFloat()+vm.width,
                        vm.y.toFloat()+vm.height
                    )

                    isTapped = clickInDoublePageRight(imgView, event.x, event.y, bound, model)

                    if (isTapped) {
                        if (videos[idx].href.split("=").isNotEmpty())
                            openVideo(model, model.videos[idx])
                        break
                    }
                }
            }

        if (!isTapped)
            model.galleries?.let { galleries ->
                for (it in galleries) {
                    val bound = RectF(it.x.toFloat(),
                        it.y.toFloat(),
                        it.x.toFloat()+it.width,
                        it.y.toFloat()+it.height
                    )

                    isTapped = clickInDoublePageRight(imgView, event.x, event.y, bound, model)

                    if (isTapped)
                        break
                }
            }

        return isTapped
    }


    // Maps a tap to the right-hand page's coordinates and tests it against the given bounds.
    private fun clickInDoublePageRight(view: PDFView, x: Float, y: Float, rect: RectF, model: Page): Boolean {
        // xOffset is the tap's fraction across the right page. When the two pages are wider than
        // the view, the content x is x plus the scroll offset, minus one page width: for example,
        // with pageWidth 800, x 300 and currentXOffset -700, 1000 / 800 - 1 = 0.25. When the pages
        // fit, the right page spans from the view's middle to view.width - currentXOffset, and a
        // tap outside that range gives 0.
        val xOffset: Float = if (pageWidth * 2 > view.width) {
            if ((x + Math.abs(view.currentXOffset)) >= pageWidth * 2 / 2) {
                (x + Math.abs(view.currentXOffset)) / (pageWidth * 2 / 2) - 1
            } else {
                0f
            }
        } else {
            if (x >= view.width / 2 && x < (view.width - view.currentXOffset)) {
                (x - view.width / 2) / ((view.width - view.currentXOffset) - view.width / 2)
            }
            else {
                0f
            }
        }
        // Uses the tap's share of the view height when the whole page fits vertically; otherwise
        // it adds the scroll offset and divides by the drawn page height.
        val yOffset = if (view.height >= pageHeight) (y / view.height) else {
            (y + Math.abs(view.currentYOffset)) / pageHeight
        }

        // Multiplying by 100 and dividing by 100 cancel out, so the fractions are simply scaled to
        // model units: for example, 0.25 on a page 600 units wide is x = 150.
        return rect.contains(xOffset * 100 * model.width / 100,
            yOffset * 100 * model.height / 100)
    }
}
