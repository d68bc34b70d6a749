/*
 * Runs a library screen in four modes held in typeView: a dashboard, an event's editions, a text
 * search and an advanced search. loadManager is the single entry point: it resets paging, toggles
 * the dashboard, filter and search sections, and then calls either loadDataDashboard or
 * loadResults. Both paths end in finishResults, which builds a fresh grid adapter for page 1 and
 * appends to it for later pages, with a scroll listener asking for the next page. Download
 * progress arrives as sticky EventBus events while the fragment is resumed. It is drawn only on
 * the one row most recently bound through setDownloadStatus (progressTemp, imgTemp, layoutTemp).
 * The back callback returns to the dashboard before it lets the activity handle back.
 */
package com.maven.mavenflip.view.fragment.neoflip

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.downloader.pdf.PdfController
import com.maven.mavenflip.events.EventDownloadUpdated
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.model.neoflipND.IssueInterface
import com.maven.mavenflip.model.neoflipND.LibraryAdvancedBag
import com.maven.mavenflip.model.neoflipND.LibraryEventEditionItem
import com.maven.mavenflip.model.neoflipND.LibraryEventItem
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.util.DateUtil
import com.maven.mavenflip.util.DeviceUtil
import com.maven.mavenflip.util.NeoFlipArrayAdapter
import com.maven.mavenflip.util.NeoFlipLibraryProgressTime
import com.maven.mavenflip.util.extension.onSubmit
import com.maven.mavenflip.view.activity.neoflip.NeoFlipLoginActivity
import com.maven.mavenflip.view.activity.neoflip.NeoFlipMainActivity
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDEditionActivity
import com.maven.mavenflip.view.adapter.neoflip.NeoFlipLibraryHomeAdapter
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersListEditionAdapter
import com.maven.mavenflip.viewmodel.IssueViewModel
import com.maven.mavenflip.viewmodel.LibraryViewModel

import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The host activity must be a NeoFlipMainActivity and the application a MavenFlipApp, because both
 * are cast directly in many methods. All view fields are nullable and reached with ?., so a view
 * missing from the layout is skipped rather than failing.
 */
class NeoFlipLibraryFragment : Fragment() {

    private var recyclerResults: RecyclerView? = null
    private var progressBar: CircularProgressIndicator? = null
    private var nestedScroll: NestedScrollView? = null
    /**
     * Created in onViewCreated, re-added in onStart and removed in onStop, so back presses are
     * only intercepted while the fragment is started.
     */
    private var callback: OnBackPressedCallback? = null
    /**
     * Position 0 means oldest and maps to "asc" in loadResults; position 1 means most recent and
     * maps to "desc".
     */
    private var spinnerOrder: Spinner? = null

    private var txtTitle1: TextView? = null
    private var imgCover1: ImageView? = null
    private var txtProgressTime1: TextView? = null
    private var layoutFirstEdition: ViewGroup? = null
    private var layoutOptions1: ViewGroup? = null
    private var imgOptions1: ImageView? = null
    private var txtTitle2: TextView? = null
    private var imgCover2: ImageView? = null
    private var txtProgressTime2: TextView? = null
    private var layoutMoreAccess: ViewGroup? = null
    private var layoutOptions2: ViewGroup? = null
    private var imgOptions2: ImageView? = null
    private var txtTitle3: TextView? = null
    private var imgCover3: ImageView? = null
    private var txtProgressTime3: TextView? = null
    private var layoutOneYearAgo: ViewGroup? = null
    private var layoutOptions3: ViewGroup? = null
    private var imgOptions3: ImageView? = null
    private var txtAdvancedSearch: TextView? = null
    /**
     * Internal rather than private so that other code in the same module can reach the dashboard
     * event list.
     */
    internal var recyclerMain: RecyclerView? = null
    private var layoutDashboard: ViewGroup? = null
    private var layoutFilterOrder: ViewGroup? = null
    private var txtTitle: TextView? = null
    private var txtTitleEvent: TextView? = null
    private var layoutProgress: NeoFlipLibraryProgressTime? = null
    private var viewLine1: View? = null
    private var viewLine2: View? = null
    private var layoutSearchGroup: ViewGroup? = null
    private var layoutSearchInnerGroup: ViewGroup? = null
    private var txtSearch: EditText? = null
    private var imgSearch: ImageView? = null
    private var txtTitleLibraryYear: TextView? = null

    private var layoutResults: ViewGroup? = null
    private var txtResultTitle: TextView? = null

    /**
     * These three hold the single download row currently being tracked, and setDownloadStatus
     * overwrites them. progressTemp's tag carries the edition's ed string, which onEvent compares
     * with each event's ed before it updates anything.
     */
    internal var progressTemp: CircularProgressIndicator? = null
    internal var imgTemp: ImageView? = null
    internal var layoutTemp: ViewGroup? = null

    /**
     * A window y coordinate recorded by scrollToEditions; each first-page finishResults scrolls
     * nestedScroll to it.
     */
    private var yPosition = 0

    /**
     * Filled from R.string.cd in onViewCreated before the first loadManager, because every view
     * model query and the login intent use it.
     */
    var cd: String = ""

    /**
     * The current mode. It drives the section visibility in loadManager, the branch taken in
     * loadResults, the back handling and whether the scroll pager may fetch more.
     */
    internal var typeView = NeoFlipLibraryTypeView.DashBoard
    /**
     * The 1-based results page. loadManager and the order spinner reset it to 1, and finishResults
     * creates a new adapter only when it is 1.
     */
    private var page = 1
    /**
     * Total pages reported by the last search response. The dashboard sets it to 1 so paging never
     * goes past the first page.
     */
    private var pageCount = 0
    /**
     * Counts how many of the two dashboard LiveData callbacks (covers and events) have delivered;
     * the progress bar is hidden when it reaches 2.
     */
    private var loadServiceCount = 0
    /**
     * Must be set before switching to Events mode, since loadResults dereferences it with !!.
     */
    internal var libraryEvent: LibraryEventItem? = null
    /**
     * Back from a non-dashboard mode returns to the dashboard only when this is DashBoard or
     * Events; search() sets it to DashBoard.
     */
    internal var returnTypeView = NeoFlipLibraryTypeView.DashBoard


    /**
     * Does not scroll by itself. It stores the results section's current top, in window
     * coordinates, so that the next first-page finishResults can scroll there. If either view is
     * null, the previous yPosition is kept.
     */
    fun scrollToEditions() {
        if (nestedScroll != null && layoutResults != null) {
            val scrollBounds = Rect()
            layoutResults!!.getGlobalVisibleRect(scrollBounds)
            yPosition = scrollBounds.top
        }
    }

    /**
     * For example, a tablet in landscape gets 6 columns, a tablet in portrait 4, and a phone 2.
     * Phones are locked to portrait in onCreateView, so orientation only matters on tablets.
     */
    private fun getSpanCount(): Int {
        return if (DeviceUtil.isTablet(requireContext())) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 6 else 4
        } else {
            2
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Phones are forced to portrait while tablets may rotate freely; this setting applies to
        // the whole host activity, not just this fragment.
        requireActivity().requestedOrientation =
            if (DeviceUtil.isTablet(requireContext())) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val ret: View = inflater.inflate(R.layout.fragment_neo_flip_library, container, false)
        imgCover1 = ret.findViewById(R.id.imgCover1)
        imgCover2 = ret.findViewById(R.id.imgCover2)
        imgCover3 = ret.findViewById(R.id.imgCover3)
        imgOptions1 = ret.findViewById(R.id.imgOptions1)
        imgOptions2 = ret.findViewById(R.id.imgOptions2)
        imgOptions3 = ret.findViewById(R.id.imgOptions3)
        imgSearch = ret.findViewById(R.id.imgSearch)
        layoutOptions1 = ret.findViewById(R.id.layoutOptions1)
        layoutOptions2 = ret.findViewById(R.id.layoutOptions2)
        layoutOptions3 = ret.findViewById(R.id.layoutOptions3)
        layoutFilterOrder = ret.findViewById(R.id.layoutFilterOrder)
        layoutProgress = ret.findViewById(R.id.layoutProgress)
        layoutSearchGroup = ret.findViewById(R.id.layoutSearchGroup)
        layoutSearchInnerGroup = ret.findViewById(R.id.layoutSearchInnerGroup)
        txtTitle1 = ret.findViewById(R.id.txtTitle1)
        txtTitle2 = ret.findViewById(R.id.txtTitle2)
        txtTitle3 = ret.findViewById(R.id.txtTitle3)
        layoutDashboard = ret.findViewById(R.id.layoutDashboard)
        layoutFirstEdition = ret.findViewById(R.id.layoutFirstEdition)
        layoutMoreAccess = ret.findViewById(R.id.layoutMoreAccess)
        layoutOneYearAgo = ret.findViewById(R.id.layoutOneYearAgo)
        layoutResults = ret.findViewById(R.id.layoutResults)
        nestedScroll = ret.findViewById(R.id.nestedScroll)
        recyclerMain = ret.findViewById(R.id.recyclerMain)
        recyclerResults = ret.findViewById(R.id.recyclerResults)
        txtAdvancedSearch = ret.findViewById(R.id.txtAdvancedSearch)
        txtProgressTime1 = ret.findViewById(R.id.txtProgressTime1)
        txtProgressTime2 = ret.findViewById(R.id.txtProgressTime2)
        txtProgressTime3 = ret.findViewById(R.id.txtProgressTime3)
        txtResultTitle = ret.findViewById(R.id.txtResultTitle)
        txtSearch = ret.findViewById(R.id.txtSearch)
        txtTitle = ret.findViewById(R.id.txtTitle)
        txtTitleEvent = ret.findViewById(R.id.txtTitleEvent)
        txtTitleLibraryYear = ret.findViewById(R.id.txtTitleLibraryYear)
        progressBar = ret.findViewById(R.id.progress)
        spinnerOrder = ret.findViewById(R.id.spinnerOrder)
        viewLine1 = ret.findViewById(R.id.viewLine1)
        viewLine2 = ret.findViewById(R.id.viewLine2)

        return ret
    }

    /**
     * Re-attaches the back callback that onStop removed. It is bound to the view lifecycle, so it
     * is dropped automatically when the view is destroyed.
     */
    override fun onStart() {
        super.onStart()
        callback?.let {
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, it)
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onResume: while stopped, no download events reach
        // onEvent. Because the subscription is sticky, the latest event is delivered again on the
        // next registration.
        EventBus.getDefault().unregister(this)
        callback?.remove()
    }

    /**
     * Registering here rather than in onStart means download progress is only applied while the
     * fragment is resumed.
     */
    override fun onResume() {
        super.onResume()

        (requireActivity() as NeoFlipMainActivity).hideShowSearch(false)

        // onResume can follow onPause without onStop, so the fragment may still be registered
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An "advancedBag" argument switches to SearchAdvanced before loadManager, so the first
        // load already runs the advanced query with that bag.
        if (arguments?.getSerializable("advancedBag") != null) {
            this.typeView = NeoFlipLibraryTypeView.SearchAdvanced
        }

        // Must come before loadManager, because the dashboard and search queries pass cd.
        cd = getString(R.string.cd)

        loadManager()

        // Submitting the search field behaves exactly like tapping the search icon below: it runs
        // the text search and jumps back to the top.
        txtSearch?.onSubmit {
            search()

            //scroll to top
            nestedScroll?.scrollTo(0, 0)
        }
        // Replaces this screen with the advanced search fragment and shows a back arrow in the
        // host.
        txtAdvancedSearch?.setOnClickListener {
            (requireActivity() as NeoFlipMainActivity).showFragment(
                NeoFlipLibraryAdvancedSearchFragment()
            )
            (requireActivity() as NeoFlipMainActivity).setNavigationBack()
        }

        // Enabled from the start. In dashboard mode it turns itself off, re-dispatches the press
        // so the next handler in the dispatcher (or the activity default) takes it, then turns
        // itself back on to intercept later presses. In other modes it consumes the press and
        // returns to the dashboard when returnTypeView allows; otherwise the press is swallowed
        // and nothing happens.
        callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (typeView == NeoFlipLibraryTypeView.DashBoard) {
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                    return
                }
                if (returnTypeView == NeoFlipLibraryTypeView.DashBoard || returnTypeView == NeoFlipLibraryTypeView.Events) {
                    typeView = NeoFlipLibraryTypeView.DashBoard
                    loadManager()
                }
            }
        }
        requireActivity().onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, callback!!)

        // Two fixed entries, oldest then most recent, with most recent (index 1) selected by
        // default so searches start in descending order.
        spinnerOrder?.let { newSpinnerOrder ->
            val adapter = NeoFlipArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_item,
                listOf(getString(R.string.neoflip_oldest), getString(R.string.neoflip_most_recent))
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            newSpinnerOrder.adapter = adapter
            newSpinnerOrder.setSelection(1)

            // Changing the order outside the dashboard empties the current results list and
            // reloads page 1 with the new order. On the dashboard a selection change does nothing.
            newSpinnerOrder.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        if (typeView != NeoFlipLibraryTypeView.DashBoard) {
                            recyclerResults?.let { recycler ->
                                val adapter = recycler.adapter as NeoFlipHarpersListEditionAdapter?
                                adapter?.lstIssue?.clear()
                                adapter?.notifyDataSetChanged()
                                // Restarting at page 1 makes finishResults build a new adapter and
                                // scroll pager instead of appending to the cleared list.
                                page = 1

                                loadResults()
                            }
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
        }

        imgSearch?.setOnClickListener {
            search()

            //scroll to top
            nestedScroll?.scrollTo(0, 0)
        }

        (requireActivity() as NeoFlipMainActivity).setDarkMode()
    }


    /**
     * Switches to text search with back returning to the dashboard. loadManager then reads
     * txtSearch through loadResults, so the typed text is used as it stands at this moment.
     */
    private fun search() {

        this.typeView = NeoFlipLibraryTypeView.Search
        this.returnTypeView = NeoFlipLibraryTypeView.DashBoard


        this.loadManager()

        //hide the keyboard.
        val imm =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Closes the soft keyboard after the query has been started, and then moves focus to the
        // results list.
        imm.hideSoftInputFromWindow(requireView().windowToken, 0)

        recyclerResults?.let { recycler ->
            recycler.requestFocus()
        }
    }


    /**
     * Reads the current dark mode setting on every call and recolors the separators, the progress
     * strip, the search bar and the spinner. Nothing is cached, so calling it again after a theme
     * change re-applies the right colors.
     */
    fun setDarkMode() {

        val darkMode = DarkModeUtil.isDarkMode(requireContext())
        val backColor = ContextCompat.getColor(
            requireContext(), if (darkMode)
                R.color.neoFlipBackColorDark else R.color.neoFlipBackColor
        )

        val viewsLine =
            arrayOf(
                viewLine1,
                viewLine2
            )

        // Parsed once per call below and applied as a plain ColorDrawable background to each
        // separator that exists.
        val lineColor = if (darkMode) "#3d3d3d" else "#eeeeee"

        for (item in viewsLine) {
            item?.let { view ->
                view.background = ColorDrawable(Color.parseColor(lineColor))
            }
        }

        layoutProgress?.let { layout ->
            layout.background = ColorDrawable(backColor)
            // colorBack is set to the same fixed value in both modes; invalidate forces the custom
            // view to redraw with it.
            layout.colorBack = Color.parseColor("#549966CC")
            layout.invalidate()
        }

        layoutSearchGroup?.let { group ->
            val colorBackToolbar = ContextCompat.getColor(
                requireContext(),
                if (darkMode)
                    R.color.neoFlipBackColorDarkToolbar
                else
                    R.color.neoFlipBackColorToolbar
            )

            group.background = ColorDrawable(colorBackToolbar)
        }

        // A rounded rectangle with a 12 px radius (GradientDrawable radii are in pixels). Dark
        // mode uses a zero-width stroke on a filled background; light mode uses a 1 px stroke on
        // white. The hint color and the icon tint change along with it.
        layoutSearchInnerGroup?.let { searchGroup ->
            val shape = GradientDrawable().apply {
                if (darkMode) {
                    setStroke(0, Color.WHITE)
                    setColor(Color.parseColor("#464646"))

                    txtSearch?.setHintTextColor(Color.parseColor("#E7E7E7"))
                    imgSearch?.setColorFilter(Color.parseColor("#E7E7E7"))
                } else {
                    setColor(Color.WHITE)
                    setStroke(1, Color.parseColor("#e0e0e0"))
                    txtSearch?.setHintTextColor(Color.parseColor("#373737"))
                    imgSearch?.setColorFilter(Color.parseColor("#373737"))
                }
                cornerRadius = 12f
            }

            searchGroup.background = shape
        }

        val backPopup = if (darkMode) "#3e3e3e" else "#FFFFFF"
        spinnerOrder?.let { spinner ->
            spinner.background = ContextCompat.getDrawable(
                requireContext(),
                if (darkMode)
                    R.drawable.bg_neoflip_spinner_dark
                else
                    R.drawable.bg_neoflip_spinner_normal
            )
        }
        // The dropdown popup gets its own background because the spinner background drawable set
        // above does not cover it.
        spinnerOrder?.setPopupBackgroundDrawable(ColorDrawable(Color.parseColor(backPopup)))
    }

    /**
     * Public entry used to force a mode, such as Events after libraryEvent is set, before running
     * the normal reload.
     */
    fun loadManager(forceTypeView: NeoFlipLibraryTypeView) {
        this.typeView = forceTypeView

        this.loadManager()
    }

    /**
     * Always restarts at page 1. For example, Search hides the dashboard and search bar and shows
     * the order filter, while DashBoard does the opposite. The results section stays visible in
     * every mode, because the dashboard also lists all local editions in it. The host toolbar
     * switches between a home icon with no bottom line and a back arrow with one.
     */
    internal fun loadManager() {
        page = 1
        layoutResults?.visibility = View.VISIBLE

        layoutDashboard?.visibility =
            if (typeView == NeoFlipLibraryTypeView.DashBoard) View.VISIBLE else View.GONE
        layoutFilterOrder?.visibility =
            if (typeView == NeoFlipLibraryTypeView.SearchAdvanced || typeView == NeoFlipLibraryTypeView.Search) View.VISIBLE else View.GONE
        layoutSearchGroup?.visibility =
            if (typeView == NeoFlipLibraryTypeView.DashBoard) View.VISIBLE else View.GONE

        val host = requireActivity() as NeoFlipMainActivity
        if (typeView == NeoFlipLibraryTypeView.DashBoard) {
            loadDataDashboard()
            host.setBottomLineToolbar(false)
            host.setNavigationHome()
        } else {
            loadResults()
            host.setBottomLineToolbar(true)
            host.setNavigationBack()
        }
    }


    /**
     * Sticky and delivered on the main thread. A percent of 100 for the tracked row's ed swaps the
     * row to the remove icon, hides the progress layout and refreshes the results adapter's
     * download list from the datasource. Any other percent updates the progress only when the tags
     * match: an event for "X" at 40 with progressTemp tagged "X" sets the progress to 40, while an
     * event for another ed is only logged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDownloadUpdated?) {
        // Update list
        event?.let { newEvent ->
            val percent = newEvent.percent

            if (percent == 100) {
                if (progressTemp != null && progressTemp!!.tag as String == newEvent.ed) {
                    imgTemp?.visibility = View.VISIBLE
                    imgTemp?.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_neoflip_harpers_remove_edition
                        )
                    )
                    layoutTemp?.visibility = View.GONE

                    recyclerResults?.let { recycler ->
                        val adapterResults = recycler.adapter as NeoFlipHarpersListEditionAdapter
                        // Replaces the adapter's download list so that rows bound later see the
                        // finished download; rows already shown are not rebound here.
                        adapterResults.lstDownload = (
                            (requireActivity().application as MavenFlipApp).datasourceReadonly.allIssueDownloads
                        )
                    }
                }
            } else {
                if (progressTemp != null && progressTemp!!.tag != null) {
                    val currentEd = progressTemp!!.tag as String
                    if (currentEd == newEvent.ed) {
                        progressTemp!!.progress = newEvent.percent
                        Log.d("NeoFlipLibraryFragment", "PROGRESS " + newEvent.percent)
                    } else {
                        Log.d("NeoFlipLibraryFragment", "PROGRESS ED " + newEvent.ed + "    " + currentEd)
                    }
                } else {
                    Log.d("NeoFlipLibraryFragment", "PROGRESS FORA " + newEvent.percent)
                }
            }
        }
    }


    /**
     * Starts two asynchronous loads, covers and events, each of which increments loadServiceCount,
     * and then synchronously lists every locally stored issue in the results grid. The view model
     * comes from the factory's create(), so each call builds a new instance instead of reusing one
     * from a ViewModelStore.
     */
    private fun loadDataDashboard() {
        //get viewModel
        val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
            .create(LibraryViewModel::class.java)

        progressBar?.run {
            visibility = View.VISIBLE
            loadServiceCount = 0
        }

        txtTitle?.text =
            getString(R.string.neoflip_library_welcome_1) +
                    getString(R.string.filtro_ano_inicial)

        txtTitleEvent?.text = getString(R.string.neoflip_special_editions)

        // Covers fill the three slots in reverse order: item 0 goes to slot 3, item 1 to slot 2
        // and item 2 to slot 1. With two covers, slots 3 and 2 are filled and slot 1 keeps
        // whatever it showed before. Tapping a cover's parent opens the edition when logged in,
        // and otherwise opens the login screen with that ed.
        viewModel.getLibraryCover(cd).observe(viewLifecycleOwner) { libraryCover ->
            if (libraryCover.isNotEmpty()) {
                imgCover3?.let { imgCover ->
                    Glide.with(requireContext())
                        .load(libraryCover[0].thumb)
                        .into(imgCover)

                    val parent = imgCover.parent as ViewGroup
                    parent.setOnClickListener {
                        if ((requireActivity().application as MavenFlipApp).isLogin)
                            openEdition(libraryCover[0].ed, null)
                        else
                            openLogin(libraryCover[0].ed)
                    }

                    imgCover.background = ContextCompat.getDrawable(
                        requireContext(),
                        if (DarkModeUtil.isDarkMode(requireContext()))
                            R.drawable.bg_neoflip_image_border_dark
                        else
                            R.drawable.bg_neoflip_image_border_normal
                    )
                }
                txtTitle3?.let { txtTitle ->
                    txtTitle.text = DateUtil.formatDefault(libraryCover[0].date)
                }

                // The options icon only shows its options panel, while tapping the panel itself
                // toggles it between visible and gone.
                imgOptions3?.let { imgOptions ->
                    imgOptions.setOnClickListener {
                        layoutOptions3?.visibility = View.VISIBLE
                    }
                }
                layoutOptions3?.let { layout ->
                    layout.setOnClickListener {
                        layout.visibility =
                            if (layout.visibility == View.GONE) View.VISIBLE else View.GONE
                    }
                }
            }
            if (libraryCover.size > 1) {
                imgCover2?.let { imgCover ->
                    Glide.with(requireContext())
                        .load(libraryCover[1].thumb)
                        .into(imgCover)

                    val parent = imgCover.parent as ViewGroup
                    parent.setOnClickListener {
                        if ((requireActivity().application as MavenFlipApp).isLogin)
                            openEdition(libraryCover[1].ed, null)
                        else
                            openLogin(libraryCover[1].ed)
                    }

                    imgCover.background = ContextCompat.getDrawable(
                        requireContext(),
                        if (DarkModeUtil.isDarkMode(requireContext()))
                            R.drawable.bg_neoflip_image_border_dark
                        else
                            R.drawable.bg_neoflip_image_border_normal
                    )
                }
                txtTitle2?.let { txtTitle ->
                    txtTitle.text = DateUtil.formatDefault(libraryCover[1].date)
                }

                imgOptions2?.let { imgOptions ->
                    imgOptions.setOnClickListener {
                        layoutOptions2?.visibility = View.VISIBLE
                    }
                }
                layoutOptions2?.let { layout ->
                    layout.setOnClickListener {
                        layout.visibility =
                            if (layout.visibility == View.GONE) View.VISIBLE else View.GONE
                    }
                }
            }
            if (libraryCover.size > 2) {
                imgCover1?.let { imgCover ->
                    Glide.with(requireContext())
                        .load(libraryCover[2].thumb)
                        .into(imgCover)

                    val parent = imgCover.parent as ViewGroup
                    parent.setOnClickListener {
                        if ((requireActivity().application as MavenFlipApp).isLogin)
                            openEdition(libraryCover[2].ed, null)
                        else
                            openLogin(libraryCover[2].ed)
                    }

                    imgCover.background = ContextCompat.getDrawable(
                        requireContext(),
                        if (DarkModeUtil.isDarkMode(requireContext()))
                            R.drawable.bg_neoflip_image_border_dark
                        else
                            R.drawable.bg_neoflip_image_border_normal
                    )
                }
                txtTitle1?.let { txtTitle ->
                    txtTitle.text = DateUtil.formatDefault(libraryCover[2].date)
                }

                imgOptions1?.let { imgOptions ->
                    imgOptions.setOnClickListener {
                        layoutOptions1?.visibility = View.VISIBLE
                    }
                }
                layoutOptions1?.let { layout ->
                    layout.setOnClickListener {
                        layout.visibility =
                            if (layout.visibility == View.GONE) View.VISIBLE else View.GONE
                    }
                }
            }
            // This callback and the events callback below each count once; whichever arrives
            // second hides the progress bar.
            loadServiceCount++
            if (loadServiceCount == 2) {
                progressBar?.run {
                    visibility = View.GONE
                }
            }
        }

        // Favorites and downloads are read once when the event list arrives and handed to the
        // adapter together with the helper objects that act on this fragment.
        viewModel.getLibraryEvent(cd).observe(viewLifecycleOwner) { libraryEvent ->
            val app = requireActivity().application as MavenFlipApp
            val favorites = app.datasourceReadonly.getFavorites(true)
            val lstDownload = app.datasourceReadonly.allIssueDownloads

            val adapter = NeoFlipLibraryHomeAdapter(
                libraryEvent,
                viewLifecycleOwner,
                favorites,
                lstDownload,
                NeoFlipLibraryFragmentEventEditionFavoriteToggle(app, this),
                NeoFlipLibraryFragmentEventEditionsLoader(viewModel, this),
                NeoFlipLibraryFragmentShowEventEditions(this),
                NeoFlipLibraryFragmentOpenEventEdition(this),
                NeoFlipLibraryFragmentDownloadOrDelete(app, this),
                NeoFlipLibraryFragmentDownloadStatusBinder(this),
                NeoFlipLibraryFragmentDownloadCancel(this),
                NeoFlipLibraryFragmentRecycledProgressRelease(this)
            )
            recyclerMain?.let { recycler ->
                val mLayoutManager = LinearLayoutManager(
                    recycler.context,
                    LinearLayoutManager.VERTICAL,
                    false
                )

                recycler.layoutManager = mLayoutManager
                recycler.adapter = adapter
            }

            // The special editions header is hidden when there are no events.
            txtTitleEvent?.visibility =
                if (libraryEvent.isEmpty()) View.GONE else View.VISIBLE

            loadServiceCount++
            if (loadServiceCount == 2) {
                progressBar?.run {
                    visibility = View.GONE
                }
            }
        }

        val app = requireActivity().application as MavenFlipApp
        // Converts each stored Issue into the IssueInterface shape that finishResults expects.
        // data is treated as epoch milliseconds, which finishResults turns back into the same
        // number through date.time.
        val lst = app.datasourceReadonly.allIssue.map {
            LibraryEventEditionItem().apply {
                this.ed = it.ed
                this.date = Date(it.data)
                this.thumb = it.capaedicao
                this.title = it.titulo
            }
        }

        // With pageCount 1, the dashboard list can never request a second page.
        pageCount = 1
        txtTitleLibraryYear?.text = getString(R.string.neoflip_all_editions)

        // An empty name makes finishResults hide the results title. finishResults also hides the
        // progress bar, so the next line shows it again while either dashboard callback is still
        // pending.
        finishResults(
            lst,
            ""
        )
        if (loadServiceCount < 2) progressBar?.visibility = View.VISIBLE

        // Each of the three cover columns gets a third of the full screen width; for example, 1080
        // px gives 360 px. The system display metrics are used, not the fragment's own size.
        val displayMetrics = Resources.getSystem().displayMetrics
        val width1 = displayMetrics.widthPixels / 3 // 3 colunas

        // Define largura dinâmica para todas as colunas
        listOf(txtProgressTime1, txtProgressTime2, txtProgressTime3).forEach {
            it?.layoutParams?.width = width1
        }
        listOf(layoutFirstEdition, layoutMoreAccess, layoutOneYearAgo).forEach {
            it?.layoutParams?.width = width1
        }
    }


    /**
     * Asks for confirmation in a dialog that cannot be dismissed by tapping outside. On yes, it
     * looks up the stored issue by ed, deletes it by its dbId and resets the row's icon to
     * download. On no, nothing changes.
     */
    internal fun deleteEdition(issue: Issue, img: ImageView) {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.neoflip_edition))
            .setMessage(getString(R.string.neoflip_question_delete_edition))
            .setPositiveButton(getString(R.string.neoflip_yes)) { _, _ ->
                (requireActivity().application as MavenFlipApp).let { app ->
                    app.deleteIssue(
                        app.datasourceReadonly.getIssueByEd(issue.ed).dbId
                    )
                    img.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_neoflip_harpers_download
                        )
                    )
                }
            }
            .setNegativeButton(getString(R.string.neoflip_no_keep)) { _, _ -> }
            .setCancelable(false)
            .show()
    }

    /**
     * Shows the progress bar and marks the recycler tag as 1 (loading) so the scroll pager, which
     * needs tag 0, cannot request another page until finishResults or an error path sets it back
     * to 0.
     */
    private fun loadResults() {
        val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
            .create(LibraryViewModel::class.java)

        progressBar?.run {
            visibility = View.VISIBLE
        }

        recyclerResults?.let { recycler ->
            recycler.tag = 1
        }

        when (typeView) {
            // Uses the bag from the fragment arguments. Its terms list is expected to have at
            // least four entries, because indices 0 to 3 are passed as the four term parameters
            // together with the book and the two dates.
            NeoFlipLibraryTypeView.SearchAdvanced -> {
                (arguments?.getSerializable("advancedBag") as LibraryAdvancedBag?)?.let { bag ->
                    txtResultTitle?.let { tt ->
                        tt.text = getString(R.string.neoflip_search_not_found)
                    }
                    // Reads the spinner at request time: index 0 gives "asc", and anything else,
                    // including no spinner at all, gives "desc".
                    val order =
                        if (spinnerOrder?.selectedItemPosition == 0) "asc" else "desc"

                    viewModel.getLibraryFreeSearch(
                        null,
                        cd,
                        bag.terms[0],
                        bag.terms[1],
                        bag.terms[2],
                        bag.terms[3],
                        page,
                        order,
                        bag.book,
                        bag.date1,
                        bag.date2,
                        null
                    ).observe(viewLifecycleOwner) { libraryFreeSearch ->

                        if (libraryFreeSearch != null) {
                            // On an empty result, finishResults is not called, so the grid keeps
                            // what it showed before and only a toast reports that nothing was
                            // found.
                            if (libraryFreeSearch.listIssue.isEmpty()) {
                                Toast.makeText(
                                    requireContext(),
                                    getString(R.string.neoflip_search_not_found),
                                    Toast.LENGTH_LONG
                                ).show()
                                progressBar?.run {
                                    visibility = View.GONE
                                }
                            } else {
                                // Stored before finishResults so the scroll pager compares against
                                // this response's page total.
                                pageCount = libraryFreeSearch.totalPages

                                finishResults(
                                    libraryFreeSearch.listIssue,
                                    getString(R.string.neoflip_search_results)
                                )
                            }

                            layoutFilterOrder?.visibility =
                                if (libraryFreeSearch.listIssue.isEmpty()) View.GONE else View.VISIBLE
                        } else {
                            // A null response is treated as a failure: an error toast, the
                            // progress bar hidden, the tag reset to 0 so scrolling can try again,
                            // and the order filter hidden.
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.neoflip_error_default),
                                Toast.LENGTH_LONG
                            ).show()
                            progressBar?.run {
                                visibility = View.GONE
                            }
                            recyclerResults?.tag = 0
                            layoutFilterOrder?.visibility = View.GONE
                        }
                    }
                }

            }
            // Sends the typed text as the first term with the other three empty and no book or
            // date limits. Unlike the advanced branch, empty results still go through
            // finishResults, which then shows an empty grid.
            NeoFlipLibraryTypeView.Search -> {
                txtSearch?.let { txtSearch ->
                    val order =
                        if (spinnerOrder?.selectedItemPosition == 0) "asc" else "desc"

                    viewModel.getLibraryFreeSearch(
                        null,
                        cd,
                        txtSearch.text.toString(),
                        "",
                        "",
                        "",
                        page,
                        order,
                        null,
                        null,
                        null,
                        null
                    ).observe(viewLifecycleOwner) { libraryFreeSearch ->
                        if (libraryFreeSearch != null) {
                            pageCount = libraryFreeSearch.totalPages

                            finishResults(
                                libraryFreeSearch.listIssue,
                                getString(R.string.neoflip_search_results)
                            )

                            layoutFilterOrder?.visibility =
                                if (libraryFreeSearch.listIssue.isEmpty()) View.GONE else View.VISIBLE
                        } else {
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.neoflip_error_default),
                                Toast.LENGTH_LONG
                            ).show()
                            progressBar?.visibility = View.GONE
                            recyclerResults?.tag = 0
                            layoutFilterOrder?.visibility = View.GONE
                        }
                    }
                }
            }
            // Loads the editions of the selected event and titles the results with the event's
            // name. The lambda parameter shadows the field, which is why the field is read through
            // this. Ordering does not apply here, so the filter stays hidden.
            NeoFlipLibraryTypeView.Events -> {
                viewModel.getLibraryEventEdition(cd, libraryEvent!!.id)
                    .observe(viewLifecycleOwner) { libraryEvent ->
                        finishResults(
                            libraryEvent,
                            this.libraryEvent!!.name
                        )
                        layoutFilterOrder?.visibility = View.GONE
                    }
            }
            else -> {}
        }
    }

    /**
     * Converts each IssueInterface into an Issue, copying the ed, the date as milliseconds, the
     * thumbnail and the title. On page 1 it installs a new grid adapter and layout manager,
     * restores the scroll position, adds the pager for search modes and sets the title. On later
     * pages the existing adapter, which must already be a NeoFlipHarpersListEditionAdapter, is
     * extended. Every call ends with the tag at 0 and the progress bar hidden.
     */
    private fun finishResults(
        lstIssue: List<IssueInterface>,
        name: String
    ) {
        recyclerResults?.let { recycler ->
            val app = requireActivity().application as MavenFlipApp
            val datasourceReadonly = app.datasourceReadonly
            val favorites = datasourceReadonly.getFavorites(true)
            val lstDownload = datasourceReadonly.allIssueDownloads

            val lst = lstIssue.map { issue ->
                Issue().apply {
                    this.ed = issue.ed
                    this.data = issue.date.time
                    this.capaedicao = issue.thumb
                    this.titulo = issue.title
                }
            }

            // Page 1 replaces the adapter completely, which discards the lists captured by the old
            // one, including its favorites and downloads.
            if (page == 1) {
                val adapter = NeoFlipHarpersListEditionAdapter(
                    ArrayList(lst),
                    favorites,
                    lstDownload,
                    {
                        // A tapped item opens the reader when the user is logged in, and otherwise
                        // opens the login screen with that ed.
                        if (app.isLogin)
                            openEdition(it.ed, null)
                        else
                            openLogin(it.ed)
                    },
                    NeoFlipLibraryFragmentResultsFavoriteToggle(recycler, app, this),
                    NeoFlipLibraryFragmentResultsDownloadOrDelete(app, this, datasourceReadonly, recycler),
                    { temp, img, layout, progress ->
                        setDownloadStatus(temp, img, layout, progress)
                    },
                    { temp, imgDownload, layoutDownload ->
                        cancelDownload(
                            temp,
                            imgDownload,
                            layoutDownload
                        )
                    },
                    NeoFlipLibraryFragmentResultsRecycledNoOp
                )

                recycler.layoutManager =
                    GridLayoutManager(
                        requireContext(),
                        getSpanCount(),
                    )
                recycler.adapter = adapter
                // Set to 0 here as well as at the end, so the pager attached below starts out
                // allowed to fetch.
                recycler.tag = 0

                // Scrolls to the window y recorded by scrollToEditions, or to 0 if it was never
                // called.
                nestedScroll?.let { scroll ->
                    scroll.scrollTo(0, yPosition)
                }

                if (typeView == NeoFlipLibraryTypeView.Search || typeView == NeoFlipLibraryTypeView.SearchAdvanced) {
                    if (nestedScroll != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Only attached on API 23 and newer, so on older devices no further
                            // pages are ever requested. The bottom is reached when scrollY equals
                            // the content height minus the view height; for example, content of
                            // 3000 px in a 1200 px view triggers at 1800. The tag must be 0 (not
                            // loading) and the mode must still be a search.
                            nestedScroll!!.setOnScrollChangeListener { view1: View?, _: Int, scrollY: Int, _: Int, _: Int ->
                                // on scroll change we are checking when users scroll as bottom.
                                if (scrollY == ((view1 as
                                            ViewGroup).getChildAt(0).measuredHeight - view1.measuredHeight) && recycler.tag == 0 && (typeView == NeoFlipLibraryTypeView.Search || typeView == NeoFlipLibraryTypeView.SearchAdvanced)
                                ) {
                                    // in this method we are incrementing page number,
                                    // making progress bar visible and calling get data method.
                                    if (page < pageCount) {
                                        // Increments page before loadResults, so finishResults
                                        // takes the append path for this response.
                                        page++
                                        loadResults()
                                    }
                                }
                            }
                        }
                    }
                }

                // A non-empty name is shown as the results heading, while an empty one, as used by
                // the dashboard, hides it.
                txtResultTitle?.let { txtTitle ->
                    if (name.isNotEmpty()) {
                        txtTitle.visibility = View.VISIBLE
                        txtTitle.text = name
                    } else {
                        txtTitle.visibility = View.GONE
                    }
                }
            } else {
                // Appends to the adapter's own list and then redraws the whole list.
                val adapter = recycler.adapter as NeoFlipHarpersListEditionAdapter

                adapter.lstIssue.addAll(lst)
                adapter.notifyDataSetChanged()
            }
            recycler.tag = 0
            progressBar?.run {
                visibility = View.GONE
            }
        }
    }

    /**
     * An issue already stored locally is queued straight away by its dbId. Otherwise it is fetched
     * first through downloadFromScratch, and each value that LiveData delivers is handed to the
     * enqueue helper, with observation tied to the view lifecycle.
     */
    internal fun download(ed: String) {
        val app = requireActivity().application as MavenFlipApp
        val issueByEd = app.datasourceReadonly.getIssueByEd(ed)

        if (issueByEd != null) {
            app.downloaderController.addIssueForDownload(issueByEd.dbId)
        } else {
            //download from scratch
            val downloadObserver = NeoFlipLibraryFragmentEnqueueDownload(app)
            downloadFromScratch(cd, ed).observe(viewLifecycleOwner) { downloadObserver(it) }
        }
    }

    /**
     * Returns a MutableLiveData that this method never writes to. The only other holder is the
     * saver object, which receives it along with the view model, cd, ed and this fragment, and is
     * called with every value of the issue LiveData while the view lives.
     */
    private fun downloadFromScratch(cd: String, ed: String): LiveData<Issue?> {
        //get viewModel
        val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
            .create(IssueViewModel::class.java)

        val result = MutableLiveData<Issue?>()

        val issueLiveDataAux = viewModel.getIssue(ed)
        val issueObserver = NeoFlipLibraryFragmentCloudIssueSaver(viewModel, cd, ed, this, result)

        issueLiveDataAux.observe(viewLifecycleOwner) { issueObserver(it) }

        return result
    }

    /**
     * Looks up the stored issue by ed and cancels its download by dbId, which requires the
     * downloader to be a PdfController. It then resets the row to show the download icon in place
     * of the progress layout.
     */
    internal fun cancelDownload(
        issue: Issue,
        imgDownload: ImageView,
        layoutDownload: ViewGroup
    ) {
        val app = requireActivity().application as MavenFlipApp
        val issueDb = app.datasourceReadonly.getIssueByEd(issue.ed)
        (app.downloaderController as PdfController).cancelDownloadIssue(issueDb.dbId)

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
     * Makes this row the single tracked download, replacing any earlier row, which stops receiving
     * progress. It tags the progress view with the ed so onEvent can match events, resets it to 0,
     * and swaps the icon for the progress layout.
     */
    internal fun setDownloadStatus(
        issue: Issue,
        imgDownload: ImageView?,
        layoutDownload: ViewGroup?,
        progress: CircularProgressIndicator?
    ) {
        progressTemp = progress
        imgTemp = imgDownload
        layoutTemp = layoutDownload

        if (progressTemp != null) {
            progressTemp?.tag = issue.ed
        }
        progressTemp?.progress = 0
        imgTemp?.visibility = View.GONE
        layoutTemp?.visibility = View.VISIBLE
    }

    /**
     * Passes both ed and cd to the login screen. CLEAR_TOP brings an existing login activity in
     * the task to the front instead of stacking a new one. If the fragment is not attached to an
     * activity, nothing is started.
     */
    internal fun openLogin(ed: String) {
        val intent = Intent(context, NeoFlipLoginActivity::class.java).apply {
            val bundle = Bundle().apply {
                putString("ed", ed)
                putString("cd", this@NeoFlipLibraryFragment.cd)
            }
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtras(bundle)
        }
        activity?.startActivity(intent)
    }

    /**
     * pageId is added only when it is non-null, so the edition screen can tell a missing page from
     * any given number.
     */
    internal fun openEdition(ed: String, pageId: Int?) {
        val intent = Intent(requireActivity(), NeoFlipNDEditionActivity::class.java).apply {
            val bundle = Bundle().apply {
                putString("ed", ed)
                pageId?.let {
                    putInt("pageId", pageId)
                }
            }
            putExtras(bundle)
        }
        activity?.startActivity(intent)
    }

    /**
     * The four screen modes stored in typeView and returnTypeView; loadResults has no branch for
     * DashBoard.
     */
    enum class NeoFlipLibraryTypeView {
        DashBoard,
        Events,
        Search,
        SearchAdvanced
    }
}
