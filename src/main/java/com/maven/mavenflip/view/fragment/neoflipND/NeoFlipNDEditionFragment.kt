/*
 * Shows one edition, named by the "ed" argument, as a swipeable pager inside
 * NeoFlipNDEditionActivity. It also runs a bottom bar that the user can drag to resize, an index
 * menu, favorites, sharing, download control and text-to-speech reading. loadEdition chooses the
 * data source. An issue missing from the local datasource goes to
 * NeoFlipNDEditionFragmentCloudIssueLoader. A stored issue that is partly downloaded and not
 * downloading gets its pages from IssueViewModel. Any other stored issue is read from the
 * datasource, and both stored paths set issue, pages and indexes and then call completeLoad. In
 * double-page landscape a pager position covers two pages, so each page lookup goes through
 * getPageIndex, and each jump to a page index uses index / 2 + index % 2.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.downloader.pdf.PdfController
import com.maven.mavenflip.events.EventDownloadUpdated
import com.maven.mavenflip.model.Index
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.model.Page
import com.maven.mavenflip.util.CustomViewPager
import com.maven.mavenflip.util.DateUtil
import com.maven.mavenflip.util.NetworkUtil
import com.maven.mavenflip.util.SpeechDelegate
import com.maven.mavenflip.util.SpeechUtil
import com.maven.mavenflip.util.eventservice.EventService
import com.maven.mavenflip.util.eventservice.event.EventForceListSubject
import com.maven.mavenflip.util.eventservice.event.EventSubjectToEdition
import com.maven.mavenflip.util.pagetransformer.DepthPageTransformer
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDEditionActivity
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDSubjectActivity
import com.maven.mavenflip.view.adapter.neoflipND.NeoFlipNDEditionAdapter
import com.maven.mavenflip.view.adapter.neoflipND.NeoFlipNDEditionMenuBarAdapter
import com.maven.mavenflip.viewmodel.IssueViewModel

import java.io.Serializable
import java.util.Date

import kotlin.math.min

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every view reference is a nullable field that onCreateView binds and onDestroy clears, so each
 * handler reaches views through safe calls or early returns.
 */
class NeoFlipNDEditionFragment : Fragment() {

    private var viewPager: CustomViewPager? = null
    private var imgTextMode: ImageView? = null
    private var imgPages: ImageView? = null
    private var imgMoon: ImageView? = null
    private var imgVol: ImageView? = null
    private var imgSearch: ImageView? = null
    private var btnReadThisPage: Button? = null
    private var btnReadEnd: Button? = null
    private var btnStopRead: Button? = null
    private var barEditionReaderExpansible: ViewGroup? = null
    private var txtStatusBar: TextView? = null
    private var recyclerIndex: RecyclerView? = null
    private var txtNoResults: TextView? = null
    private var barEditionReaderFooterInner: ViewGroup? = null
    private var playBar: ViewGroup? = null

    /**
     * The y of the ACTION_DOWN for the current drag on the bottom bar, or null when no drag is
     * active. Move events are ignored while it is null.
     */
    private var yTouch: Float? = null
    /**
     * The direction of the most recent drag move, where true means upward. On release it decides
     * whether the bar animates open to maxHeight or back to the base bar height.
     */
    private var topFlow = true
    /**
     * The tallest the bottom bar may grow. showMenu sets it to the base bar height times the index
     * count clamped to 3..6, and it stays 0 until showMenu runs.
     */
    private var maxHeight = 0
    /**
     * The edition key from the arguments. Issue lookups, the pages and search fragments, and the
     * download, delete and hasDownload calls all use it.
     */
    private var ed: String? = null
    /**
     * Toggled by imgMoon. Every adapter rebuild, the menu adapter, the bar tinting and the toolbar
     * style read it.
     */
    private var isDarkMode = false
    /**
     * Set by the two read-mode buttons. When it is true, finishing the speech for one page
     * advances the pager and reads the next page.
     */
    private var readUntilEnd = false
    /**
     * True while pages come from the network instead of the local download. loadEdition sets it,
     * downloadEdition clears it, and a cancel or delete sets it again. It feeds the adapter,
     * getPageText and the search button.
     */
    private var isOnline = true

    /**
     * The loaded edition data. These are internal so helper classes in the module can read and set
     * them, and most members return early while they are null.
     */
    internal var issue: Issue? = null
    internal var pages: List<Page>? = null
    internal var indexes: List<Index>? = null

    /**
     * Replaced on every startSpeech call. startRead checks its playing flag so the volume button
     * works as a toggle, and onStop stops it.
     */
    var speechUtil: SpeechUtil? = null

    /**
     * Disposes the EventService subscription made in setListener. It is invoked before each new
     * subscription and in onDestroy, so only one subscription is live at a time.
     */
    private var listenerDisposable: (() -> Unit)? = null

    /**
     * Looks up each view once from the inflated layout. Code outside this method reaches views
     * only through these nullable fields.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_neo_flip_nd_edition, container, false).apply {
            viewPager = findViewById(R.id.viewPager)
            imgTextMode = findViewById(R.id.imgTextMode)
            imgPages = findViewById(R.id.imgPages)
            imgMoon = findViewById(R.id.imgMoon)
            imgVol = findViewById(R.id.imgVol)
            imgSearch = findViewById(R.id.imgSearch)
            btnReadThisPage = findViewById(R.id.btn_read_this_page)
            btnReadEnd = findViewById(R.id.btn_read_end)
            btnStopRead = findViewById(R.id.btn_stop_read)
            barEditionReaderExpansible = findViewById(R.id.barEditionReaderExpansible)
            txtStatusBar = findViewById(R.id.txtStatusBar)
            recyclerIndex = findViewById(R.id.recyclerIndex)
            txtNoResults = findViewById(R.id.txtNoResults)
            barEditionReaderFooterInner = findViewById(R.id.barEditionReaderFooterInner)
            playBar = findViewById(R.id.playBar)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The key is read first because loadEdition uses it. setTouch needs the bar bound in
        // onCreateView, and loadEdition observes LiveData with viewLifecycleOwner, which is
        // available from this callback on.
        ed = arguments?.getString("ed")
        setHasOptionsMenu(true)
        setTouch()
        loadEdition()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the toolbar with the current dark mode and the full date of issue.data, for
        // example when the user returns from the subject activity. Nothing happens before an issue
        // is loaded.
        issue?.let { issue ->
            (requireActivity() as NeoFlipNDEditionActivity).setToolbarStyle(
                isDarkMode,
                DateUtil.formatFullDate(Date(issue.data))
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // The subscriber is sticky, so registering delivers the latest EventDownloadUpdated at
        // once, and progress shown after a restart is current.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        // Speech is stopped whenever the fragment leaves the started state, so audio does not go
        // on in the background.
        speechUtil?.stopService()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The event subscription is disposed before the view fields are cleared, so a late edition
        // event cannot reach a pager that is being torn down.
        listenerDisposable?.invoke()
        listenerDisposable = null
        viewPager = null
        imgTextMode = null
        imgPages = null
        imgMoon = null
        imgVol = null
        imgSearch = null
        btnReadThisPage = null
        btnReadEnd = null
        btnStopRead = null
        barEditionReaderExpansible = null
        txtStatusBar = null
        recyclerIndex = null
        txtNoResults = null
        barEditionReaderFooterInner = null
        playBar = null
    }

    /**
     * isFavorite is the current state shown by the activity, so true removes the favorite for the
     * page under the pager and false adds one. The page comes from getPageIndex, so in double-page
     * mode position 2 refers to page index 3, the first page of that pair.
     */
    fun setFavorite(isFavorite: Boolean) {
        val viewPager = viewPager ?: return
        val issue = issue ?: return
        val pages = pages ?: return

        val datasource = (requireActivity().application as MavenFlipApp).datasourceReadonly
        val page = pages[getPageIndex(viewPager.currentItem)]
        if (isFavorite) {
            viewPager.currentItem.run {
                datasource.deleteFavorite(getCd(issue.idPublish!!), issue.ed, page.pageId)
            }
        } else {
            // A page with no thumbnail of its own is stored with the first page's thumbnail.
            datasource.insertFavorite(
                getCd(issue.idPublish!!),
                issue.ed,
                page.pageId,
                page.thumb ?: pages[0].thumb!!,
                issue.data,
                issue.titulo
            )
        }
    }

    /**
     * Shares the issue link with the current page id appended. For example, pageId 42 appends
     * "&ipg=42" to issue.linkshare, after the otherMsg string and a space.
     */
    fun openShare() {
        val viewPager = viewPager ?: return
        val issue = issue ?: return
        val pages = pages ?: return
        val pageId = pages[getPageIndex(viewPager.currentItem)].pageId
        val linkShare = issue.linkshare + "&ipg=" + pageId

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(
            Intent.EXTRA_TEXT, resources.getString(R.string.otherMsg) + " " +
                    linkShare
        )
        startActivity(Intent.createChooser(sendIntent, "Share using generico"))
    }

    /**
     * Always applies the light toolbar style with the issue date. It is called once per
     * completeLoad, and the imgMoon and onResume paths apply the current isDarkMode instead.
     */
    private fun setToolbar() {
        issue?.let { issue ->
            (requireActivity() as NeoFlipNDEditionActivity).setToolbarStyle(
                false,
                DateUtil.formatFullDate(Date(issue.data))
            )
        }
    }

    /**
     * The order matters. showEdition builds the adapter and the page listener, showMenu sets
     * maxHeight and the index list, and setListener wires the buttons and edition events once data
     * exists.
     */
    internal fun completeLoad() {
        showEdition()
        showMenu()
        setToolbar()
        setListener()
    }

    private fun setListener() {
        // Disposes any earlier subscription so that a second completeLoad does not add a second
        // subscriber.
        listenerDisposable?.invoke()
        // Edition events carry a page index, which is converted to a pager position in double-page
        // mode. For example, page 5 gives 5 / 2 + 5 % 2 = 3.
        val subscription = EventService.publisher
            .filter(NeoFlipNDEditionFragmentEditionEventFilter)
            .map(NeoFlipNDEditionFragmentEditionEventMapper)
            .subscribe { edition: EventSubjectToEdition -> viewPager?.setCurrentItem(if (isDoublePage()) edition.page / 2 + edition.page % 2 else edition.page) }
        listenerDisposable = { subscription.dispose() }

        imgTextMode?.setOnClickListener {
            val issue = issue ?: return@setOnClickListener
            val viewPager = viewPager ?: return@setOnClickListener
            // A 1-based page number taken from the page under the pager. It goes both into the
            // intent and into EventForceListSubject, which is posted before the activity starts.
            val page: Int = getPageIndex(viewPager.currentItem) + 1
            val intent = Intent(requireActivity(), NeoFlipNDSubjectActivity::class.java)
            intent.putExtra("issue", issue as Serializable)
            intent.putExtra("jumpTo", page)
            // REORDER_TO_FRONT brings an existing NeoFlipNDSubjectActivity in the task to the
            // front instead of stacking a new one.
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            EventService.post(EventForceListSubject(page))
            startActivity(intent)
        }

        imgPages?.setOnClickListener {
            // The pages fragment gets the edition key, the current isOnline mode and the
            // publication code from getCd. The code is added only when an issue is loaded.
            val fragment = NeoFlipNDEditionPagesFragment().apply {
                arguments = Bundle().apply {
                    ed?.let { putSerializable("ed", it) }
                    putBoolean("isOnline", isOnline)
                    issue?.let {
                        putString("cd", getCd(it.idPublish!!))
                    }
                }
            }
            (requireActivity() as NeoFlipNDEditionActivity).setContainer(fragment)
        }

        imgMoon?.setOnClickListener {
            // Setting a new adapter in showEdition resets the pager, so the current position is
            // saved and restored. The toolbar, options menu, bar tint and index menu are then
            // redrawn for the new mode.
            viewPager?.let {
                isDarkMode = !isDarkMode
                val current = it.currentItem
                showEdition()
                it.currentItem = current
                issue?.let { issue ->
                    (requireActivity() as NeoFlipNDEditionActivity).setToolbarStyle(
                        isDarkMode,
                        DateUtil.formatFullDate(Date(issue.data))
                    )
                }
                requireActivity().invalidateOptionsMenu()
                setBarColor()
                showMenu()
            }
        }

        imgVol?.setOnClickListener {
            startRead()
        }

        imgSearch?.setOnClickListener {
            // Search works only on a downloaded edition. In online mode a toast is shown instead.
            if (isOnline) {
                Toast.makeText(
                    requireContext(),
                    "Pesquisa disponível somente após feito o download da edição",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                val fragment = NeoFlipNDEditionSearchFragment().apply {
                    arguments = Bundle().apply {
                        ed?.let { putString("ed", it) }
                        // The keyword and indexSearch values are forwarded from this fragment's
                        // own arguments. getInt gives 0 when indexSearch is absent.
                        this@NeoFlipNDEditionFragment.arguments?.let { previousArgs ->
                            previousArgs.getString("keyword")?.let { putString("keyword", it) }
                            putInt("indexSearch", previousArgs.getInt("indexSearch"))
                        }
                    }
                }
                (requireActivity() as NeoFlipNDEditionActivity).setContainer(fragment)
            }
        }

        // The initial state marks "this page" as selected, which matches readUntilEnd defaulting
        // to false. Each click selects one button and resets the other.
        btnReadThisPage?.let { btnThisPage ->
            setButtonSelected(btnThisPage)
            btnThisPage.setOnClickListener {
                readUntilEnd = false
                setButtonSelected(btnThisPage)
                btnReadEnd?.let { setButton(it) }
            }
        }
        btnReadEnd?.let { btnEnd ->
            setButton(btnEnd)
            btnEnd.setOnClickListener {
                readUntilEnd = true
                setButtonSelected(btnEnd)
                btnReadThisPage?.let { setButton(it) }
            }
        }
        // Stops the audio service and restores the reader controls.
        btnStopRead?.setOnClickListener {
            Log.d("maven", "stop no audio ")
            speechUtil!!.stopService()
            stoppedRead()
        }
    }

    private fun setBarColor() {
        // In dark mode the icons are tinted white on a black bar, and in light mode black on a
        // white bar. The status text follows the icon color.
        listOf(imgPages, imgTextMode, imgVol, imgMoon, imgSearch).forEach { imageView ->
            imageView?.colorFilter =
                PorterDuffColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        if (isDarkMode) android.R.color.white else android.R.color.black
                    ), PorterDuff.Mode.SRC_IN
                )
        }
        barEditionReaderExpansible?.background =
            ContextCompat.getDrawable(
                requireContext(),
                if (isDarkMode) android.R.color.black else android.R.color.white
            )

        txtStatusBar?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isDarkMode) android.R.color.white else android.R.color.black
            )
        )
    }

    private fun showMenu() {
        indexes?.let { indexes ->
            if (indexes.isNotEmpty()) {
                // The bar height times the index count clamped to 3..6. For example, with a 56 px
                // bar, 10 indexes give 56 × 6 = 336 and 2 indexes give 56 × 3 = 168.
                maxHeight = (resources.getDimension(R.dimen.neoflip_nd_edition_bottom_bar_height)
                    .toInt() * indexes.size.coerceAtMost(6)
                    .coerceAtLeast(3))
                // numberPage is 1-based, so it is reduced by one and mapped to a pager position.
                // The bar then animates back to its base height, and the status line is refreshed
                // for the new position.
                val adapter = NeoFlipNDEditionMenuBarAdapter(indexes, isDarkMode) { index ->
                    viewPager?.let {
                        val page = index.numberPage - 1
                        it.currentItem = if (isDoublePage()) page / 2 + page % 2 else page
                        slideSize(
                            barEditionReaderExpansible!!.layoutParams.height,
                            (resources.getDimension(R.dimen.neoflip_nd_edition_bottom_bar_height)
                                .toInt())
                        )
                        setDescriptionReader(it.currentItem)
                    }
                }
                recyclerIndex?.let {
                    it.adapter = adapter
                    it.layoutManager = LinearLayoutManager(requireContext())
                }
            } else {
                // With no indexes the bar can still open to three rows, and the empty-list message
                // is shown.
                maxHeight =
                    (resources.getDimension(R.dimen.neoflip_nd_edition_bottom_bar_height).toInt() * 3)
                txtNoResults?.visibility = View.VISIBLE
            }
        }
    }

    private fun downloadFromScratch(ed: String) {
        // AndroidViewModelFactory.create builds a new IssueViewModel on each call, not a
        // store-retained one. Its results go to NeoFlipNDEditionFragmentCloudIssueLoader for as
        // long as the view lifecycle is alive.
        ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
            .create(IssueViewModel::class.java)
            .also { model ->
                val observer = NeoFlipNDEditionFragmentCloudIssueLoader(model, this, ed)
                model
                    .getIssue(ed)
                    .observe(viewLifecycleOwner) { observer.invoke(it) }
            }
    }

    /**
     * Changes each Index in place, setting numberPage to the 1-based position of the page with the
     * same pageId. For example, a match at pages[4] gives 5.
     */
    internal fun setNumberPage(pages: List<Page>, indexes: List<Index>) {
        for (i in indexes.indices) {
            // Pages not found in the list leave the index with page number 0
            indexes[i].numberPage = pages.indexOfFirst { page -> page.pageId == indexes[i].pageId } + 1
        }
    }

    private fun loadEdition() {
        val app = requireActivity().application as MavenFlipApp
        val controller = app.downloaderController as PdfController
        val datasource = app.datasourceReadonly
        // A missing "ed" argument leaves the fragment empty, because nothing is loaded.
        ed?.let {
            datasource.getIssueByEd(it)
                .also { storedIssue ->
                    if (storedIssue == null) {
                        Log.d("NeoFlipEditionFragment", "Edição downloadFromScratch")
                        downloadFromScratch(it)
                    } else {
                        // Online means partly downloaded and not downloading. For example, status
                        // 60 and idle is online, status 60 while downloading is read locally, and
                        // status 100 is always read locally.
                        isOnline =
                            (storedIssue.downloadStatus < 100 && !controller.isDownloading(storedIssue.ed))
                        val act = (requireActivity() as NeoFlipNDEditionActivity).apply {
                            setImageDownload(storedIssue)
                        }
                        if (isOnline) {
                            // Page and index data come from IssueViewModel for the publication
                            // code and edition. A null result shows an error toast, and the loaded
                            // state is not changed.
                            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
                                .create(IssueViewModel::class.java)
                                .also { model ->
                                    model
                                        .getPages(getCd(storedIssue.idPublish!!), storedIssue.ed)
                                        .observe(viewLifecycleOwner, { issue ->
                                            if (issue != null) {
                                                pages = issue.pages
                                                indexes = issue.indexes
                                                if (pages != null && indexes != null) {
                                                    // Indexes get their numberPage values only on this
                                                    // network path, so that getBook and the menu can map
                                                    // them to positions.
                                                    setNumberPage(pages!!, indexes!!)
                                                }
                                                this@NeoFlipNDEditionFragment.issue = storedIssue
                                                completeLoad()
                                            } else
                                                Toast.makeText(
                                                    requireContext(),
                                                    getString(R.string.neoflip_error_edition_load),
                                                    Toast.LENGTH_LONG
                                                ).show()
                                        })
                                }
                        } else {
                            Log.d("NeoFlipEditionFragment", "Edição existe já baixada")
                            // The downloaded path reads pages and indexes straight from the
                            // datasource for the stored issue's dbId, then completes loading at
                            // once.
                            pages = datasource.getAllPage(storedIssue.dbId, false)
                            indexes = datasource.getAllIndex(storedIssue.dbId)
                            this@NeoFlipNDEditionFragment.issue = storedIssue
                            completeLoad()
                            // Sets the download icon again after completeLoad when a download is
                            // still running.
                            if (controller.isDownloading(storedIssue.ed)) {
                                act.setImageDownload(storedIssue)
                            }
                        }
                    }
                }
        }
    }

    /**
     * Runs on the main thread. Because the subscription is sticky, the last progress event is
     * delivered again each time the fragment registers in onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDownloadUpdated?) {
        // The event's edition is compared with the argument rather than the field, so events for
        // other editions are ignored.
        val ed = arguments?.getString("ed") ?: return
        if (event != null && event.ed == ed) {
            val act = (requireActivity() as NeoFlipNDEditionActivity)
            // At 100 the loaded issue is marked as downloaded and the activity swaps the icon. Any
            // other percent only updates the progress display.
            if (event.percent == 100) {
                issue?.apply {
                    downloadStatus = 100
                    act.setImageDownload(this)
                }
            } else {
                act.setDownloadProgress(event.percent)
            }
        }
    }

    /**
     * Cancels the queued or running download and returns to online mode. The adapter is rebuilt so
     * pages load from the network again, and the pager position is kept.
     */
    fun cancelDownloadEdition(model: Issue) {
        val app = (requireActivity().application as MavenFlipApp)
        val controller = app.downloaderController

        (controller as PdfController).cancelDownloadIssue(model.dbId)
        isOnline = true
        pages?.let { pages ->
            viewPager?.let {
                val current = it.currentItem
                setAdapter(pages)
                it.currentItem = current
            }
        }
    }

    /**
     * True only when the stored issue for this edition reports downloadStatus 100. It is false
     * when no edition key is set.
     */
    fun hasDownload(): Boolean {
        val ed = this.ed ?: return false
        val model = (requireActivity().application as MavenFlipApp).datasourceReadonly.getIssueByEd(ed)
        return model.downloadStatus == 100
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed. On "Sim" it deletes the stored
     * issue, resets its status to 0, switches to online mode, rebuilds the adapter at the same
     * position and updates the activity's download icon.
     */
    fun deleteDownload() {
        ed?.let { ed ->
            AlertDialog.Builder(requireContext()).apply {
                setTitle("Edição")
                setMessage("Deseja remover a edição?")
                setPositiveButton("Sim") { _, _ ->
                    val app = (requireActivity().application as MavenFlipApp)
                    val model = app.datasourceReadonly.getIssueByEd(ed)
                    app.deleteIssue(model.dbId)
                    model.downloadStatus = 0
                    isOnline = true
                    pages?.let { pages ->
                        viewPager?.let {
                            val current = it.currentItem
                            setAdapter(pages)
                            it.currentItem = current
                        }
                    }
                    (requireActivity() as NeoFlipNDEditionActivity).apply {
                        setImageDownload(model)
                    }
                }
                setNegativeButton("Não, vou manter") { _, _ ->
                }
                setCancelable(false)
                show()
            }
        }
    }

    /**
     * Queues the edition for download and switches the reader to local pages, returning the stored
     * issue. It returns null when there is no edition key or when the network check blocks the
     * download.
     */
    fun downloadEdition(): Issue? {
        ed?.let { ed ->
            val app = (requireActivity().application as MavenFlipApp)
            val model = app.datasourceReadonly.getIssueByEd(ed)
            // The download is blocked only when the app reports online, the config limits
            // downloads to wifi, and NetworkUtil reports a status other than 1. The dialog's Ok
            // button then leaves the screen through onBackPressed.
            if (app.isOnline && app.config.isOnlyWifi && NetworkUtil.getConnectivityStatus(context) != 1) {
                val alertDialog = AlertDialog.Builder(requireContext())
                alertDialog.setMessage(getString(R.string.neoflip_only_wifi_message))
                    .setPositiveButton("Ok") { _, _ ->
                        requireActivity().onBackPressed()
                    }
                alertDialog.create()
                alertDialog.show()
            } else {
                // The download is queued only when pages and the pager exist. The model is still
                // returned when they do not.
                pages?.let { pages ->
                    viewPager?.let {
                        app.downloaderController.addIssueForDownload(model.dbId)
                        isOnline = false
                        val current = it.currentItem
                        setAdapter(pages)
                        it.currentItem = current
                    }
                }
                return model
            }
        }
        return null
    }

    /**
     * Returns the publication code stored for idPublish, or the app's default R.string.cd when no
     * publication is stored.
     */
    internal fun getCd(idPublish: Int): String {
        val app = requireActivity().application as MavenFlipApp
        val publish = app.datasourceReadonly.getPublish(idPublish)
        return if (publish == null) getString(R.string.cd) else publish.cd
    }

    /**
     * Double-page mode means landscape with the single-page-landscape option turned off. An
     * explicit orientation overrides the current configuration.
     */
    private fun isDoublePage(orientation: Int? = null): Boolean {
        val app = requireActivity().application as MavenFlipApp
        val currentOrientation = orientation ?: resources.configuration.orientation
        return currentOrientation == Configuration.ORIENTATION_LANDSCAPE && !app.config.isSinglePageLandscape
    }

    /**
     * Maps a pager position to the index of its first page. In double-page mode position 0 is page
     * 0 alone and later positions start at 2p - 1, so positions 1, 2 and 3 give 1, 3 and 5. In
     * single-page mode the position is the index.
     */
    private fun getPageIndex(position: Int): Int {
        return if (isDoublePage() && position > 0) position * 2 - 1 else position
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        viewPager?.apply {
            val app = requireActivity().application as MavenFlipApp
            // The existing adapter is updated and set again, not replaced, so the pages it already
            // holds are kept.
            val adapter = this.adapter as NeoFlipNDEditionAdapter
            adapter.isDoublePage =
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !app.config.isSinglePageLandscape

            var newPage = currentItem
            // In landscape the position is walked back past pages whose image ends in ".zip", so
            // the converted position starts from a page that is not a zip entry.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                pages?.let { pages ->
                    var page = pages[newPage]
                    while (page.image.endsWith(".zip")) {
                        page = pages[--newPage]
                    }
                }
            }
            // Convert the position between single and double page layouts
            if (newPage > 1) {
                if (adapter.isDoublePage) {
                    // From single to double, for example position 5 becomes 5 / 2 + 5 % 2 = 3.
                    // Positions 0 and 1 are left unchanged.
                    newPage = newPage / 2 + newPage % 2
                } else {
                    // From double to single, for example position 3 becomes 3 × 2 - 1 = 5, the
                    // first page of that pair.
                    newPage *= 2
                    newPage--
                }
            }

            // Setting the adapter again makes the ViewPager rebuild its pages with the new
            // isDoublePage value before the converted position is applied.
            this.adapter = adapter
            currentItem = newPage
        }
    }

    private fun toggleBars() {
        // A bar height above 0 means it is showing, so the bar collapses to 0 and the action bar
        // hides. Otherwise both come back at the base bar height.
        barEditionReaderExpansible?.let { expansible ->
            val activity = requireActivity() as NeoFlipNDEditionActivity
            if (expansible.layoutParams.height > 0) {
                expansible.layoutParams.height = 0
                expansible.requestLayout()
                activity.setActionBarVisible(false)
            } else {
                expansible.layoutParams.height =
                    resources.getDimension(R.dimen.neoflip_nd_edition_bottom_bar_height).toInt()
                expansible.requestLayout()
                activity.setActionBarVisible(true)
            }
            // Passes whether the bar's view is VISIBLE. The height changes above do not change
            // that flag.
            WindowCompat.setDecorFitsSystemWindows(requireActivity().window, expansible.visibility == View.VISIBLE)
        }
    }

    private fun setAdapter(pages: List<Page>) {
        // The adapter takes the current double-page, dark and online state, so each change to
        // those fields is followed by a call to this method that restores the position.
        val adapter = NeoFlipNDEditionAdapter(
            childFragmentManager,
            pages,
            isDoublePage(),
            isDarkMode,
            isOnline
        ) {
            // On a page tap, a bar opened past its base height animates back to that height. A bar
            // at base height or hidden is toggled instead.
            val expansibleHeight: Int =
                resources.getDimension(R.dimen.neoflip_nd_edition_bottom_bar_height).toInt()

            barEditionReaderExpansible?.let { it ->
                if (it.layoutParams.height > expansibleHeight)
                    slideSize(it.layoutParams.height, expansibleHeight)
                else
                    toggleBars()
            }
        }
        viewPager?.adapter = adapter
    }

    private fun showEdition() {
        val viewPager = viewPager ?: return
        val pages = pages ?: return

        setAdapter(pages)
        // A positive "pageId" argument takes precedence over "index". Either one is turned into a
        // pager position, so for example index 6 in double mode gives 3.
        arguments?.let {
            val pageId = it.getInt("pageId", 0)
            if (pageId > 0) {
                val index = pages.indexOfFirst { it.pageId == pageId }
                viewPager.currentItem = if (isDoublePage()) index / 2 + index % 2 else index
            } else {
                val index = it.getInt("index", -1)
                if (index > -1)
                    viewPager.currentItem = if (isDoublePage()) index / 2 + index % 2 else index
            }
        }
        // Initializes the status text and the activity's favorite icon for the starting page,
        // because the page listener fires only on later changes.
        setDescriptionReader(viewPager.currentItem)
        setFavoriteDefault(pages[getPageIndex(viewPager.currentItem)])
        // DepthPageTransformer animates swipes, and the true argument draws pages in reverse
        // order.
        viewPager.setPageTransformer(true, DepthPageTransformer())


        // Each page change refreshes the status text and the favorite icon. The listener is added
        // again every time showEdition runs.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                setDescriptionReader(position)
                setFavoriteDefault(pages[getPageIndex(viewPager.currentItem)])
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Looks up the page's issue by its own ed and publication code. It then tells the activity
     * whether that page is already a favorite.
     */
    private fun setFavoriteDefault(page: Page) {
        val datasourceReadonly =
            (requireActivity().application as MavenFlipApp).datasourceReadonly
        val issue = datasourceReadonly.getIssueByEd(page.ed)
        val cd = getCd(issue.idPublish!!)

        val isFavorite = datasourceReadonly.isFavorite(cd, issue.ed, page.pageId)
        (requireActivity() as NeoFlipNDEditionActivity).setFavorite(isFavorite)
    }

    private fun setTouch() {
        // The bar must already be bound, so this runs after onCreateView.
        val expansible = barEditionReaderExpansible ?: return

        // Dragging the bottom bar resizes it between the bar height and maxHeight
        expansible.setOnTouchListener { _, motionEvent ->
            when (motionEvent?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Records where the drag starts. Every move event then measures its distance
                    // from this point.
                    yTouch = motionEvent.y
                    Log.d("Debug", "ACTION_DOWN " + "X=" + motionEvent.x + "  Y=" + motionEvent.y)
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_UP -> {
                    // The bar animates to its end height only when the finger lifted at a
                    // different y, so a still tap leaves the height as it is.
                    if (yTouch != motionEvent.y) {
                        if (topFlow) {
                            slideSize(
                                expansible.layoutParams.height,
                                maxHeight
                            )
                        } else {
                            slideSize(
                                expansible.layoutParams.height,
                                (resources.getDimension(R.dimen.neoflip_nd_edition_bottom_bar_height)
                                    .toInt())
                            )
                        }
                    }
                    yTouch = null
                    Log.d("Debug", "ACTION_UP " + "X=" + motionEvent.x + "  Y=" + motionEvent.y)
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_MOVE -> {
                    if (yTouch != null) {
                        val layoutParams = expansible.layoutParams
                        // The finger moved down, so the bar shrinks by the distance moved but
                        // never below the base bar height, and the release will collapse it.
                        if (yTouch!! < motionEvent.y) {
                            val diff = motionEvent.y - yTouch!!
                            layoutParams.height = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Math.max(
                                    (layoutParams.height - diff).toInt(),
                                    (resources.getDimension(R.dimen.neoflip_nd_edition_bottom_bar_height)
                                        .toInt())
                                )
                            } else {
                                (layoutParams.height - diff).toInt().coerceAtLeast(
                                    (resources.getDimension(R.dimen.neoflip_nd_edition_bottom_bar_height)
                                        .toInt())
                                )
                            }
                            expansible.layoutParams = layoutParams
                            topFlow = false
                            Log.d(
                                "Debug",
                                "ACTION_MOVE " + "DESCENDO " + "X=" + motionEvent.x + "  Y=" + motionEvent.y
                            )
                        } else if (yTouch!! > motionEvent.y) {
                            // The finger moved up, so the bar grows by the distance moved, capped
                            // at maxHeight, and the release will open it fully.
                            val diff = yTouch!! - motionEvent.y
                            layoutParams.height = min(
                                (layoutParams.height + diff).toInt(),
                                maxHeight
                            )
                            expansible.layoutParams = layoutParams
                            Log.d(
                                "Debug",
                                "ACTION_MOVE " + "HEIGHT1=" + layoutParams.height + "  $yTouch $diff $maxHeight"
                            )
                            topFlow = true

                            Log.d(
                                "Debug",
                                "ACTION_MOVE " + "SUBINDO " + "X=" + motionEvent.x + "  Y=" + motionEvent.y
                            )
                        }
                        // The inner footer is shown on the first drag and sized to the bar height
                        // minus the base height. For example, a 200 px bar over a 56 px base gives
                        // a 144 px footer.
                        barEditionReaderFooterInner?.let {
                            if (it.visibility == View.GONE)
                                it.visibility = View.VISIBLE
                            val footerLayout = it.layoutParams
                            footerLayout.height =
                                (layoutParams.height - resources.getDimension(R.dimen.neoflip_nd_edition_bottom_bar_height)).toInt()
                            it.layoutParams = footerLayout
                            Log.d(
                                "Debug",
                                "ACTION_MOVE " + "HEIGHT2=" + layoutParams.height + "  " + resources.getDimension(R.dimen.neoflip_nd_edition_bottom_bar_height)
                            )
                        }
                        return@setOnTouchListener true
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    // A cancelled gesture clears the start point, so later moves are ignored until
                    // the next ACTION_DOWN.
                    yTouch = null
                    Log.d("Debug", "ACTION_CANCEL")
                    return@setOnTouchListener true
                }
            }
            // Every touch on the bar is consumed, so events do not pass to views beneath it.
            true
        }
    }

    private fun slideSize(from: Int, to: Int) {
        // Animates the bar height from one value to another over 300 ms. Each frame also resizes
        // the inner footer to the bar height minus the base height, so the two stay in step.
        val animator = ValueAnimator.ofInt(from, to)
        animator.duration = 300
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            barEditionReaderExpansible?.layoutParams?.height = value
            barEditionReaderExpansible?.requestLayout()
            barEditionReaderFooterInner?.let {
                val params = it.layoutParams
                params.height =
                    barEditionReaderExpansible!!.layoutParams.height - resources.getDimension(
                        R.dimen.neoflip_nd_edition_bottom_bar_height
                    )
                        .toInt()
                it.requestLayout()
            }
        }
        val set = AnimatorSet()
        set.play(animator)
        set.interpolator = AccelerateDecelerateInterpolator()
        set.start()
    }

    fun setDescriptionReader(position: Int) {
        // Returns while the activity is detached or finishing, because the configuration and
        // resources reads below would fail or be pointless.
        if (activity == null || requireActivity().isFinishing)
            return

        // The section title defaults to the one for the raw position, which is correct in
        // single-page mode.
        var book = getBook(position)
        var page = ""

        pages?.let { pages ->
            val app = (requireActivity().application as MavenFlipApp)
            page = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                && !app.config.isSinglePageLandscape
            ) {
                // In double page mode the first page stands alone, then pages come in pairs
                if (position != 0) {
                    // In double mode position p shows pages 2p - 1 and 2p (0-based), so its label
                    // and section come from index i. Position 2 gives i = 3 and the label "4".
                    val i = position * 2 - 1
                    book = getBook(i)
                    var text = "${i + 1}"
                    // The second number is added only while i + 1 is below the page count, minus 2
                    // when the second-to-last page is a zip entry. With 10 pages, position 2 gives
                    // "4 e 5" and position 5 gives "10".
                    text += if (i + 1 < pages.size - if (pages[pages.size - 2].image.endsWith(".zip")) 2 else 0)
                        " e ${i + 2}"
                    else ""
                    text
                } else "1"
            } else {
                (position + 1).toString()
            }
        }
        // The status line reads "Pág. N", prefixed with the section title when getBook found one.
        if (book.isNullOrBlank()) {
            txtStatusBar?.text = "Pág. $page"
        } else {
            txtStatusBar?.text = "$book - Pág. $page"
        }
    }

    /**
     * Scans the indexes from last to first and returns the title of the first entry whose 0-based
     * start page is at or before index. An entry with numberPage 0 matches every index.
     */
    private fun getBook(index: Int): String? {
        indexes?.let {
            for (i in (it.size - 1) downTo 0) {
                if (index >= it[i].numberPage - 1) {
                    return it[i].title
                }
            }
        }

        return null
    }

    private fun startRead() {
        // The volume button toggles. While audio plays, pressing it stops the service and restores
        // the controls.
        speechUtil?.let { speech ->
            if (speech.playing) {
                speech.stopService()
                stoppedRead()
                return
            }
        }

        val pages = pages ?: return
        val viewPager = viewPager ?: return
        // Reads the text for the page under the pager and starts speech once the LiveData delivers
        // it.
        getPageText(pages[getPageIndex(viewPager.currentItem)].pageId)
            .observe(viewLifecycleOwner) { text ->
                Log.d("SPEECH", "TEXTCONTENT => $text")
                startSpeech(text!!)
            }
    }

    private fun stoppedRead() {
        // Callers include the SpeechDelegate callbacks, so the UI changes run through
        // runOnUiThread. This runs at once on the main thread and is posted otherwise.
        val activity = requireActivity()
        activity.runOnUiThread {
            // Allows the screen to sleep again, hides the play bar and lets the user swipe pages.
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            playBar?.visibility = View.GONE
            viewPager?.setPagingEnabled(true)
            startedReadBottomEnabled(true)
        }
    }

    private fun startedRead() {
        val activity = requireActivity()
        activity.runOnUiThread {
            // While reading, the screen stays on, the play bar is shown and swiping is disabled,
            // so the page being read stays under the pager.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            playBar?.visibility = View.VISIBLE
            viewPager?.setPagingEnabled(false)
            startedReadBottomEnabled(false)
        }
    }

    private fun startedReadBottomEnabled(enabled: Boolean) {
        // imgVol is left out so it stays usable to stop the reading.
        listOf(imgPages, imgTextMode, imgMoon, imgSearch).forEach { view -> view?.isEnabled = enabled }
    }

    internal fun startSpeech(message: String) {
        // A new SpeechUtil is created on every call. Its delegate drives the flow: started shows
        // the reading UI and speaks the message, done either reads on or stops, and error and
        // finalized both restore the controls.
        speechUtil = SpeechUtil(object : SpeechDelegate {
            override fun error() {
                requireActivity().runOnUiThread {
                    Toast.makeText(
                        requireActivity(),
                        "Houve um erro ao carregar o áudio.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                stoppedRead()
            }

            override fun done() {
                requireActivity().runOnUiThread {
                    // The view may already be destroyed when speech finishes, and then there is
                    // nothing to update.
                    if (viewPager == null) return@runOnUiThread

                    val viewPager = viewPager!!
                    if (readUntilEnd) {
                        val adapter = viewPager.adapter
                        // On the last pager position, reading until the end stops. Otherwise the
                        // pager advances one position and NeoFlipNDEditionFragmentSpeakNextPage
                        // receives the next page's text.
                        if ((viewPager.currentItem + 1) == adapter!!.count) {
                            stoppedRead()
                        } else {
                            viewPager.currentItem = viewPager.currentItem + 1
                            pages?.let {
                                val observer =
                                    NeoFlipNDEditionFragmentSpeakNextPage(this@NeoFlipNDEditionFragment)
                                getPageText(it[getPageIndex(viewPager.currentItem)].pageId)
                                    .observe(viewLifecycleOwner) { text -> observer.invoke(text) }
                            }
                        }
                    } else {
                        stoppedRead()
                    }
                }
            }

            override fun started() {
                // The reading UI is shown before speech begins, because speech starts only once
                // the service reports it has started.
                startedRead()
                speechUtil?.speech(message)
            }

            override fun finalized() {
                stoppedRead()
            }
        })
        try {
            // A failure to start the service is shown as a toast with the exception message, and
            // the controls are left unchanged.
            speechUtil?.startService(requireContext())
        } catch (e: Exception) {
            Toast.makeText(requireContext(), e.message, Toast.LENGTH_LONG).show()
        }
    }

    private fun setButton(button: Button) {
        // The unselected look for a read-mode button: the plain background, the light text color
        // and the light play icon.
        button.setBackgroundResource(R.drawable.bg_play_read)
        button.setTextColor(resources.getColor(R.color.dynamic_read_light))
        button.setCompoundDrawablesWithIntrinsicBounds(
            resources.getDrawable(
                R.drawable.ic_book_play3_light,
                null
            ), null, null, null
        )
    }

    private fun setButtonSelected(button: Button) {
        // The selected look: the selected background, the dark text color and the dark play icon.
        button.setBackgroundResource(R.drawable.bg_play_read_selected)
        button.setTextColor(resources.getColor(R.color.dynamic_read_dark))
        button.setCompoundDrawablesWithIntrinsicBounds(
            resources.getDrawable(
                R.drawable.ic_book_play3_dark,
                null
            ), null, null, null
        )
    }

    /**
     * Returns LiveData that is filled later. In online mode the page's textURL is fetched through
     * IssueViewModel and forwarded by NeoFlipNDEditionFragmentPageTextForwarder. Offline, the
     * value is set at once from the datasource's stored text.
     */
    private fun getPageText(pageId: Int): LiveData<String> {
        val data = MutableLiveData<String>()
        if (isOnline) {
            // Kotlin's first throws NoSuchElementException when no loaded page has this pageId.
            val textURL = pages!!.first { page -> page.pageId == pageId }.textURL
            val observer = NeoFlipNDEditionFragmentPageTextForwarder(data)
            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
                .create(IssueViewModel::class.java)
                .getPageText(textURL)
                .observe(viewLifecycleOwner) { observer.invoke(it) }
        } else {
            val app = (requireActivity().application as MavenFlipApp)
            data.value = app.datasourceReadonly.getPageText(pageId).textContent
        }

        return data
    }
}
