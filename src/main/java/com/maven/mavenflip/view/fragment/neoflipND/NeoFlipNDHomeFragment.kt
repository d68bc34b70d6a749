/*
 * Shows a home screen built from the issue list: the first non-special issue becomes a cover with
 * open, download, favorite and share actions. Issues marked "S" fill a horizontal row that can be
 * expanded into a grid, and up to ten of the following issues fill a second grid. createView reads
 * the issues and binds everything; it runs when the view is created, on swipe-to-refresh, and
 * after each EventUpdatedCompleted from EventBus. Sticky EventDownloadUpdated events drive the
 * cover's download indicator, and onResume re-reads the cover issue's download state from
 * PdfController and the datasource. A loading overlay is hidden once loadCount reaches 2, which
 * combines view creation with the end of the issue update.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextPaint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.downloader.pdf.PdfController
import com.maven.mavenflip.events.EventDownloadUpdated
import com.maven.mavenflip.events.EventUpdatedCompleted
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.model.Publish
import com.maven.mavenflip.model.neoflipND.Favorite
import com.maven.mavenflip.model.neoflipND.LibraryEventEditionItem
import com.maven.mavenflip.util.DateUtil
import com.maven.mavenflip.util.DeviceUtil
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDClubActivity
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDEditionActivity
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDLoginCpfActivity
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDSubjectActivity
import com.maven.mavenflip.view.adapter.neoflipND.NeoFlipNDHomeAdapter
import com.maven.mavenflip.view.adapter.neoflipND.NeoFlipNDLibraryHomeHorizontalAdapter
import com.maven.mavenflip.viewmodel.IssueViewModel

import java.io.Serializable
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NeoFlipNDHomeFragment : Fragment() {
    /**
     * Holds the ed of the issue currently on the cover. createView sets it and onResume reads it;
     * while it is null, onResume leaves the download controls untouched.
     */
    private var edCover: String? = null
    private var swipeHome: SwipeRefreshLayout? = null
    private var btnOpenEdition: Button? = null
    private var btnCardClub: Button? = null
    private var btnTextMode: Button? = null
    private var layoutDownload: ViewGroup? = null
    private var progress: CircularProgressIndicator? = null
    private var imgCoverDownload: ImageView? = null
    private var imgCover: ImageView? = null
    private var imgFavorite: ImageView? = null
    private var imgCoverFavorite: ImageView? = null
    private var imgCoverShare: ImageView? = null
    private var txtDate: TextView? = null
    private var lblSeeAll: TextView? = null
    private var recyclerBooksEdition: RecyclerView? = null
    private var scrollViewMain: NestedScrollView? = null
    private var recyclerLastEditions: RecyclerView? = null
    /**
     * Stores the scroll offset of the main scroll view from the moment the special-issues row was
     * expanded into a grid, so collapsing the grid can scroll back there.
     */
    private var lastTopScroll = 0
    /**
     * Counts finished loading steps for verifyFinishLoad; the overlay hides only when the count
     * hits exactly 2.
     */
    private var loadCount = 0
    private var progressBar: ViewGroup? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Phones are locked to portrait, while tablets use UNSPECIFIED so the system picks the
        // orientation and getSpanCount can react to landscape.
        requireActivity().requestedOrientation =
            if (DeviceUtil.isTablet(requireContext())) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Registering subscribes both onEvent methods. Because one is sticky, the last
        // EventDownloadUpdated posted is delivered right at registration. The matching unregister
        // is in onDestroyView, so each view lifetime registers exactly once; EventBus refuses to
        // register the same subscriber twice.
        EventBus.getDefault().register(this)
        val view: View = inflater.inflate(R.layout.fragment_neo_flip_nd_home, container, false)

        progressBar = view.findViewById(R.id.progressBar)
        swipeHome = view.findViewById(R.id.swipeHome)
        btnOpenEdition = view.findViewById(R.id.btnOpenEdition)
        btnCardClub = view.findViewById(R.id.btnCardClub)
        btnTextMode = view.findViewById(R.id.btnTextMode)
        imgCoverDownload = view.findViewById(R.id.imgCoverDownload)
        layoutDownload = view.findViewById(R.id.layoutDownload)
        progress = view.findViewById(R.id.progress)
        imgCover = view.findViewById(R.id.imgCover)
        imgFavorite = view.findViewById(R.id.imgFavorite)
        imgCoverFavorite = view.findViewById(R.id.imgCoverFavorite)
        imgCoverShare = view.findViewById(R.id.imgCoverShare)
        txtDate = view.findViewById(R.id.txtDate)
        lblSeeAll = view.findViewById(R.id.lblSeeAll)
        recyclerBooksEdition = view.findViewById(R.id.recyclerBooksEdition)
        scrollViewMain = view.findViewById(R.id.scrollViewMain)
        recyclerLastEditions = view.findViewById(R.id.recyclerLastEditions)

        return view
    }

    override fun onDestroyView() {
        // Unregisters before the view goes away, so no event handler runs against a torn-down
        // layout.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The view references are cleared only when the fragment itself is destroyed, not when its
        // view is.
        this.progressBar = null
        this.swipeHome = null
        this.btnOpenEdition = null
        this.btnCardClub = null
        this.btnTextMode = null
        this.imgCoverDownload = null
        this.layoutDownload = null
        this.progress = null
        this.imgCover = null
        this.imgFavorite = null
        this.imgCoverFavorite = null
        this.imgCoverShare = null
        this.txtDate = null
        this.lblSeeAll = null
        this.recyclerBooksEdition = null
        this.scrollViewMain = null
        this.recyclerLastEditions = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar?.visibility = View.VISIBLE
        // The counter restarts at 0 for each new view. For example, if the application is not
        // loading issues, it goes to 1 here and the verifyFinishLoad call below makes it 2, hiding
        // the overlay. If issues are still loading, it reaches 1 here and reaches 2 only when
        // EventUpdatedCompleted arrives.
        loadCount = 0

        if (!(requireActivity().application as MavenFlipApp).loadingIssues) {
            loadCount++
        }

        // Pulling to refresh simply rebuilds the screen from the current issues. Every path
        // through createView and createRecycler turns the refresh spinner off again.
        swipeHome?.setOnRefreshListener {
            createView()
        }
        
        if (DeviceUtil.isTablet(requireContext())) {
            // On tablets the three buttons get a fixed width of 500 pixels.
            btnOpenEdition?.layoutParams?.width = 500
            btnCardClub?.layoutParams?.width = 500
            btnTextMode?.layoutParams?.width = 500
        } else {
            // On phones, the club button gets a global layout listener, which runs after layout,
            // when the button's real width is known. The listener receives the button and this
            // fragment.
            btnCardClub?.viewTreeObserver?.addOnGlobalLayoutListener(NeoFlipNDHomeFragmentCardClubButtonFitter(this.btnCardClub!!, this))
        }
        
        // The screen is built first, then this step is counted toward hiding the overlay.
        createView()

        verifyFinishLoad()
        
    }
    
    override fun onResume() {
        super.onResume()
        // Runs only once createView has chosen a cover issue. It then brings the download controls
        // in line with state that may have changed while the screen was hidden.
        edCover?.let {
            val app = requireActivity().application as MavenFlipApp
            val downloaderController = app.downloaderController
            // Reads the issue again from the datasource by its ed, so downloadStatus reflects the
            // stored value rather than the copy held when the cover was bound.
            val issue: Issue = app.datasourceReadonly.getIssueByEd(it)
            // The downloader is cast to PdfController to ask whether this ed is currently
            // downloading.
            val isDownloading: Boolean = (
                    downloaderController as PdfController
                    ).isDownloading(it)

            // While downloading, the progress layout replaces the cover's download icon; otherwise
            // the icon is shown.
            imgCoverDownload?.visibility = if (isDownloading) View.GONE else View.VISIBLE
            layoutDownload?.visibility = if (isDownloading) View.VISIBLE else View.GONE
            // A downloadStatus of 100 marks a complete download. The icon then becomes the
            // remove-edition drawable, tinted dark red below; any other status shows the download
            // drawable.
            imgCoverDownload?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    if (issue.downloadStatus == 100) R.drawable.ic_neoflip_harpers_remove_edition
                    else R.drawable.ic_neoflip_harpers_download
                )
            )
            if (issue.downloadStatus == 100)
                imgCoverDownload?.drawable?.let {
                    DrawableCompat.setTint(
                        it,
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.neoFlipHarpersDarkRed
                        )
                    )
                }
        }
    }

    /**
     * Measures the pixel width of this string drawn with the roboto font at fontSize.
     * getTextBounds returns the tight bounds of the drawn glyphs, which can be slightly narrower
     * than the text's advance width.
     */
    fun String.getWidth(context: Context, fontSize: Float): Float {
        val textPaint = TextPaint()
        textPaint.textSize = fontSize
        textPaint.setTypeface(ResourcesCompat.getFont(context, R.font.roboto))
        val textRect = Rect()
        textPaint.getTextBounds(this, 0, this.length, textRect)
        return textRect.width().toFloat()
    }

    // Shrinks the club button's text size until the text fits in 55% of the button width
    internal fun stretchButton(): Float {
        // Returns 0 when the club button is missing. Otherwise it starts from the button's current
        // text size, and the caller is responsible for applying the result.
        var textSize: Float = 0f
        btnCardClub?.let {
            textSize = it.textSize;
            // The limit uses the button's width at call time, so the result only makes sense after
            // layout. For example, with a width of 400 the limit is (400 * 0.55).toInt() = 220. If
            // the text measures 240 at size 42, the size drops by 1 each pass until the text
            // measures 220 or less. If the text already fits, the starting size is returned
            // unchanged.
            while (it.text.toString().getWidth(
                    requireContext(),
                    textSize
                ) > (it.width * 0.55).toInt()
            ) {
                textSize -= 1
            }
        }
        return textSize
    }


    // The progress is hidden once both the view and the issue update have finished loading
    private fun verifyFinishLoad() {
        loadCount++
        if (loadCount == 2) {
            progressBar?.visibility = View.GONE
        }
    }

    internal fun isFree(issue: Issue): Boolean {
        // Lowercases the access type with the default locale and compares it to the free-access
        // string resource. A match therefore requires that resource to be lowercase.
        return issue.acesso.lowercase(Locale.getDefault()) == this.getString(R.string.type_access_free)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventUpdatedCompleted) {
        Log.d("Debug", "EventUpdatedCompleted ")
        // The rebuild is skipped when the fragment is not attached, because createView needs
        // requireActivity.
        if (this.isAdded) {
            this.createView()
        }
        // Counted even when not attached; this is the second step that can hide the overlay when
        // issues were still loading in onViewCreated.
        verifyFinishLoad()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDownloadUpdated?) {
        if (this.isAdded) {
            event?.let {
                if (it.percent == 100) {
                    // Marks the download as complete: the remove-edition icon is tinted dark red
                    // and shown again, and the progress layout is hidden, matching what onResume
                    // shows for downloadStatus 100.
                    imgCoverDownload?.apply {
                        setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_neoflip_harpers_remove_edition
                            )
                        )
                        drawable?.let {
                            DrawableCompat.setTint(
                                it,
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.neoFlipHarpersDarkRed
                                )
                            )
                        }
                        visibility = View.VISIBLE
                    }
                    layoutDownload?.visibility = View.GONE
                } else {
                    progress?.apply {
                        // Inside apply, progress refers to the indicator's own progress property,
                        // so this sets the indicator value to the event's percent.
                        progress = it.percent
                    }
                }
            }
        }
    }

    internal fun openLogin(ed: String?, pageId: Int?) {
        // Starts the login screen with an optional ed and pageId; pageId is added only when
        // present. FLAG_ACTIVITY_CLEAR_TOP brings an existing login activity forward and closes
        // the activities above it instead of stacking a new copy.
        val intent = Intent(context, NeoFlipNDLoginCpfActivity::class.java)
        val bundle = Bundle()
        bundle.putString("ed", ed)
        if (pageId != null) bundle.putInt("pageId", pageId)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun createView() {
        // Calling the factory's create directly builds a new IssueViewModel on each call instead
        // of reusing one tied to a lifecycle, so each rebuild reads the issues afresh.
        val viewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(
            requireActivity().application
        )
        val viewModel: IssueViewModel = viewModelFactory.create(IssueViewModel::class.java)


        val allIssues: MutableList<Issue> = viewModel.getIssues().toMutableList()

        // With no issues at all, only the refresh spinner is stopped, and the views keep whatever
        // they showed before.
        if (!allIssues.isEmpty()) {
            // Special issues are split off for the book row. For example, for [A(S), B, C] the
            // book row gets [A], allIssues becomes [B, C], and B becomes the cover.
            val listIssueBook =
                allIssues.filter { it?.especial == "S" }.toMutableList()

            createRecyclerBook(listIssueBook)
            allIssues.removeAll(listIssueBook.toSet())
            // When every issue is special, the cover and the last-editions grid are left as they
            // were, and only the refresh spinner is stopped.
            if (allIssues.isEmpty()) {
                swipeHome?.isRefreshing = false
                return
            }

            val firstIssue = allIssues[0]

            // Recording the cover's ed lets onResume refresh its download state later.
            edCover = firstIssue?.ed
            this.context?.let {
                val drawable = ContextCompat.getDrawable(it, R.drawable.ic_neoflip_nd_open_edition)
                // setCompoundDrawables uses the drawable's bounds as given, so they must be set
                // first. Here the icon is 50 by 40 pixels, starting 30 pixels from the left.
                drawable?.setBounds(30, 0, 80, 40)
                btnOpenEdition?.apply {
                    setCompoundDrawables(drawable, null, null, null)
                    setOnClickListener {
                        val app = requireActivity().application as MavenFlipApp
                        // The edition opens for logged-in users or free issues; anyone else goes
                        // to login. This button sends no ed to login, while the cover image below
                        // passes the cover's ed.
                        if (app.isLogin() || firstIssue?.let { it1 -> isFree(it1) }!!) {
                            openEdition(firstIssue!!.ed, null)
                        } else {
                            openLogin(null, null)
                        }
                    }
                    setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.neoFlipNDCorHintBotaoPadrao
                        )
                    )
                }

                imgCover?.apply {
                    setOnClickListener {
                        val app = requireActivity().application as MavenFlipApp
                        if (app.isLogin() || firstIssue?.let { it1 -> isFree(it1) }!!) {
                            openEdition(firstIssue!!.ed, null)
                        } else {
                            openLogin(firstIssue!!.ed, null)
                        }
                    }
                    // Glide loads the cover image URL into the ImageView and ties the request to
                    // this fragment's lifecycle.
                    Glide.with(this@NeoFlipNDHomeFragment).load(firstIssue?.capaedicao).into(this)
                }
                imgFavorite?.apply { bringToFront() }


                // Tapping the progress layout cancels the cover issue's download, deletes its
                // stored data, and resets the indicator and icon to the not-downloaded state.
                layoutDownload?.setOnClickListener {
                    val app = (requireActivity().application as MavenFlipApp)
                    val downloaderController = app.downloaderController
                    (downloaderController as PdfController).cancelDownloadIssue(firstIssue!!.dbId)
                    app.deleteIssue(firstIssue.dbId)

                    progress?.progress = 0
                    imgCoverDownload?.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_neoflip_harpers_download
                        )
                    )
                    layoutDownload?.visibility = View.GONE
                    imgCoverDownload?.visibility = View.VISIBLE
                }
                // The download icon needs a login or a free issue. It re-reads the issue by dbId
                // so the choice between removing and downloading follows the stored
                // downloadStatus.
                imgCoverDownload?.apply {
                    setOnClickListener {
                        val application = requireActivity().application as MavenFlipApp
                        if (application.isLogin() || firstIssue?.let { it1 -> isFree(it1) }!!) {
                            val dado: Issue =
                                application.datasourceReadonly.getIssue(firstIssue!!.dbId)
                            // A finished download asks for confirmation before deleting. Declining
                            // does nothing, and setCancelable(false) means the user must choose
                            // one of the two buttons.
                            if (dado.downloadStatus == 100) {
                                val builder = AlertDialog.Builder(requireContext())
                                builder.setTitle("Edição")
                                    .setMessage("Deseja remover a edição?")
                                    .setPositiveButton("Sim") { _, _ ->
                                        application.deleteIssue(firstIssue.dbId)
                                        layoutDownload?.visibility = View.GONE
                                        progress?.progress = 0
                                        setImageDrawable(
                                            ContextCompat.getDrawable(
                                                requireContext(),
                                                R.drawable.ic_neoflip_harpers_download
                                            )
                                        )
                                    }
                                    .setNegativeButton("Não, vou manter") { _, _ -> }
                                    .setCancelable(false)
                                    .show()
                            } else {
                                // Queues the download and swaps the icon for the progress layout.
                                // From then on, EventDownloadUpdated events advance the indicator
                                // until percent reaches 100.
                                application.downloaderController.addIssueForDownload(dado.dbId)
                                layoutDownload?.visibility = View.VISIBLE
                                visibility = View.GONE
                            }
                        } else {
                            openLogin(null, null)
                        }
                    }
                }
                imgCoverFavorite?.apply {

                    val app = (requireActivity().application as MavenFlipApp)
                    val db = app.datasourceReadonly
                    // Favorites are keyed by the publication's cd together with the issue's ed.
                    // The initial star state comes from the database.
                    val publish: Publish = db.getPublish(firstIssue!!.idPublish)
                    val check = db.isFavorite(publish.cd, firstIssue.ed)

                    setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            if (check) R.drawable.ic_neoflip_nd_star_filled else R.drawable.ic_neoflip_nd_star
                        )
                    )
                    setColorFilter(
                        if (check) ContextCompat.getColor(
                            requireContext(),
                            R.color.neoFlipNDFavoritoSelecionado
                        ) else {
                            Color.BLACK
                        }
                    )

                    // The click re-reads the favorite state instead of trusting the value captured
                    // above, so repeated taps keep alternating correctly. It uses the same -1
                    // third argument for both insert and delete.
                    setOnClickListener {
                        val check =
                            db.isFavorite(publish.cd, firstIssue.ed)
                        if (check) {
                            db.deleteFavorite(publish.cd, firstIssue.ed, -1)
                            setImageDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.ic_neoflip_nd_star
                                )
                            )
                        } else {
                            db.insertFavorite(
                                publish.cd,
                                firstIssue.ed,
                                -1,
                                firstIssue.capaedicao,
                                firstIssue.data,
                                firstIssue.titulo
                            )
                            setImageDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.ic_neoflip_nd_star_filled
                                )
                            )
                        }

                        // The check value is the state before the toggle. For example, true means
                        // the favorite was just removed, so the star turns black; false means it
                        // was just added, so it gets the selected color.
                        setColorFilter(
                            if (check) {
                                Color.BLACK
                            } else {
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.neoFlipNDFavoritoSelecionado
                                )
                            }
                        )
                    }
                }

                imgCoverShare?.apply {
                    setOnClickListener {
                        // Shares plain text made of the otherMsg string resource, a space and the
                        // issue's share link, through the system chooser.
                        val param = firstIssue!!.linkshare
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "text/plain"
                        intent.putExtra(
                            Intent.EXTRA_TEXT,
                            this@NeoFlipNDHomeFragment.resources.getString(R.string.otherMsg) + " " + param
                        )
                        startActivity(Intent.createChooser(intent, "Share using generico"))
                    }
                }
            }


            txtDate?.apply {
                // The issue's data field is treated as epoch milliseconds for the Date. The
                // fitter, attached as a global layout listener, gets the formatted text and this
                // fragment.
                val text = DateUtil.formatCoverDate(Date(firstIssue!!.data))
                setText(text)
                this.viewTreeObserver.addOnGlobalLayoutListener(
                    NeoFlipNDHomeFragmentDateTextFitter(
                        this,
                        text,
                        this@NeoFlipNDHomeFragment
                    )
                )
            }

            lblSeeAll?.apply {
                // OR-ing in UNDERLINE_TEXT_FLAG underlines the label while keeping its other paint
                // flags.
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                setOnClickListener {
                    // The tag records the expanded state: null means the row is collapsed.
                    // Expanding switches the book recycler to a grid with getSpanCount columns and
                    // saves the current scroll offset.
                    if (tag == null) {
                        text = "Ver Menos"
                        tag = 1
                        recyclerBooksEdition?.layoutManager =
                            GridLayoutManager(requireContext(), getSpanCount())
                        scrollViewMain?.let {
                            lastTopScroll = it.scrollY
                        }
                    } else {
                        // Collapsing restores the horizontal list and scrolls back to the saved
                        // offset. The scroll is posted so it runs after the layout change has been
                        // applied.
                        text = "Ver Mais"
                        tag = null
                        recyclerBooksEdition?.let { recycler ->
                            recycler.layoutManager =
                                LinearLayoutManager(this@NeoFlipNDHomeFragment.context, LinearLayoutManager.HORIZONTAL, false)
                            scrollViewMain?.let { scroll ->
                                scroll.post {
                                    scroll.smoothScrollTo(0, lastTopScroll)
                                }
                            }
                        }
                    }
                }
                firstIssue!!.indexes
            }

            btnCardClub?.apply {
                val drawable: Drawable? = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_neoflip_nd_club_nd
                )
                // Same 50 by 40 pixel icon bounds as the open-edition button.
                drawable?.setBounds(30, 0, 80, 40)
                val wrappedDrawable = DrawableCompat.wrap(drawable!!)
                DrawableCompat.setTint(wrappedDrawable, Color.WHITE)
                setCompoundDrawables(drawable, null, null, null)
                // The club screen opens only for logged-in users; anyone else is sent to login.
                setOnClickListener {
                    val app = requireActivity().application as MavenFlipApp
                    if (app.isLogin()) {
                        val intent = Intent(requireActivity(), NeoFlipNDClubActivity::class.java)
                        startActivity(intent)
                    } else {
                        openLogin(null, null)
                    }
                }

                // The club button is hidden when the neoFlipNDLoginTipo string resource is exactly
                // "NONE".
                if (this@NeoFlipNDHomeFragment.resources.getString(R.string.neoFlipNDLoginTipo) == "NONE") {
                    visibility = View.GONE
                }
            }

            btnTextMode?.apply {
                val drawable: Drawable? = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_neoflip_nd_go_subject
                )
                // This icon is 40 by 40 pixels, starting 30 pixels from the left.
                drawable?.setBounds(30, 0, 70, 40)
                val wrappedDrawable = DrawableCompat.wrap(drawable!!)
                DrawableCompat.setTint(wrappedDrawable, Color.WHITE)
                setCompoundDrawables(drawable, null, null, null)
                setOnClickListener {
                    val app = requireActivity().application as MavenFlipApp
                    if (app.isLogin()) {
                        val intent =
                            Intent(requireActivity(), NeoFlipNDSubjectActivity::class.java)
                        // The whole cover issue is passed as a Serializable extra named "issue".
                        intent.putExtra("issue", firstIssue as Serializable?)
                        startActivity(intent)
                    } else {
                        openLogin(null, null)
                    }
                }
            }

            // After the cover issue is removed, at most ten issues go to the grid. For example, 15
            // remaining issues become 14, and the grid shows the first 10. subList is a view of
            // allIssues, not a separate list.
            allIssues.removeAt(0)

            val listIssue: MutableList<Issue> = if (allIssues.size > 10) {
                allIssues.subList(0, 10)
            } else {
                allIssues
            }

            createRecycler(listIssue)
        } else {
            swipeHome?.isRefreshing = false
        }
    }

    private fun getSpanCount(): Int {
        // Phones use 3 columns; tablets use 5 in portrait and 7 in landscape.
        var spanCount = 3
        if (DeviceUtil.isTablet(requireContext())) {
            spanCount = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                7
            } else {
                5
            }
        }
        return spanCount
    }

    private fun createRecyclerBook(listIssue: List<Issue>) {
        // The property is copied into a local so the null check also covers the later uses.
        // Without the view, nothing is built.
        val recyclerBooksEdition = recyclerBooksEdition
        if (recyclerBooksEdition != null) {
            val app = requireActivity().application as MavenFlipApp
            val myFavorite = app.datasourceReadonly
            val favorites = myFavorite.getFavorites(true)

            val listEdition: MutableList<LibraryEventEditionItem> = mutableListOf()

            // Each issue becomes one row item in the same order, so item positions match
            // listIssue. Both handlers receive listIssue itself.
            listIssue.forEach {
                listEdition.add(
                    LibraryEventEditionItem().apply {
                        this.ed = it!!.ed
                        this.title = it.titulo
                        this.date = Date(it.data)
                        thumb = it.capaedicao
                    }
                )
            }

            val libraryEventAdapter =
                NeoFlipNDLibraryHomeHorizontalAdapter(
                    listEdition,
                    favorites,
                    NeoFlipNDHomeFragmentBookFavoriteToggle(
                        listIssue,
                        app,
                        this
                    ),
                    NeoFlipNDHomeFragmentOpenBookEdition(
                        listIssue,
                        app,
                        this
                    )
                )


            recyclerBooksEdition.adapter = libraryEventAdapter
            // The row always starts horizontal. The see-all toggle is what swaps it for a grid.
            recyclerBooksEdition.layoutManager = LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false
            )
        }
    }

    private fun createRecycler(lstIssue: List<Issue>) {

        val app = requireActivity().application as MavenFlipApp
        val db = app.datasourceReadonly
        // The favorites are read once when the grid is built and handed to the adapter along with
        // the open and favorite-toggle handlers.
        val favorite: MutableList<Favorite> = db.getFavorites(true)
        val nDHomeAdapter =
            NeoFlipNDHomeAdapter(
                lstIssue,
                favorite,
                NeoFlipNDHomeFragmentOpenLastEdition(
                    app,
                    this
                ),
                NeoFlipNDHomeFragmentLastEditionFavoriteToggle(
                    db,
                    this
                )
                ,
                null
            )
        recyclerLastEditions?.apply {
            adapter = nDHomeAdapter
            layoutManager = GridLayoutManager(requireContext(), getSpanCount())
        }
        // Stopping the spinner here ends a pull-to-refresh that reached the end of createView.
        swipeHome?.isRefreshing = false

    }

    internal fun openEdition(ed: String, pageId: Int?) {
        // Starts the edition reader with the ed and, when given, a pageId. activity?.startActivity
        // does nothing if the fragment has already been detached.
        val intent = Intent(requireActivity(), NeoFlipNDEditionActivity::class.java)
        val bundle = Bundle()
        bundle.putString("ed", ed)
        if (pageId != null) bundle.putInt("pageId", pageId)
        intent.putExtras(bundle)
        activity?.startActivity(intent)
    }
}
