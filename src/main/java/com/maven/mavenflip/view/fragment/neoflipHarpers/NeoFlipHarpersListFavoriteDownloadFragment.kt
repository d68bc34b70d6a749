/*
 * Shows the user's downloaded and favorited editions as two two-column grids, with three filter
 * buttons that choose which section is visible and a label giving the total size of the app's
 * downloads folder. The views are bound in onCreateView; onViewCreated then subscribes to
 * EventBus, wires the buttons, builds both adapters, computes the theme colours and paints the
 * buttons. When an adapter row starts a download, setDownloadStatus stores that row's progress
 * indicator, icon and layout in the progressTemp, imgTemp and layoutTemp fields, so only one row
 * is tracked at a time. EventDownloadUpdated events drive that indicator while its tag matches the
 * event's edition, and at 100 percent the download grid is rebuilt.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.downloader.pdf.PdfController
import com.maven.mavenflip.events.EventDownloadUpdated
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.view.activity.neoflip.NeoFlipMainActivity
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersEditionActivity
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersListEditionAdapter
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NeoFlipHarpersListFavoriteDownloadFragment : Fragment() {

    private var btnAll: Button? = null
    private var btnFavorites: Button? = null
    private var btnDownloads: Button? = null
    internal var recyclerFavorite: RecyclerView? = null
    internal var recyclerDownload: RecyclerView? = null
    private var txtFavoriteNotFound: TextView? = null
    private var txtDownloadNotFound: TextView? = null
    private var layoutFavorite: ViewGroup? = null
    private var layoutDownload: ViewGroup? = null
    private var txtTotalMB: TextView? = null
    /**
     * Current filter; it starts as All, which matches the layout showing both sections until a
     * button is pressed.
     */
    private var flag = FavoriteDownloadSearchFlag.All
    /**
     * The five colours stay 0 (fully transparent) until setDarkMode fills them, so statusButtons
     * must run after setDarkMode.
     */
    private var colorBackSelected = 0
    private var colorTextSelected = 0
    private var colorBack = 0
    private var colorText = 0
    private var colorStroke = 0

    /**
     * Views of the single row whose download is being followed. Each setDownloadStatus call
     * replaces them, and the adapters' release callback clears them when that row's indicator is
     * released. The indicator's tag holds the edition's ed string.
     */
    private var progressTemp: CircularProgressIndicator? = null
    private var imgTemp: ImageView? = null
    private var layoutTemp: ViewGroup? = null

    /**
     * The host's search and toolbar calls run only when the host is NeoFlipMainActivity; in any
     * other activity nothing happens here.
     */
    override fun onResume() {
        super.onResume()
        if (requireActivity() is NeoFlipMainActivity) {
            val activity = requireActivity() as NeoFlipMainActivity
            activity.hideShowSearch(true)
            activity.setBottomLineToolbar(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_neo_flip_harpers_list_favorite_download,
            container,
            false
        )
        loadObjects(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // EventBus throws if the same subscriber registers twice, and this can run again on the
        // same instance when its view is recreated, while unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Order matters: listeners first, then both lists, then the colours, and statusButtons
        // last because it paints with those colours.
        setup()
        loadDownloads()
        loadFavorites()
        setDarkMode()
        statusButtons()
    }

    /**
     * Unregisters from EventBus and drops the bound views, so no event reaches a destroyed
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        btnAll = null
        btnFavorites = null
        btnDownloads = null
        recyclerFavorite = null
        recyclerDownload = null
        txtFavoriteNotFound = null
        txtDownloadNotFound = null
        layoutFavorite = null
        layoutDownload = null
        txtTotalMB = null
    }

    /**
     * Sticky, so the last posted event is delivered as soon as the fragment registers. MAIN
     * delivery lets the handler touch views directly. For example, percent 40 with ed "A" sets the
     * tracked indicator to 40 only if its tag is "A"; events for other editions are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDownloadUpdated?) {
        event?.also {
            // On completion the tracked row switches to the remove icon and hides its progress
            // layout. The download grid is rebuilt, and the favorites adapter gets the fresh
            // download list so its rows see the new file.
            if (it.percent == 100) {
                if (progressTemp != null && progressTemp?.tag as String == it.ed) {
                    imgTemp?.visibility = View.VISIBLE
                    imgTemp?.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_neoflip_harpers_remove_edition
                        )
                    )
                    layoutTemp?.visibility = View.GONE
                    loadDownloads()

                    recyclerFavorite?.also { r ->
                        r.adapter?.let { a ->
                            (a as NeoFlipHarpersListEditionAdapter).lstDownload = (
                                (requireActivity().application as MavenFlipApp).datasourceReadonly.allIssueDownloads
                            )
                        }
                    }
                }
            } else {
                progressTemp?.let {
                    if (it.tag != null) {
                        if (it.tag as String == event.ed)
                            progressTemp!!.progress = event.percent
                    }

                }
            }
        }
    }

    /**
     * Dark mode gives a white selected button with #303030 text, and dark grey unselected buttons
     * with white text; light mode inverts this. The stroke equals the unselected background, so
     * the border of unselected buttons blends in.
     */
    fun setDarkMode() {
        if (DarkModeUtil.isDarkMode(requireContext())) {
            colorBackSelected = ContextCompat.getColor(requireContext(), android.R.color.white)
            colorTextSelected = Color.parseColor("#303030")
            colorBack = Color.parseColor("#323232")
            colorText = ContextCompat.getColor(requireContext(), android.R.color.white)
            colorStroke = colorBack
        } else {
            colorBackSelected = Color.parseColor("#303030")
            colorTextSelected = ContextCompat.getColor(requireContext(), android.R.color.white)
            colorBack = ContextCompat.getColor(requireContext(), android.R.color.white)
            colorText = Color.parseColor("#303030")
            colorStroke = colorText
        }

        // Passes the root view and the ids frameText and frameImage to DarkModeUtil.setDarkMode.
        view?.let {
            DarkModeUtil.setDarkMode(
                requireContext(),
                it as ViewGroup,
                listOf<Int>(
                    R.id.frameText,
                    R.id.frameImage
                )
            )
        }
    }

    /**
     * Formats the byte total in powers of 1024 and returns "0 B" when external storage gives no
     * directory.
     */
    private fun calculateTotalMB(): String {
        val dir = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        val s = if (dir != null) dirSize(dir) else 0L

        if (s < 1024) {
            return "$s B"
        }
        // The highest set bit divided by 10 picks the unit. For 1536 bytes the top bit is 10, so
        // exp is 1 and the result is "1.5 KB". For 5242880 bytes the top bit is 22, so exp is 2,
        // giving "5.0 MB". Index 0 of the unit string is never reached because sizes under 1024
        // return earlier. String.format uses the default locale, so the decimal separator may be a
        // comma.
        val exp = (63 - java.lang.Long.numberOfLeadingZeros(s)) / 10
        return String.format("%.1f %sB", s.toDouble() / (1L shl 10 * exp), " KMGTPE"[exp])
    }

    /**
     * Sums the length of every file below dir, recursing into subdirectories; a directory that
     * does not exist counts as 0.
     */
    private fun dirSize(dir: File): Long {
        var result: Long = 0
        Log.d("Debug", "Dir->" + dir.absolutePath)
        if (dir.exists()) {
            val fileList = dir.listFiles()
            for (i in fileList!!.indices) {

                //Recursive call if it's a directory
                result += if (fileList[i].isDirectory) {
                    dirSize(fileList[i])
                } else {

                    //Sum the file size in bytes
                    fileList[i].length()
                }
            }
        }
        return result // return the total size
    }

    /**
     * Each button sets the flag, repaints all three buttons and toggles the sections: Download
     * shows only downloads, Favorite only favorites, and All shows both.
     */
    private fun setup() {
        btnDownloads?.setOnClickListener {
            flag = FavoriteDownloadSearchFlag.Download
            statusButtons()
            layoutFavorite?.visibility = View.GONE
            layoutDownload?.visibility = View.VISIBLE
        }
        btnFavorites?.setOnClickListener {
            flag = FavoriteDownloadSearchFlag.Favorite
            statusButtons()
            layoutFavorite?.visibility = View.VISIBLE
            layoutDownload?.visibility = View.GONE
        }
        btnAll?.setOnClickListener {
            flag = FavoriteDownloadSearchFlag.All
            statusButtons()
            layoutFavorite?.visibility = View.VISIBLE
            layoutDownload?.visibility = View.VISIBLE
        }
    }

    /**
     * For each flag exactly one button gets the selected colours and the other two get the normal
     * ones.
     */
    fun statusButtons() {
        when (flag) {
            FavoriteDownloadSearchFlag.Download -> {
                btnDownloads?.also { setButton(it, colorBackSelected, colorTextSelected) }
                btnFavorites?.also { setButton(it, colorBack, colorText) }
                btnAll?.also { setButton(it, colorBack, colorText) }
            }
            FavoriteDownloadSearchFlag.Favorite -> {
                btnDownloads?.also { setButton(it, colorBack, colorText) }
                btnFavorites?.also { setButton(it, colorBackSelected, colorTextSelected) }
                btnAll?.also { setButton(it, colorBack, colorText) }
            }
            FavoriteDownloadSearchFlag.All -> {
                btnDownloads?.also { setButton(it, colorBack, colorText) }
                btnFavorites?.also { setButton(it, colorBack, colorText) }
                btnAll?.also { setButton(it, colorBackSelected, colorTextSelected) }
            }
        }
    }

    /**
     * The parameters shadow the colour fields of the same names, but the stroke still reads the
     * field colorStroke. The 8f radius and the stroke width of 1 are in pixels. A new drawable is
     * built on every call so that buttons never share state.
     */
    private fun setButton(btn: Button, colorBack: Int, colorText: Int) {
        val shape = GradientDrawable()
        shape.setColor(colorBack)
        shape.cornerRadius = 8f
        shape.setStroke(1, colorStroke)
        btn.background = shape
        btn.setTextColor(colorText)
    }

    /**
     * Rebuilds the download grid from the data source. The same download list is passed both as
     * the items and as the download list, and the favorites come from getFavorites(true) followed
     * by getFavorites(false), so every row can show its favourite state. The size label is
     * refreshed whether or not the list is empty.
     */
    internal fun loadDownloads() {
        val app = requireActivity().application as MavenFlipApp
        val ds = app.datasourceReadonly

        val f = ds.getFavorites(true)
        f.addAll(ds.getFavorites(false))

        val lstDownload = ds.allIssueDownloads

        // With no downloads the grid is hidden and the not-found text is shown instead.
        if (lstDownload.isNotEmpty()) {
            val a = NeoFlipHarpersListEditionAdapter(
                lstDownload,
                f,
                lstDownload,
                { issue: Issue -> gotoEdition(issue.cd, issue.ed, null) },
                NeoFlipHarpersListFavoriteDownloadFragmentDownloadsFavoriteToggle(app, this@NeoFlipHarpersListFavoriteDownloadFragment),
                NeoFlipHarpersListFavoriteDownloadFragmentDownloadsDeleteConfirm(app, this@NeoFlipHarpersListFavoriteDownloadFragment),
                { issue: Issue,
                  imgDownload: ImageView,
                  layoutDownload: ViewGroup,
                  progress: CircularProgressIndicator ->
                    setDownloadStatus(issue, imgDownload, layoutDownload, progress)
                },
                { issue: Issue,
                  imgDownload: ImageView,
                  layoutDownload: ViewGroup ->
                    cancelDownload(issue, imgDownload, layoutDownload)
                },
                { it: CircularProgressIndicator ->
                    if(it == progressTemp) {
                        // The adapter reports an indicator that is being released. Tracking is
                        // cleared only when it is the tracked one, so releasing any other row
                        // leaves the active download followed.
                        progressTemp = null
                        layoutTemp = null
                        imgTemp = null
                    }
                }
            )

            txtDownloadNotFound?.visibility = View.GONE
            recyclerDownload?.visibility = View.VISIBLE
            recyclerDownload?.adapter = a
            recyclerDownload?.layoutManager = GridLayoutManager(requireContext(), 2)

        } else {
            recyclerDownload?.visibility = View.GONE
            txtDownloadNotFound?.visibility = View.VISIBLE
        }
        txtTotalMB?.text = calculateTotalMB()
    }

    /**
     * Builds the favorites grid by turning each favorite into an Issue, with the favorite's saved
     * page stored in auto. Each favorite also costs one getIssueByEd lookup to fill its dbId.
     */
    internal fun loadFavorites() {
        val app = requireActivity().application as MavenFlipApp
        val ds = app.datasourceReadonly

        val f = ds.getFavorites(true)
        f.addAll(ds.getFavorites(false))

        if (f.isNotEmpty()) {

            val lst = ds.allIssueDownloads

            // A click on a favorite at page 7 opens the edition at page 7, while a favorite saved
            // at page 1 opens with a null page.
            val a = NeoFlipHarpersListEditionAdapter(
                f.mapTo(ArrayList(f.size)) {
                    Issue().apply {
                        cd = it.cd
                        dbId = ds.getIssueByEd(it.ed).dbId
                        capaedicao = it.imageUrl
                        titulo = it.title
                        data = it.date
                        ed = it.ed
                        auto = it.page
                    }
                },
                f,
                lst,
                { issue: Issue ->
                    gotoEdition(
                        issue.cd,
                        issue.ed,
                        if (issue.auto == 1) null else issue.auto
                    )
                },
                NeoFlipHarpersListFavoriteDownloadFragmentFavoritesUnfavoriteConfirm(app, this@NeoFlipHarpersListFavoriteDownloadFragment),
                NeoFlipHarpersListFavoriteDownloadFragmentFavoritesDownloadOrDelete(app, this@NeoFlipHarpersListFavoriteDownloadFragment),
                { issue: Issue,
                  imgDownload: ImageView,
                  layoutDownload: ViewGroup,
                  progress: CircularProgressIndicator ->
                    setDownloadStatus(issue, imgDownload, layoutDownload, progress)
                },
                { issue: Issue,
                  imgDownload: ImageView,
                  layoutDownload: ViewGroup ->
                    cancelDownload(issue, imgDownload, layoutDownload)

                },
                { it: CircularProgressIndicator ->
                    if(it == progressTemp) {
                        // Same release rule as in the download grid: only the tracked indicator
                        // clears the tracked views.
                        progressTemp = null
                        layoutTemp = null
                        imgTemp = null
                    }
                }
            )

            txtFavoriteNotFound?.visibility = View.GONE
            recyclerFavorite?.visibility = View.VISIBLE
            recyclerFavorite?.adapter = a
            recyclerFavorite?.layoutManager = GridLayoutManager(requireContext(), 2)

        } else {
            recyclerFavorite?.visibility = View.GONE
            txtFavoriteNotFound?.visibility = View.VISIBLE
        }
    }

    /**
     * Tells the PdfController to cancel by the issue's dbId, hides the row's progress layout and
     * shows the download icon again.
     */
    private fun cancelDownload(issue: Issue, imgDownload: ImageView, layoutDownload: ViewGroup) {
        val ds = (requireActivity().application as MavenFlipApp).downloaderController as PdfController
        ds.cancelDownloadIssue(issue.dbId)
        layoutDownload.visibility = View.GONE
        imgDownload.visibility = View.VISIBLE
        imgDownload.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_neoflip_harpers_download
            )
        )
    }

    /**
     * Makes this row the tracked one; any previously tracked row stops receiving progress updates.
     * The ed tag is the key that onEvent compares, and the progress restarts at 0 with the icon
     * swapped for the progress layout.
     */
    private fun setDownloadStatus(issue: Issue, imgDownload: ImageView, layoutDownload: ViewGroup, progress: CircularProgressIndicator?) {
        progressTemp = progress
        imgTemp = imgDownload
        layoutTemp = layoutDownload

        progressTemp?.tag = issue.ed
        progressTemp?.progress = 0
        imgTemp?.visibility = View.GONE
        layoutTemp?.visibility = View.VISIBLE
    }

    /**
     * A null pageId leaves the starting page to openEdition.
     */
    private fun gotoEdition(cd: String, ed: String, pageId: Int?) {
        NeoFlipHarpersEditionActivity.openEdition(requireContext(), cd, ed, pageId)
    }

    /**
     * Must run before setup, since the click listeners attach to the buttons bound here.
     */
    private fun loadObjects(view: View) {
        btnAll = view.findViewById(R.id.btnAll)
        btnFavorites = view.findViewById(R.id.btnFavorites)
        btnDownloads = view.findViewById(R.id.btnDownloads)
        recyclerFavorite = view.findViewById(R.id.recyclerFavorite)
        recyclerDownload = view.findViewById(R.id.recyclerDownload)
        txtFavoriteNotFound = view.findViewById(R.id.txtFavoriteNotFound)
        txtDownloadNotFound = view.findViewById(R.id.txtDownloadNotFound)
        layoutFavorite = view.findViewById(R.id.layoutFavorite)
        layoutDownload = view.findViewById(R.id.layoutDownload)
        txtTotalMB = view.findViewById(R.id.txtTotalMB)
    }

    /**
     * Which sections the filter buttons leave visible.
     */
    private enum class FavoriteDownloadSearchFlag {
        Download, Favorite, All
    }
}
