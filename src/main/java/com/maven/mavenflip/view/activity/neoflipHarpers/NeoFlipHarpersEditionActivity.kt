/*
 * Shows one magazine edition as a swipeable page pager, with a toolbar for favorites, sharing and
 * downloading, plus bottom-sheet dialogs for the index and for accessibility settings. Launch
 * extras "ed" and "cd" pick the edition. Its pages come from the local datasource when the issue
 * is fully downloaded, and from IssueViewModel requests otherwise. The pager shows one page per
 * item in portrait and two in landscape, so pager positions and page-list indexes are converted
 * back and forth throughout (see pageIndex and onConfigurationChanged). Download progress arrives
 * through EventBus events. A text-to-speech player reads page text page by page, using SpeechUtil,
 * timers and the shared readUntilEnd and speechUtil fields.
 */
package com.maven.mavenflip.view.activity.neoflipHarpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.downloader.pdf.PdfController
import com.maven.mavenflip.events.EventDownloadUpdated
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.util.CustomViewPager
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.util.SpeechUtil
import com.maven.mavenflip.util.TranslatorUtil
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersEditionBottomAdapter
import com.maven.mavenflip.view.adapter.neoflipND.NeoFlipNDEditionAdapter
import com.maven.mavenflip.viewmodel.IssueViewModel

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Each view reference is nullable and is looked up once in loadObjects, then cleared in onDestroy,
 * so every access goes through a safe call.
 */
class NeoFlipHarpersEditionActivity : AppCompatActivity() {

    /**
     * Main page pager; its adapter is a NeoFlipNDEditionAdapter whose isDoublePage flag decides
     * how positions map to pages.
     */
    private var viewPager: CustomViewPager? = null
    private var imgBannerTop: ImageView? = null
    private var imgBannerBottom: ImageView? = null
    private var imgBack: ImageView? = null
    private var txtTitle: TextView? = null
    private var bottomBar: BottomNavigationView? = null
    private var btnClose: ImageButton? = null
    private var bottomDialogIndexes: BottomSheetDialog? = null
    private var bottomDialogAccessibility: BottomSheetDialog? = null
    private var imgFavorite: ImageButton? = null
    private var imgShare: ImageButton? = null
    private var imgDownload: ImageButton? = null
    private var startForResult: ActivityResultLauncher<Intent>? = null
    /**
     * Last search term and scroll value returned by the search activity, handed back to it the
     * next time search is opened.
     */
    private var searchWord: String? = null
    private var searchY: Int? = null

    //PLAYER
    private var backColorPlayerSelected: Int = Color.parseColor("#535353")
    /**
     * The player's two toggle buttons swap these two colors for background and text; showPlayer
     * recomputes both for the current dark-mode state.
     */
    private var backColorPlayerNormal = Color.WHITE
    private var layoutPlayer: ViewGroup? = null
    private var imgStop: ImageView? = null
    private var progressPlayer: CircularProgressIndicator? = null
    private var btnReadThisPage: Button? = null
    private var btnReadUntilEndPage: Button? = null
    /**
     * Set by the two reading-mode buttons in showPlayer; internal rather than private, so it can
     * be read outside this class.
     */
    internal var readUntilEnd = false

    private var layoutDownload: ViewGroup? = null
    private var progressDownload: CircularProgressIndicator? = null
    private var imgDownloadStop: ImageView? = null
    private var layoutMain: ViewGroup? = null

    private var model: Issue? = null
    /**
     * True once any page data came from the network; it picks the page-text source in getPageText
     * and the skip delay in nextPagePlayer.
     */
    private var isOnline: Boolean = false
    /**
     * Pending empty-page skip task and the Timer that runs it; both are cancelled by hidePlayer
     * and onDestroy.
     */
    private var timerPlayer: TimerTask? = null
    private var timerLoadPdf: Timer? = null

    /**
     * Cleared when the banner response has no banner of that type; keeps later visibility toggles
     * from showing an empty banner slot.
     */
    private var hasBottomImage: Boolean = true
    private var hasTopImage: Boolean = true


    /**
     * Created anew by each startPlayer call and stopped and released in onDestroy.
     */
    internal var speechUtil: SpeechUtil? = null

    /**
     * The order matters: views are looked up before listeners are attached, and listeners exist
     * before loadData can fill the pager, because for a downloaded issue completeLoad runs
     * synchronously inside loadData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_neo_flip_harpers_edition)
        // Registered here and unregistered in onDestroy; the sticky subscription delivers the
        // latest download event right away.
        EventBus.getDefault().register(this)

        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setCustomView(R.layout.view_neoflip_harpers_edition_toolbar)
        supportActionBar?.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    this,
                    android.R.color.white
                )
            )
        )
        (supportActionBar?.customView?.parent as Toolbar).setContentInsetsAbsolute(0, 0)

        // loadBanners and loadData each start their own getPages request for the same edition;
        // either may finish first.
        loadObjects()
        setListeners()
        loadBanners()
        loadData()

        // nav_dummy holds the checked state, and the real items are made uncheckable, so tapping
        // index, search or accessibility never leaves that item highlighted.
        bottomBar?.let {
            it.menu.findItem(R.id.nav_dummy).isChecked = true
            it.menu.findItem(R.id.nav_accessibility).isCheckable = false
            it.menu.findItem(R.id.nav_edition_index).isCheckable = false
            it.menu.findItem(R.id.nav_edition_search).isCheckable = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-applied on every resume so colors follow a dark-mode change made elsewhere.
        setDarkMode()
    }

    /**
     * Unregisters from EventBus, stops speech and cancels both timers so no callback reaches this
     * activity after it is destroyed, then drops the view references.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        speechUtil?.stopService()
        speechUtil = null
        timerPlayer?.cancel()
        timerPlayer = null
        timerLoadPdf?.cancel()
        timerLoadPdf = null
        viewPager = null
        imgBannerBottom = null
        imgBannerTop = null
        imgBack = null
        txtTitle = null
        bottomBar = null
        btnClose = null
        bottomDialogIndexes = null
        imgFavorite = null
        imgShare = null
        imgDownload = null
        startForResult = null
        layoutPlayer = null
        imgStop = null
        progressPlayer = null
        btnReadThisPage = null
        btnReadUntilEndPage = null
        layoutDownload = null
        progressDownload = null
        imgDownloadStop = null
        layoutMain = null
    }

    private fun loadObjects() {
        viewPager = findViewById(R.id.viewPager)
        imgBannerTop = findViewById(R.id.imgBannerTop)
        imgBannerBottom = findViewById(R.id.imgBannerBottom)
        imgBack = findViewById(R.id.imgBack)
        txtTitle = findViewById(R.id.txtTitle)
        bottomBar = findViewById(R.id.bottomBar)
        btnClose = findViewById(R.id.btnClose)
        imgFavorite = findViewById(R.id.imgFavorite)
        imgShare = findViewById(R.id.imgShare)
        imgDownload = findViewById(R.id.imgDownload)
        layoutPlayer = findViewById(R.id.layoutPlayer)
        imgStop = findViewById(R.id.imgStop)
        progressPlayer = findViewById(R.id.progressPlayer)
        btnReadThisPage = findViewById(R.id.btnReadThisPage)
        btnReadUntilEndPage = findViewById(R.id.btnReadUntilEndPage)
        layoutDownload = findViewById(R.id.layoutDownload)
        progressDownload = findViewById(R.id.progress)
        imgDownloadStop = findViewById(R.id.imgDownloadStop)
        layoutMain = findViewById(R.id.layoutMain)
    }

    /**
     * Fetches the edition's banner list and loads the first "RODAPEAPP" banner into the bottom
     * image and the first "TOPOAPP" banner into the top image with Glide. Missing banners are
     * hidden, and their flags are cleared so later toggles keep them hidden.
     */
    private fun loadBanners() {
        val editionId: String? = intent.extras?.getString("ed")
        val csGrupo: String? = intent.extras?.getString("cd")
        if (null != editionId && null != csGrupo) {
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                .create(IssueViewModel::class.java).getPages(csGrupo, editionId).observe(this) {
                    if (it != null) {
                        val list = it.banners!!
                        val bottomBanner = list.firstOrNull { b -> b.type == "RODAPEAPP" }
                        if (bottomBanner != null) {
                            imgBannerBottom?.let { img ->
                                Glide.with(this).load(bottomBanner.src).into(img)
                            }
                        } else {
                            imgBannerBottom?.let { img ->
                                hasBottomImage = false
                                img.visibility = View.GONE
                            }
                        }
                        val topBanner = list.firstOrNull { b -> b.type == "TOPOAPP" }
                        if (topBanner != null) {
                            imgBannerTop?.let { img ->
                                Glide.with(this).load(topBanner.src).into(img)
                            }
                        } else {
                            hasTopImage = false
                            imgBannerTop?.visibility = View.GONE
                        }
                    } else {
                        // A null response means no banners at all, so both slots are hidden and
                        // both flags cleared.
                        hasBottomImage = false
                        imgBannerBottom?.visibility = View.GONE
                        hasTopImage = false
                        imgBannerTop?.visibility = View.GONE
                    }
                }
        }
    }

    /**
     * Resolves the model by one of three paths. A locally stored issue with downloadStatus 100
     * reads pages and indexes from the datasource and stays offline. A stored but incomplete issue
     * keeps its local record but takes pages and indexes from the service. An unknown issue is
     * fetched whole with getIssueFull. Each path ends in completeLoad, and a null service response
     * only shows an error toast.
     */
    private fun loadData() {
        val editionId = intent.extras?.getString("ed")
        val csGrupo = intent.extras?.getString("cd")
        if (null != editionId && null != csGrupo) {
            val app = application as MavenFlipApp
            val datasource = app.datasourceReadonly
            val item = datasource.getIssueByEd(editionId)
            if (item != null) {
                // Throughout this class, status 100 is treated as a finished download.
                if (item.downloadStatus == 100) {
                    item.pages = datasource.getAllPage(item.dbId, false)
                    item.indexes = datasource.getAllIndex(item.dbId)
                    model = item
                    completeLoad()
                } else {
                    val downloaderController = app.downloaderController as PdfController
                    // If a download of this issue is already running, the toolbar switches to the
                    // progress view before pages arrive.
                    if (downloaderController.isDownloading(item.ed)) {
                        setImageDownload()
                    }
                    ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                        .create(IssueViewModel::class.java).getPages(csGrupo, editionId)
                        .observe(this) {
                            if (it != null) {
                                // Pages here are remote, so page text must later be fetched online
                                // as well.
                                isOnline = true
                                item.pages = it.pages
                                item.indexes = it.indexes
                                model = item
                                completeLoad()
                            } else {
                                Toast.makeText(
                                    this,
                                    R.string.neoflip2_error_service,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                }
            } else {
                // The issue has no local record, so the full issue, not just its pages, comes from
                // the service.
                ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                    .create(IssueViewModel::class.java).getIssueFull(csGrupo, editionId)
                    .observe(this) {
                        if (it != null) {
                            isOnline = true
                            model = it
                            completeLoad()
                        } else {
                            Toast.makeText(
                                this,
                                R.string.neoflip2_error_service,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
            }
        }
    }

    /**
     * Rebuilds the pager for the new orientation and keeps the reader on the same content.
     * adapter.isDoublePage is set to the new mode first, so the conversion below goes from the old
     * numbering to the new one.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val viewPager = viewPager ?: return
        val adapter = viewPager.adapter as? NeoFlipNDEditionAdapter ?: return
        adapter.isDoublePage = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

        var page = viewPager.currentItem

        //If changed to DoublePage, need to fix the position and get de left page position
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && model != null) {
            // Entering landscape, the current item is a single-page index; it steps back while
            // that page's image ends in ".zip", so the conversion starts from a page that is not
            // such an entry.
            var pageCheck = model!!.pages[page]
            while (pageCheck.image.endsWith(".zip")) {
                pageCheck = model!!.pages[--page]
            }
        }

        // Items 0 and 1 keep their number. Otherwise single to double uses p / 2 + p % 2, so page
        // 5 gives 2 + 1 = 3 and page 4 gives 2; double to single uses (d - 1) * 2 + 1, so item 3
        // gives page 5.
        if (page > 1) {
            page = if (adapter.isDoublePage) {
                page / 2 + page % 2
            } else {
                ((page - 1) * 2) + 1
            }
        }

        //Flipbook banners
        imgBannerTop?.visibility =
            if (adapter.isDoublePage || !hasTopImage) View.GONE
            else View.VISIBLE
        imgBannerBottom?.visibility =
            if (adapter.isDoublePage || !hasBottomImage) View.GONE
            else View.VISIBLE


        // Setting the same adapter again makes the pager rebuild its pages with the new
        // isDoublePage value before the converted position is applied.
        viewPager.adapter = adapter
        viewPager.currentItem = page
    }

    private fun isDoublePage(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Converts a pager position into an index into model.pages. In double mode item 0 is page 0,
     * item 1 is page 1, and item 2 starts at page 3, since (2 - 1) * 2 + 1 = 3. In single mode the
     * position is returned unchanged.
     */
    private fun pageIndex(position: Int): Int {
        val adapter = viewPager?.adapter as? NeoFlipNDEditionAdapter
        return if (adapter?.isDoublePage == true && position > 1) ((position - 1) * 2) + 1 else position
    }

    /**
     * Builds the pager adapter from the loaded model, jumps to the requested page, sets the title
     * and refreshes the favorite, download and color state. It may run more than once, because the
     * LiveData observers in loadData can deliver again.
     */
    private fun completeLoad() {
        model?.let {
            val adapter = NeoFlipNDEditionAdapter(
                supportFragmentManager,
                it.pages,
                isDoublePage(),
                false,
                isOnline
            ) {
                // Callback handed to the adapter. In single-page mode it flips both banners: if
                // the top banner is visible both are hidden, otherwise each one whose flag is
                // still set is shown.
                viewPager?.let { viewP ->
                    val adapterP = viewP.adapter!! as NeoFlipNDEditionAdapter
                    if (!adapterP.isDoublePage) {
                        imgBannerTop?.let { top ->
                            imgBannerBottom?.let { bottom ->
                                val limit = top.visibility == View.VISIBLE
                                //Banner sup
                                top.visibility = if (!limit && hasTopImage) View.VISIBLE else View.GONE
                                //Banner inf
                                bottom.visibility =
                                    if (!limit && hasBottomImage) View.VISIBLE else View.GONE
                            }
                        }
                    }
                }
            }

            viewPager?.adapter = adapter
            // The "pageId" extra defaults to -1; when no page matches, indexOfFirst returns -1 and
            // coerceAtLeast(0) starts at the first page.
            val startPage = it.pages.indexOfFirst { p -> p.pageId == intent.getIntExtra("pageId", -1) }.coerceAtLeast(0)
            // Same single-to-double mapping as onConfigurationChanged: page 4 opens item 2 in
            // landscape.
            viewPager?.currentItem = if (isDoublePage()) startPage / 2 + startPage % 2 else startPage
            txtTitle?.let { title ->
                if (resources.getBoolean(R.bool.neoFlip) && TranslatorUtil.isTranslatorNeeded()) {
                    TranslatorUtil.translate(
                        it.titulo,
                        NeoFlipHarpersEditionActivityTranslatedTitleSetter(title)
                    )
                } else {
                    title.text = model?.titulo
                }
            }
        }


        // Refreshed after the pager position is set, so the star matches the starting page.
        viewPager?.let { setImageFavorite(it.currentItem) }
        setImageDownload()
        setDarkMode()

        // Banners are not shown in landscape.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imgBannerBottom?.visibility = View.GONE
            imgBannerTop?.visibility = View.GONE
        }
    }

    /**
     * Chooses between the progress view and the download button. While a download runs, only the
     * progress view is visible. Otherwise the button shows either the remove icon tinted red
     * (status 100) or the download icon tinted for the current mode.
     */
    private fun setImageDownload() {
        imgDownload?.let {
            model?.let { item ->
                val downloaderController = (application as MavenFlipApp).downloaderController as PdfController
                if (downloaderController.isDownloading(item.ed)) {
                    imgDownload?.visibility = View.GONE
                    layoutDownload?.visibility = View.VISIBLE
                } else {
                    imgDownload?.visibility = View.VISIBLE
                    layoutDownload?.visibility = View.GONE

                    if (item.downloadStatus == 100) {
                        it.setImageDrawable(
                            ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_neoflip_harpers_remove_edition
                            )
                        )
                        DrawableCompat.setTint(
                            it.drawable,
                            ContextCompat.getColor(this, R.color.neoFlipHarpersDarkRed)
                        )
                    } else {
                        it.setImageDrawable(
                            ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_neoflip_harpers_download
                            )
                        )
                        DrawableCompat.setTint(
                            it.drawable,
                            ContextCompat.getColor(
                                this,
                                if (DarkModeUtil.isDarkMode(this)) android.R.color.white
                                else R.color.neoFlipHarpersToolbarDark
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread. It stores the event's percent on the current model, then either
     * resets the button at 100 or advances the progress indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: EventDownloadUpdated?) {
        event?.let {
            model?.downloadStatus = it.percent

            // At 100 the model already reads as downloaded, so setImageDownload switches to the
            // remove icon before the progress view is hidden.
            if (it.percent == 100) {
                setImageDownload()
                layoutDownload?.visibility = View.GONE

            } else {
                progressDownload?.progress = it.percent
            }
        }
    }

    /**
     * Looks up whether the page under the given pager position is a favorite for group "cd" and
     * sets the filled or plain star. Nothing happens without a "cd" extra or before the model
     * loads.
     */
    private fun setImageFavorite(idx: Int) {
        val csGrupo = intent.extras?.getString("cd")
        if (csGrupo != null) {
            model?.let { item ->
                imgFavorite?.let { img ->
                    val page = item.pages[pageIndex(idx)]
                    val dsLocal = (application as MavenFlipApp).datasourceReadonly
                    val isFavorite = dsLocal.isFavorite(csGrupo, item.ed, page.pageId)
                    img.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            if (isFavorite) R.drawable.ic_neoflip_nd_favorite_selected
                            else R.drawable.ic_neoflip_nd_star
                        )
                    )
                }
            }
        }

    }

    /**
     * Wires every listener once, from onCreate. The search result launcher is registered here,
     * which keeps it inside onCreate, as registerForActivityResult requires.
     */
    private fun setListeners() {
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // The star is recomputed on each page change and then re-tinted for dark mode.
            override fun onPageSelected(position: Int) {
                setImageFavorite(position)
                DarkModeUtil.setDarkMode(
                    this@NeoFlipHarpersEditionActivity,
                    listOf(imgFavorite)
                )
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        // Tapping the progress view cancels the running download and puts back the untinted
        // download icon, tinted for the current mode.
        layoutDownload?.setOnClickListener {
            model?.let { item ->
                val downloaderController = (application as MavenFlipApp).downloaderController as PdfController
                downloaderController.cancelDownloadIssue(item.dbId)
                layoutDownload?.visibility = View.GONE
                imgDownload?.visibility = View.VISIBLE
                imgDownload?.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_neoflip_harpers_download
                    )
                )
                DrawableCompat.setTint(
                    imgDownload?.drawable!!, ContextCompat.getColor(
                        this, if (DarkModeUtil.isDarkMode(this)) android.R.color.white
                        else R.color.neoFlipHarpersToolbarDark
                    )
                )
            }
        }

        // Ignored while a download runs. A downloaded issue asks for confirmation before deletion;
        // otherwise the issue is queued and the progress view replaces the button.
        imgDownload?.setOnClickListener {
            model?.let { item ->
                val app = application as MavenFlipApp
                val downloaderController = app.downloaderController as PdfController
                if (!downloaderController.isDownloading(item.ed)) {
                    if (item.downloadStatus == 100) {
                        AlertDialog.Builder(
                            this
                        )
                            .setTitle(getString(R.string.neoflip_edition)) // The dialog title
                            .setMessage(getString(R.string.neoflip_question_delete_edition)) // The dialog message
                            .setPositiveButton(
                                getString(R.string.neoflip_yes)
                            ) { _, _ ->
                                app.deleteIssue(item.dbId)
                                // The status is reset on the in-memory model, so the button and
                                // later status checks see the issue as not downloaded.
                                item.downloadStatus = 0
                                setImageDownload()
                            }
                            .setNegativeButton(getString(R.string.neoflip_no_keep)) { _, _ -> }
                            .setCancelable(false)
                            .show()
                    } else {
                        // Progress then arrives through onEvent.
                        app.downloaderController.addIssueForDownload(item.dbId)
                        imgDownload?.visibility = View.GONE
                        layoutDownload?.visibility = View.VISIBLE
                    }
                }
            }
        }

        // Toggles the favorite for the page under the current pager position, reading the current
        // state from the datasource rather than from the icon.
        imgFavorite?.setOnClickListener {
            model?.let { item ->
                val csGrupo = intent.extras?.getString("cd")
                if (csGrupo != null) {
                    viewPager?.let { viewP ->
                        val page = item.pages[pageIndex(viewP.currentItem)]
                        val dsLocal =
                            (application as MavenFlipApp).datasourceReadonly
                        val isFavorite =
                            dsLocal.isFavorite(csGrupo, item.ed, page.pageId)

                        // Removal restores the plain star with the mode tint; insertion stores
                        // page id, image, issue date field and title, and shows the selected star
                        // with a fixed tint.
                        if (isFavorite) {
                            dsLocal.deleteFavorite(csGrupo, item.ed, page.pageId)
                            (it as ImageButton).setImageDrawable(
                                ContextCompat.getDrawable(
                                    this,
                                    R.drawable.ic_neoflip_nd_star
                                )
                            )
                            DrawableCompat.setTint(
                                it.drawable,
                                ContextCompat.getColor(
                                    this,
                                    if (DarkModeUtil.isDarkMode(this)) R.color.neoFlipTintColorDark
                                    else R.color.neoFlipTintColor
                                )
                            )
                        } else {
                            dsLocal.insertFavorite(
                                csGrupo,
                                item.ed,
                                page.pageId,
                                page.image,
                                item.data,
                                item.titulo
                            )
                            (it as ImageButton).setImageDrawable(
                                ContextCompat.getDrawable(
                                    this,
                                    R.drawable.ic_neoflip_nd_favorite_selected
                                )
                            )
                            DrawableCompat.setTint(
                                it.drawable,
                                Color.parseColor("#c1c334")
                            )
                        }
                    }
                }
            }
        }

        // Shares the issue's linkshare URL, after a prefix text, through the system chooser.
        imgShare?.setOnClickListener {
            model?.let { item ->
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(
                    Intent.EXTRA_TEXT, this.resources.getString(R.string.otherMsg) + " " +
                            item.linkshare
                )
                this.startActivity(Intent.createChooser(intent, "Share using generico"))
            }
        }

        imgBack?.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // Receives the search activity's result: the page id to jump to and the search term and
        // position, which are kept for the next search launch. Only results that include
        // "searchWord" move the pager.
        startForResult =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    if (data != null) {
                        val pageId = data.getIntExtra("pageId", -1)
                        val searchWord = data.getStringExtra("searchWord")
                        if (searchWord != null) {
                            val searchY = data.getIntExtra("searchY", -1)
                            this.searchWord = searchWord
                            this.searchY = searchY
                            this.model?.let { item ->
                                val index =
                                    item.pages.indexOfFirst { p -> p.pageId == pageId }
                                // The page id is converted to a list index and then to a pager
                                // position with the same double-page mapping as completeLoad.
                                viewPager?.currentItem = if (isDoublePage()) index / 2 + index % 2 else index
                            }
                        }
                    }

                }
            }

        // Returns true for every item; the checked state is handled by the nav_dummy setup
        // instead.
        bottomBar?.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.nav_edition_index -> {
                    openIndexesBottomDialog()
                }
                // Passes edition, group and online mode to search, plus the previous search term
                // and position when there was one.
                R.id.nav_edition_search -> {
                    val editionId = intent.extras?.getString("ed")
                    val csGrupo = intent.extras?.getString("cd")
                    if (editionId != null && csGrupo != null) {
                        val intent = Intent(
                            this@NeoFlipHarpersEditionActivity,
                            NeoFlipHarpersEditionSearchActivity::class.java
                        )
                        val b = Bundle()
                        b.putString("ed", editionId)
                        b.putString("cd", csGrupo)
                        b.putBoolean("isOnline", isOnline)
                        searchWord?.let { sw ->
                            b.putString("searchWord", sw)
                        }
                        searchY?.let { sw ->
                            b.putInt("searchY", sw)
                        }
                        intent.putExtras(b)
                        startForResult?.launch(intent)
                    }
                }

                R.id.nav_accessibility -> {
                    openAccessibilityBottomDialog()
                }
            }
            true
        }
    }

    /**
     * Builds a fresh accessibility sheet on each call and styles it for the current mode. The
     * dark-mode button flips the mode, recolors the activity and closes the sheet; the speech
     * button starts the player.
     */
    private fun openAccessibilityBottomDialog() {
        bottomDialogAccessibility = BottomSheetDialog(this)
        bottomDialogAccessibility?.setContentView(R.layout.view_neoflip_harpers_edition_accessibility)
        bottomDialogAccessibility?.show()

        val layoutMain =
            bottomDialogAccessibility?.findViewById<ViewGroup>(R.id.layoutMain)
        layoutMain?.let { lm -> DarkModeUtil.setDarkMode(this, lm, listOf()) }

        // Read once here; the click handler below reads the state again, because it may run after
        // the mode has changed.
        val darkMode = DarkModeUtil.isDarkMode(this)
        var imgDarkMode =
            bottomDialogAccessibility?.findViewById<ImageButton>(R.id.imgDarkMode)
        imgDarkMode?.setImageResource(
            if (darkMode) R.drawable.ic_neoflip_harpers_bright_filled
            else R.drawable.ic_neoflip_harpers_moon
        )

        imgDarkMode?.let {
            DrawableCompat.setTint(
                imgDarkMode?.drawable!!, if (darkMode) Color.parseColor("#E7E7E7")
                else ContextCompat.getColor(this, android.R.color.black)
            )
            it.background = ContextCompat.getDrawable(
                this, if (darkMode) R.drawable.bg_neoflip_harpers_accessibility_dark
                else R.drawable.bg_neoflip_harpers_accessibility
            )
        }

        // Computes the opposite of the current mode, hands it to DarkModeUtil, then recolors the
        // activity and the sheet before dismissing it.
        imgDarkMode?.setOnClickListener {
            val darkMode = !DarkModeUtil.isDarkMode(this)
            imgDarkMode?.setImageResource(
                if (darkMode) R.drawable.ic_neoflip_harpers_bright
                else R.drawable.ic_neoflip_harpers_moon
            )
            DrawableCompat.setTint(
                imgDarkMode?.drawable!!, ContextCompat.getColor(this, android.R.color.black)
            )
            imgDarkMode?.background = ContextCompat.getDrawable(
                this, if (darkMode) R.drawable.bg_neoflip_harpers_accessibility_dark
                else R.drawable.bg_neoflip_harpers_accessibility
            )

            // This overload takes the new mode value; setDarkMode right after it uses
            // DarkModeUtil.isDarkMode(this) to recolor the activity.
            DarkModeUtil.isDarkMode(this@NeoFlipHarpersEditionActivity, darkMode)
            setDarkMode()
            layoutMain?.let { lm ->
                DarkModeUtil.setDarkMode(
                    this@NeoFlipHarpersEditionActivity,
                    lm,
                    listOf()
                )
            }
            val imgClose = bottomDialogAccessibility?.findViewById<ImageView>(R.id.imgClose)
            DarkModeUtil.setDarkMode(this@NeoFlipHarpersEditionActivity, listOf(imgClose))
            val txtDarkMode =
                bottomDialogAccessibility?.findViewById<TextView>(R.id.txtDarkMode)
            txtDarkMode?.text = getString(
                if (darkMode) R.string.neoflip_mode_light
                else R.string.neoflip_mode_dark
            )
            // Dismissed after each toggle, so the next opening builds the sheet again with the new
            // colors.
            bottomDialogAccessibility?.dismiss()
        }

        // The speech button opens the player bar and closes the sheet.
        val imgSpeech = bottomDialogAccessibility?.findViewById<ImageButton>(R.id.imgSpeech)
        imgSpeech?.setOnClickListener {
            showPlayer()
            bottomDialogAccessibility?.dismiss()
        }
        imgSpeech?.background = ContextCompat.getDrawable(
            this,
            if (!darkMode) R.drawable.bg_neoflip_harpers_accessibility
            else R.drawable.bg_neoflip_harpers_accessibility_dark
        )
        imgSpeech?.let {
            DrawableCompat.setTint(
                it.drawable, if (darkMode) Color.parseColor("#E7E7E7")
                else ContextCompat.getColor(this, android.R.color.black)
            )
        }

        val imgClose = bottomDialogAccessibility?.findViewById<ImageView>(R.id.imgClose)
        imgClose?.setOnClickListener {
            bottomDialogAccessibility?.dismiss()
        }

        // The label names the mode a tap switches to: light while dark is on, dark otherwise.
        DarkModeUtil.setDarkMode(this, listOf(imgClose))
        val txtDarkMode = bottomDialogAccessibility?.findViewById<TextView>(R.id.txtDarkMode)
        txtDarkMode?.apply {
            text = getString(
                if (darkMode) R.string.neoflip_mode_light
                else R.string.neoflip_mode_dark
            )
            setTextColor(
                if (darkMode) Color.parseColor("#E7E7E7")
                else ContextCompat.getColor(this@NeoFlipHarpersEditionActivity, android.R.color.black)
            )
        }
    }

    /**
     * Opens a sheet with two tabs, the index and the page list, backed by copies of the model's
     * pages and indexes. Choosing an entry moves the main pager and closes the sheet.
     */
    private fun openIndexesBottomDialog() {
        bottomDialogIndexes = BottomSheetDialog(this).apply {
            setContentView(R.layout.view_neoflip_harpers_edition_index)
        }
        bottomDialogIndexes?.show()

        //Close
        val dialogCloseButton =
            bottomDialogIndexes?.findViewById<ImageButton>(R.id.btnClose)
        dialogCloseButton?.setOnClickListener {
            bottomDialogIndexes?.dismiss()
        }
        DarkModeUtil.setDarkMode(this@NeoFlipHarpersEditionActivity, listOf(dialogCloseButton))

        //Tabs
        val tabLayout = bottomDialogIndexes?.findViewById<TabLayout>(R.id.tabLayout)
        // The tabs, the sheet layout and the inner pager share one background color chosen by dark
        // mode.
        tabLayout?.setTabTextColors(DarkModeUtil.getColorStateList(this))
        val backColor = ContextCompat.getColor(
            this,
            if (DarkModeUtil.isDarkMode(this)) R.color.neoFlipHarpersToolbarDark
            else android.R.color.white
        )
        tabLayout?.background = ColorDrawable(backColor)

        bottomDialogIndexes?.findViewById<ViewGroup>(R.id.layoutMain)?.background =
            ColorDrawable(backColor)

        //Adapter
        val viewPager = bottomDialogIndexes?.findViewById<ViewPager2>(R.id.viewPagerIndex)
        if (tabLayout != null && viewPager != null) {
            model?.let {
                // The callback receives a page-list index and converts it for double-page mode, so
                // page 6 opens pager item 3 in landscape.
                val adapter = NeoFlipHarpersEditionBottomAdapter(
                    supportFragmentManager,
                    lifecycle,
                    ArrayList(it.pages),
                    ArrayList(it.indexes)
                ) { page: Int ->
                    this@NeoFlipHarpersEditionActivity.viewPager?.let { mainPager ->
                        mainPager.currentItem = if (isDoublePage()) page / 2 + page % 2 else page
                        bottomDialogIndexes?.dismiss()
                    }
                }
                viewPager.adapter = adapter
                // Tab 0 is labelled as the index, and every other position as pages.
                TabLayoutMediator(
                    tabLayout, viewPager
                ) { tab: TabLayout.Tab, position: Int ->
                    tab.text = getString(
                        if (position == 0) R.string.neoflip_index
                        else R.string.neoflip_pages
                    )
                }.attach()

                if (resources.getBoolean(R.bool.neoFlip)) {
                    tabLayout.setSelectedTabIndicatorColor(
                        ContextCompat.getColor(
                            this,
                            R.color.neoFlipHighlight
                        )
                    )
                } else {
                    tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#111111"))
                }
            }
            viewPager.background = ColorDrawable(backColor)
        }

        // Restores the dummy check so the index item does not stay highlighted.
        bottomBar?.let { it.menu.findItem(R.id.nav_dummy).isChecked = true }
    }

    /**
     * Applies dark or light colors to the whole screen. DarkModeUtil handles the listed icons,
     * toolbar, window and bottom bar and the listed view ids, and the remaining backgrounds and
     * tints are set here for the current mode.
     */
    private fun setDarkMode() {
        DarkModeUtil.setDarkMode(this,
            listOf(imgBack, imgFavorite, imgShare, imgStop, imgDownloadStop),
            null, null,
            (supportActionBar?.customView?.parent as Toolbar),
            window.decorView as ViewGroup,
            null,
            bottomBar,
            listOf(
                R.id.frameText, R.id.frameImage,
                R.id.layoutPlayer, R.id.imgDownload, R.id.bottomBar, R.id.layoutSub
            )
        )

        // Read after the DarkModeUtil call, so both halves of this method use the same stored
        // mode.
        val darkMode = DarkModeUtil.isDarkMode(this)

        findViewById<ViewGroup>(R.id.toolbarEdition).background =
            ColorDrawable(
                ContextCompat.getColor(
                    this,
                    if (darkMode) R.color.neoFlipBackColorDarkToolbar
                    else R.color.neoFlipBackColorToolbar
                )
            )

        imgShare?.background = ColorDrawable(
            ContextCompat.getColor(
                this,
                if (darkMode) R.color.neoFlipBackColorDarkToolbar
                else R.color.neoFlipBackColorToolbar
            )
        )

        imgFavorite?.background = ColorDrawable(
            ContextCompat.getColor(
                this,
                if (darkMode) R.color.neoFlipBackColorDarkToolbar
                else R.color.neoFlipBackColorToolbar
            )
        )

        imgDownload?.let {
            it.background = ColorDrawable(
                ContextCompat.getColor(
                    this,
                    if (darkMode) R.color.neoFlipBackColorDarkToolbar
                    else R.color.neoFlipBackColorToolbar
                )
            )

            // A downloaded issue keeps the red remove tint in both modes; otherwise the download
            // icon is tinted by DarkModeUtil like the other icons.
            model?.let { item ->
                if (item.downloadStatus == 100) {
                    DrawableCompat.setTint(
                        it.drawable,
                        ContextCompat.getColor(this, R.color.neoFlipHarpersDarkRed)
                    )
                } else {
                    DarkModeUtil.setDarkMode(
                        this,
                        listOf(imgDownload)
                    )
                }
            }
        }


        bottomBar?.background = ColorDrawable(
            ContextCompat.getColor(
                this,
                if (darkMode) R.color.neoFlipBackColorDarkToolbar
                else R.color.neoFlipBackColorToolbar
            )
        )

        layoutMain?.background =
            ColorDrawable(Color.parseColor(if (darkMode) "#212121" else "#FAFAFA"))

        progressPlayer?.let {
            it.trackColor =
                if (darkMode) ContextCompat.getColor(this, R.color.neoFlipHarpersToolbarDark)
                else Color.parseColor("#E1E1E1")
            it.setIndicatorColor(ContextCompat.getColor(
                this,
                if (darkMode) android.R.color.white
                else R.color.neoFlipHarpersToolbarDark
            ))
        }

        // The window background is replaced only when the neoFlip build flag is set.
        if (resources.getBoolean(R.bool.neoFlip)) {
            window.decorView.background = ColorDrawable(
                ContextCompat.getColor(
                    this,
                    if (darkMode) R.color.neoFlipBackColorDark
                    else R.color.neoFlipBackColor
                )
            )
        }
    }


    /**
     * Undoes showPlayer: hides the player bar, brings back the bottom bar, re-enables controls and
     * paging, and cancels pending skip timers. Speech is stopped separately, by the stop button
     * after this call.
     */
    internal fun hidePlayer() {
        layoutPlayer?.visibility = View.GONE
        bottomBar?.visibility = View.VISIBLE
        // The bottom banner was anchored above the player bar; it is anchored above the bottom bar
        // again.
        imgBannerBottom?.let {
            (it.layoutParams as RelativeLayout.LayoutParams).addRule(
                RelativeLayout.ABOVE,
                R.id.bottomBar
            )
        }
        listOf(imgBack, imgFavorite, imgDownload, imgShare, imgBannerBottom, imgBannerTop).forEach {
            it?.isEnabled = true
        }
        viewPager?.setPagingEnabled(true)
        timerPlayer?.cancel()
        timerLoadPdf?.cancel()
    }

    /**
     * Switches the screen into reading mode. Toolbar controls and paging are disabled, the player
     * bar replaces the bottom bar, and reading starts from the current page. Each call resets to
     * "read this page", because readUntilEnd is set to false.
     */
    private fun showPlayer() {
        val darkMode = DarkModeUtil.isDarkMode(this)
        listOf(imgBack, imgFavorite, imgDownload, imgShare, imgBannerBottom, imgBannerTop).forEach {
            it?.isEnabled = false
        }
        layoutPlayer?.let {
            it.visibility = View.VISIBLE
            it.background =
                ColorDrawable(Color.parseColor(if (darkMode) "#3D3D3D" else "#E1E1E1"))
        }
        bottomBar?.visibility = View.GONE
        // The bottom banner is anchored above the player bar so it is not hidden behind it.
        imgBannerBottom?.let {
            (it.layoutParams as RelativeLayout.LayoutParams).addRule(
                RelativeLayout.ABOVE,
                R.id.layoutPlayer
            )
        }
        // Stop leaves reading mode and shuts down the speech service.
        imgStop?.setOnClickListener {
            hidePlayer()
            speechUtil?.stopService()
        }

        // In dark mode the two colors are swapped, so the selected button stays in contrast with
        // the bar.
        backColorPlayerSelected = if (darkMode) Color.WHITE else Color.parseColor("#535353")
        backColorPlayerNormal = if (darkMode) Color.parseColor("#535353") else Color.WHITE
        btnReadThisPage?.let {
            it.setOnClickListener {
                readUntilEnd = false
                btnReadThisPage!!.setBackgroundColor(backColorPlayerSelected)
                btnReadThisPage!!.setTextColor(backColorPlayerNormal)
                btnReadUntilEndPage?.setBackgroundColor(backColorPlayerNormal)
                btnReadUntilEndPage?.setTextColor(backColorPlayerSelected)

            }
            // The default highlight matches readUntilEnd = false; the other button gets the
            // inverted colors below.
            readUntilEnd = false
            it.setBackgroundColor(backColorPlayerSelected)
            it.setTextColor(backColorPlayerNormal)
        }
        btnReadUntilEndPage?.let {
            it.setOnClickListener {
                readUntilEnd = true
                btnReadUntilEndPage!!.setBackgroundColor(backColorPlayerSelected)
                btnReadUntilEndPage!!.setTextColor(backColorPlayerNormal)
                btnReadThisPage?.setBackgroundColor(backColorPlayerNormal)
                btnReadThisPage?.setTextColor(backColorPlayerSelected)

            }
            it.setBackgroundColor(backColorPlayerNormal)
            it.setTextColor(backColorPlayerSelected)
        }

        viewPager?.let {
            it.setPagingEnabled(false)
            // Paging is disabled first so the user cannot move away while the text loads. Text is
            // flattened to one line before speaking.
            getPageText(it.currentItem) { text ->
                if (!text.isNullOrEmpty()) {
                    startPlayer(text.trim().replace("\n", " "))
                } else {
                    // With no text on the current page, the player moves on at once; the callback
                    // hides the player if the later page is empty as well.
                    nextPagePlayer(NeoFlipHarpersEditionActivityHidePlayerCallback(this))
                }
            }
        }

    }

    /**
     * Creates a new SpeechUtil whose delegate gets this activity and the text to speak. A failure
     * to start the service is shown as a toast with the exception message.
     */
    private fun startPlayer(text: String) {
        speechUtil = SpeechUtil(NeoFlipHarpersEditionActivitySpeechDelegate(this, text))
        try {
            speechUtil!!.startService(this)
        } catch (ex: Exception) {
            Toast.makeText(this, ex.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns the text for the page under a pager position through the callback. Online it
     * observes a remote request for the page's textURL; offline it reads the stored text and calls
     * back synchronously.
     */
    private fun getPageText(idx: Int, callBack: (s: String?) -> Unit) {
        model?.pages?.let { pages ->
            val page = pages[pageIndex(idx)]
            if (isOnline) {
                ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                    .create(IssueViewModel::class.java).getPageText(page.textURL)
                    .observe(this, NeoFlipHarpersEditionActivityPageTextObserver(callBack))
            } else {
                val app = application as MavenFlipApp
                val pageText = app.datasourceReadonly.getPageText(page.pageId)
                callBack(pageText.textContent)
            }
        }
    }

    /**
     * Moves reading to the next pager item. The last item hides the player. A page with text is
     * spoken through the existing speechUtil. An empty page shows a toast and schedules a skip
     * task that calls callBack later.
     */
    internal fun nextPagePlayer(callBack: () -> Unit) {
        viewPager?.let {
            val adapter = it.adapter!!
            val page = it.currentItem + 1
            // The adapter's count is the number of pager items, so this tests for the last item in
            // both modes.
            if (page == adapter.count) {
                hidePlayer()
            } else {
                // Paging is turned on for this move and back off after, matching the disabled
                // state showPlayer set.
                it.setPagingEnabled(true)
                it.currentItem = it.currentItem + 1
                it.setPagingEnabled(false)
                // Text made only of line breaks counts as empty here, because the test removes
                // them first.
                getPageText(it.currentItem) { text ->
                    if (!text.isNullOrEmpty() && text.replace("\n", "").isNotEmpty()) {
                        if (speechUtil != null) {
                            speechUtil!!.speech(text.trim().replace("\n", " "))
                        }
                    } else {
                        Toast.makeText(
                            this,
                            getString(R.string.neoflip_cant_play_content),
                            Toast.LENGTH_LONG
                        ).show()
                        val task = NeoFlipHarpersEditionActivityEmptyPageSkipTask(
                            this,
                            callBack
                        )
                        // Any earlier skip timer is cancelled before a new one is made. The delay
                        // is 8000 ms when online and 6000 ms offline, and the Timer is created as
                        // non-daemon.
                        timerLoadPdf?.cancel()
                        timerLoadPdf = Timer("timerLoadPdf", false)
                        timerLoadPdf?.schedule(
                            task,
                            if (isOnline) 8000L else 6000L
                        )
                        // Stored so hidePlayer and onDestroy can cancel the pending skip.
                        timerPlayer = task
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Starts this activity with the extras it reads: "ed" and "cd", which loadData and
         * loadBanners both need, and "pageId" only when given, so completeLoad falls back to the
         * first page.
         */
        fun openEdition(context: Context, cd: String, ed: String, pageId: Int?) {
            val intent = Intent(context, NeoFlipHarpersEditionActivity::class.java)
            val b = Bundle()
            b.putString("ed", ed)
            b.putString("cd", cd)
            pageId?.let { b.putInt("pageId", it) }
            intent.putExtras(b)
            context.startActivity(intent)
        }
    }
}
