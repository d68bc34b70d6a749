/*
 * Shows one magazine page either as a PDF in a PDFView or, when the page image path ends in
 * ".zip", as unpacked HTML in a WebView. An optional second page is read only for icons and
 * downloads. onCreateView starts filling the link and video icon caches, and onResume picks the
 * WebView, download or local PDF path. Each PDF draw scales the page's link and video boxes to the
 * rendered size, paints them and stores them in linksRect/videosRect, which onTap then hit-tests.
 * Missing files and load errors schedule reloads through timerTask/timer, which onPause cancels.
 */
package com.maven.mavenflip.view.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.barteksc.pdfviewer.PDFView
import com.maven.mavenflip.R
import com.maven.mavenflip.downloader.pdf.PdfFileExecute
import com.maven.mavenflip.model.Link
import com.maven.mavenflip.model.Page
import com.maven.mavenflip.model.Video
import com.maven.mavenflip.util.WebViewUtil
import com.maven.mavenflip.util.ZipUtil
import com.maven.mavenflip.view.activity.VideoActivity
import java.io.File
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * RENDERIZAR PDF DESDE LA RUTA
 */
open class PdfViewFragment : Fragment() {

    /**
     * Each view lookup is resolved once, on first access, through requireView(), so it must not be
     * touched before onCreateView has returned a view.
     */
    internal open val pdfView: PDFView by lazy { requireView().findViewById(R.id.readerPdfView) as PDFView }
    open val progress: ProgressBar by lazy { requireView().findViewById(R.id.pdfViewProgress) as ProgressBar }
    private val txtMessage: TextView by lazy { requireView().findViewById(R.id.pdfViewMessage) as TextView }

    // CALLBACK DE LISTENERS
    internal lateinit var callback: OnPdfReaderListener

    protected var loaded = false

    //Metodo para inicializar los valores
    fun setProperties(callback: OnPdfReaderListener, nightMode: Boolean) {
        // callback is lateinit and is read by the long-press, tap and anchor-link handlers, so
        // setProperties must run before the user can touch the PDF.
        this.callback = callback
        this.nightMode = nightMode
    }

    var nightMode = false
    /**
     * Keyed by the icon's last path segment, not its full path. The loaders fill these maps, and
     * loadImage reads them on every draw.
     */
    internal var iconsLink: MutableMap<String, Bitmap> = mutableMapOf()
    internal var iconsVideo: MutableMap<String, Bitmap> = mutableMapOf()
    private val webView: WebView by lazy { requireView().findViewById(R.id.webView) as WebView }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The optional second page shares the same icon maps, so an icon file used on both pages
        // is loaded only once.
        val page2: Page?
        val page: Page = requireArguments().getSerializable("page") as Page
        page2 = requireArguments().getSerializable("page2") as Page?
        GlobalScope.launch(Dispatchers.Main) {
            // Runs on Main after inflation, with each icon load moved to Dispatchers.Default and
            // awaited in turn. The final invalidate makes onDraw repaint with the bitmaps, and is
            // skipped if the view no longer exists.
            loadIconsLink(page); loadIconsVideo(page)
            if (page2 != null) {
                loadIconsLink(page2); loadIconsVideo(page2)
            }
            if (view != null) pdfView.invalidate()
        }
        return inflater.inflate(R.layout.fragment_pdf_view, container, false)
    }

    override fun onResume() {
        super.onResume()
        val page = requireArguments().getSerializable("page") as Page
        val path = page.image
        // Example: "p1.zip" goes to the WebView. Otherwise, downloadPdf returns true when online
        // and handles loading itself; offline it returns false and loadPdf runs directly.
        if (path.endsWith(".zip")) loadWebView() else if (!downloadPdf()) loadPdf()
    }

    fun loadWebView() {
        val page = requireArguments().getSerializable("page") as Page
        // The progress bar stays visible until an HTML file is actually found and loaded.
        val cw = WebViewUtil.getChromeWebView(webView)
        cw.visibility = View.VISIBLE
        progress.visibility = View.VISIBLE
        val online = requireArguments().getBoolean("online", false)
        if (online) {
            // Online, the zip is unpacked off the main thread, and then the cached HTML path is
            // built and checked back on the UI thread. No retry is scheduled here if the file is
            // absent.
            GlobalScope.async {
                ZipUtil().unzipCache(requireContext(), page.image)
                requireActivity().runOnUiThread {
                    val path = ZipUtil().getPathHtmlCache(requireContext(), page.image)
                    val f = File(path)
                    if (f.exists()) {
                        cw.loadUrl("file://$path")
                        progress.visibility = View.GONE
                    }
                }
            }
        } else {
            // Offline, the HTML path depends on the page image and its ed. If the file is absent,
            // one reload is scheduled for 2000 ms later, after cancelling any pending task. This
            // Timer is not stored in timer, so onPause can stop it only through
            // timerTask.cancel().
            val path = ZipUtil().getPathHtml(requireContext(), page.image, page.ed)
            val f = File(path)
            if (f.exists()) {
                cw.loadUrl("file://$path")
                progress.visibility = View.GONE
            } else {
                timerTask?.cancel()
                timerTask = object : TimerTask() {
                    override fun run() {
                        activity?.runOnUiThread(PdfViewFragmentWebViewReload(this@PdfViewFragment))
                    }
                }
                Timer().schedule(timerTask, 2000)
            }
        }
        // The PDF view is hidden in both branches, so only the WebView is shown for zip pages.
        pdfView.visibility = View.GONE
    }

    var timerTask: TimerTask? = null
    private var timer: Timer? = null
    override fun onPause() {
        super.onPause()
        Log.d("pdfViewFragment", "ONPAUSE")
        // Cancelling here stops pending reload tasks from firing after the fragment has left the
        // screen.
        timerTask?.cancel()
        timer?.cancel()
    }

    //CARGAR LOS GRAFICOS DE LOS VIDEOS
    private suspend fun loadIconsVideo(pag: Page) {
        // Icons that are null or empty are skipped, and so are file names already cached. A video
        // and a link with the same file name are still cached separately, in their own maps.
        pag.videos.forEach {
            if (!it.icon.isNullOrEmpty())
                extractFileName(it.icon!!).let { fileName ->
                    if (iconsVideo[fileName] == null) {
                        withContext(Dispatchers.Default, PdfViewFragmentVideoIconLoader(it, this@PdfViewFragment, fileName))
                    }
                }
        }
    }

    //CARGAR LOS GRAFICOS DE LOS LINKS
    private suspend fun loadIconsLink(pag: Page) {
        pag.links.forEach {
            if (!it.icon.isNullOrEmpty()) extractFileName(it.icon!!).let { fileName ->
                if (iconsLink[fileName] == null) {
                    withContext(Dispatchers.Default, PdfViewFragmentLinkIconLoader(it, this@PdfViewFragment, fileName))
                }
            }
        }
    }

    //Obtener el nombre de un archivo a partir de la ruta completa
    private fun extractFileName(fullPath: String): String {
        // Example: "img/ed5/play.png" gives "play.png". A path without "/" is returned whole, and
        // a trailing "/" gives an empty string.
        val p = fullPath.split("/")
        return p[p.size - 1]
    }

    /**
     * EN CASO DE SER ONLINE SE DESCARGA EL PDF
     */
    private fun downloadPdf(): Boolean {
        // Returns true whenever the page is online, even when neither page has a PDF, so onResume
        // then skips loadPdf.
        if (requireArguments().getBoolean("online", false)) {
            val page = requireArguments().getSerializable("page") as Page
            val page2 = requireArguments().getSerializable("page2") as Page?
            if (!page.pdf.isNullOrEmpty()) downloadPdf(page)
            // Each file that already exists calls loadPdf, which always renders the "page"
            // argument. With two cached pages, loadPdf therefore runs twice.
            if (page2 != null) if (!page2.pdf.isNullOrEmpty()) downloadPdf(page2)
            return true
        } else return false
    }

    /**
     * DESCARGAR EL PDF
     */
    private fun downloadPdf(page: Page) {
        // Online PDFs use a temporary path. If it exists, the page loads at once; otherwise the
        // progress bar is shown and PdfFileExecute downloads in the background with a
        // PdfViewFragmentPdfDownloadDelegate.
        val filepath = PdfFileExecute.getPdfPathTemporary(requireContext(), page.pdf)
        val file = File(filepath)
        if (file.exists()) {
            Log.d("pdfView", "File Exists $filepath")
            loadPdf()
        } else {
            txtMessage.visibility = View.GONE
            progress.visibility = View.VISIBLE
            progress.bringToFront()
            Log.d("pdfView", "File NON Exists $filepath")
            GlobalScope.async {
                PdfFileExecute().downloadPdf(requireContext(), page.pdf, PdfViewFragmentPdfDownloadDelegate(this@PdfViewFragment, page), page.ed, true).run()
            }
        }
    }

    //DIFERENCIA DE ALTURA ENTRE PDF Y VIEW
    var diffHeight: Float? = null

    //Cargar Archivo PDF
    open fun loadPdf() {
        // Returns early when the fragment is not attached, because the requireArguments and
        // requireContext calls below need a host.
        if (!isAdded) return
        //Obtener información de la página
        val page = requireArguments().getSerializable("page") as Page
        val online = requireArguments().getBoolean("online", false)
        // With no PDF name, the message view replaces the progress bar and nothing is loaded.
        if (page.pdf.isNullOrEmpty()) {
            txtMessage.visibility = View.VISIBLE
            txtMessage.bringToFront()
            progress.visibility = View.GONE
            Log.e("Debug", "PdfViewFragment::PDF NULL")
            return
        }
        // Online pages read the temporary download path; offline pages read the stored path for
        // the edition ed.
        val filepath = if (online) PdfFileExecute.getPdfPathTemporary(requireContext(), page.pdf)
        else PdfFileExecute.getPdfPath(context, page.pdf, page.ed)
        txtMessage.visibility = View.GONE
        progress.visibility = View.VISIBLE
        progress.bringToFront()
        try {
            val file = File(filepath)
            if (file.exists()) {
                pdfView.maxZoom = 10F
                // The draw callback only computes overlays when the page has at least one link or
                // video.
                pdfView.fromFile(file).onDraw { canvas, pageWidth, pageHeight, displayedPage ->
                    if (page.links.size > 0 || page.videos.size > 0) {
                        var factorX: Float = 0F
                        var factorY: Float = 0F
                        val diff: Float
                        //EN CASO DE QUE EXISTA ESPACIO EN BLANCO, CALCULAR LA DIFERENCIA
                        //EN ALTURA
                        if (pdfView.height > pageHeight) {
                            // When the view is taller than the rendered page, the factors are
                            // divided by the current zoom, and the unused height is stored.
                            // Example: pageWidth 1080, zoom 1, page.width 540 gives factorX 2; a
                            // view 1920 tall with pageHeight 1500 stores diffHeight 420.
                            factorX = pageWidth / pdfView.zoom / page.width
                            factorY = pageHeight / pdfView.zoom / page.height
                            diff = pdfView.height - pageHeight
                            diffHeight = diff
                        }//EN CASO DE QUE EL ARCHIVO OCUPE TODA LA ALTURA DE LA VISTA
                        else {
                            // When the page fills the view height, zoom is not divided out and
                            // diffHeight is reset to 0.
                            factorX = pageWidth / page.width
                            factorY = pageHeight / page.height
                            diffHeight = 0F
                        }
                        // Both rectangle lists are rebuilt on every draw, so hit-testing always
                        // uses the geometry of the last frame.
                        this@PdfViewFragment.setLinks(canvas, page.links, factorX, factorY)
                        this@PdfViewFragment.setVideos(canvas, page.videos, factorX, factorY)
                    }
                }.onLongPress {
                    callback.onLongTap()
                }.onTap {
                    // Links are tested before videos, so a tap inside both opens the link. Only a
                    // tap outside every box reaches callback.onTap(), and returning true marks the
                    // tap as handled.
                    val idLink = withinLink(it.x, it.y)
                    if (idLink == null) {
                        val idVideo = withinVideo(it.x, it.y)
                        if (idVideo != null) {
                            openVideo(page, page.videos[idVideo])
                        } else callback.onTap()
                    } else openLink(page.links[idLink].href)
                    true
                }.onError {
                    // On a load error, any pending task and timer are cancelled and a new named,
                    // non-daemon timer retries once after 1000 ms. This keeps at most one retry
                    // pending.
                    timerTask?.cancel()
                    timerTask = PdfViewFragmentLoadErrorRetryTask(this@PdfViewFragment)
                    timer?.cancel()
                    timer = Timer("timerLoadPdf", false)
                    timer?.schedule(timerTask, 1000)
                    Log.e("Debug", "PdfViewFragment::onError::" + it.message)
                }.onLoad {
                    // Night mode is applied after loading, using the value passed to
                    // setProperties.
                    progress.visibility = View.GONE
                    txtMessage.visibility = View.GONE
                    pdfView.setNightMode(nightMode)
                    pdfView.enableAnnotationRendering(true)
                    Log.d("Debug", "PdfViewFragment::onLoad::$filepath")
                }.load()
            } else {
                // If the file is not on disk yet, a reload is posted to the UI thread through
                // PdfViewFragmentMissingFileReload after 1000 ms. It replaces any earlier pending
                // task and timer.
                Log.d("Debug", "PdfViewFragment::loadPdf::FileNotFoundException:: pathfile=$filepath")
                timerTask?.cancel()
                timerTask = object : TimerTask() {
                    override fun run() {
                        activity?.runOnUiThread(PdfViewFragmentMissingFileReload(this@PdfViewFragment))
                    }
                }
                timer?.cancel()
                timer = Timer("timerLoadPdf", false)
                timer?.schedule(timerTask, 1000)
            }
        } catch (e: Exception) {
            // Any exception while setting up the PDF view leaves the message visible and the
            // progress bar hidden.
            Log.e("Debug", "PdfViewFragment::loadPdf::error::" + e.message + " pathfile=$filepath")
            txtMessage.visibility = View.VISIBLE
            txtMessage.bringToFront()
            progress.visibility = View.GONE
        }
    }

    /**
     * Both lists stay null until the first overlay draw, and the hit-tests return null until then.
     * Their indices follow the order of page.links and page.videos, which onTap uses to pick the
     * item.
     */
    var linksRect: ArrayList<RectF>? = null
    var videosRect: ArrayList<RectF>? = null
    /**
     * A new paint is built for each link. The fill style is used only when the fill color resource
     * resolves to a positive int; otherwise only the link border is stroked.
     */
    protected fun setLinks(canvas: Canvas, links: List<Link>, factorX: Float, factorY: Float) {
        linksRect = arrayListOf() //Inicializar la variable de posiciones
        links.forEach {
            //Graficador
            var paint = Paint()
            paint.isAntiAlias = true
            paint.strokeWidth = 2f
            paint.style = Paint.Style.STROKE
            //Graficar Border
            if (ContextCompat.getColor(requireContext(), R.color.fill_border_color) > 0) {
                paint.style = Paint.Style.FILL_AND_STROKE
                paint.color = ContextCompat.getColor(requireContext(), R.color.fill_border_color)
            } else {
                paint.style = Paint.Style.STROKE
                paint.color = ContextCompat.getColor(requireContext(), R.color.link_border_color)
            }
            //Crear las coordenadas
            val x: Float = (it.x * factorX)
            val y: Float = (it.y * factorY)
            val x2: Float = x + (it.width * factorX)
            val y2: Float = y + (it.height * factorY)
            // Page coordinates are scaled into drawn pixels. Example: x=100 and width=50 with
            // factorX 2 give left 200 and right 300.
            val rectangle = RectF(x, y, x2, y2)
            //Dibujar rectangulo
            canvas.drawRect(rectangle, paint)
            //Cargar Icono
            if (!it.icon.isNullOrEmpty()) {
                loadImage(iconsLink, canvas, it.icon!!, x.toInt(), y.toInt(), x2.toInt(), y2.toInt())
            }
            //Almacenar las coordenadas del rectangulo en un array para despues detectar cuando exista un tap dentro del mismo
            linksRect!!.add(rectangle)
        }
    }

    /**
     * Works like setLinks, but draws no rectangle, only the icon. A nextZoom value, when given, is
     * added to x as an offset and is not used as a multiplier.
     */
    open fun setVideos(canvas: Canvas, videos: List<Video>, factorX: Float, factorY: Float, nextZoom: Float? = null) {
        var paint = Paint()
        paint.isAntiAlias = true
        paint.strokeWidth = 2f
        paint.style = Paint.Style.STROKE
        //Inicializar la variable de posiciones
        videosRect = arrayListOf()
        videos.forEach {
            //Crear las coordenadas
            val x: Float = (it.x * factorX).let { pos ->
                if (nextZoom != null) pos + nextZoom
                else pos
            }
            val y: Float = (it.y * factorY)
            val x2: Float = x + (it.width * factorX)
            val y2: Float = y + (it.height * factorY)
            val rectangle = RectF(x, y, x2, y2)
            //Cargar Icono
            if (!it.icon.isNullOrEmpty()) {
                loadImage(iconsVideo, canvas, it.icon!!, x.toInt(), y.toInt(), x2.toInt(), y2.toInt())
            }
            //Almacenar las coordenadas del rectangulo en un array para despues detectar cuando exista un tap dentro del mismo
            videosRect!!.add(rectangle)
        }
    }


    /**
     * CARGA ICONO PASA GRAFICAR
     */
    private fun loadImage(icons: Map<String, Bitmap>, canvas: Canvas, icon: String, x: Int, y: Int, x2: Int, y2: Int) {
        // A bitmap that has not loaded yet draws nothing. The next invalidate after loading
        // repaints it, stretched into the box.
        val bitmap: Bitmap? = icons[extractFileName(icon)]
        if (bitmap != null) {
            canvas.drawBitmap(
                bitmap, null,
                Rect(x, y, x2, y2),
                null
            )
        }
    }

    // Indice del rectangulo que contiene el punto tocado, o null
    open fun withinList(list: ArrayList<RectF>, x: Float, y: Float): Int? {
        // Turns the tap into the page's drawing coordinates by subtracting the current scroll
        // offsets. Example: a tap at x=300 with currentXOffset=-100 gives 400. Edges count as
        // inside, and the first match in list order wins.
        val pointX = x - pdfView.currentXOffset
        val pointY = y - pdfView.currentYOffset
        for (i in list.indices) {
            val link = list[i]
            if (pointX >= link.left && pointX <= link.right && pointY >= link.top && pointY <= link.bottom) return i
        }
        return null
    }

    open fun withinVideo(x: Float, y: Float): Int? {
        // Returns null before any draw has built the list.
        if (videosRect != null) return this.withinList(videosRect!!, x, y)
        else return null
    }

    open fun withinLink(x: Float, y: Float): Int? {
        if (linksRect != null) return this.withinList(linksRect!!, x, y)
        else return null
    }

    open fun openVideo(page: Page, video: Video) {
        // The video's database id, cd, ed, video_id, online flag and href are passed under fixed
        // keys for VideoActivity.
        val bundle = Bundle()
        val intent = Intent(context, VideoActivity::class.java)
        val id = video.video_id
        bundle.putInt("id_video", video.dbId)
        bundle.putString("cd", page.cd)
        bundle.putString("ed", page.ed)
        bundle.putString("video_id", id)
        bundle.putInt("online", video.online)
        bundle.putString("href", video.href)
        intent.putExtras(bundle)
        requireContext().startActivity(intent)
    }

    open fun openLink(href: String) {
        // Example: "anch12" navigates to page 12, while 0 or a negative number is ignored. A
        // suffix that is not a number makes toInt() throw. Any other href is opened with
        // ACTION_VIEW.
        if (href.startsWith("anch")) {
            val anchor = href.removePrefix("anch").toInt()
            if (anchor > 0) {
                callback.navigate(anchor)
            }
        } else {
            val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(href))
            context?.startActivity(myIntent)
        }
    }

    /**
     * Implemented by the host: onTap for taps outside every box, onLongTap for long presses, and
     * navigate for anchor links.
     */
    interface OnPdfReaderListener {
        fun onTap()
        fun onLongTap()
        fun navigate(pageId: Int)
    }

}
