/*
 * Runs a library screen that switches among four modes held in typeView: a dashboard, one event's
 * editions, a free-text search and an advanced search. loadManager resets paging and sends each
 * mode to loadDataDashboard or loadResults, and both of these hand their issues to finishResults,
 * which builds the results grid or adds to it. The dashboard fills three cover slots and an event
 * list from LibraryViewModel LiveData, plus a grid of issues read from the application's
 * datasourceReadonly. A counter hides the progress bar only after both LiveData loads have
 * reported. The search modes load further pages as the nested scroll reaches its bottom, and a
 * back callback returns to the dashboard before it lets the activity handle back.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.model.neoflipND.IssueInterface
import com.maven.mavenflip.model.neoflipND.LibraryAdvancedBag
import com.maven.mavenflip.model.neoflipND.LibraryEventEditionItem
import com.maven.mavenflip.model.neoflipND.LibraryEventItem
import com.maven.mavenflip.util.DateUtil
import com.maven.mavenflip.util.DeviceUtil
import com.maven.mavenflip.util.extension.onSubmit
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDEditionActivity
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDLoginCpfActivity
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDMainActivity
import com.maven.mavenflip.view.adapter.neoflipND.NeoFlipNDLibraryHomeAdapter
import com.maven.mavenflip.view.adapter.neoflipND.NeoFlipNDLibraryResultsAdapter
import com.maven.mavenflip.viewmodel.LibraryViewModel

import java.util.Calendar
import java.util.Date

/**
 * View references are found in onCreateView and cleared in onDestroyView, and every use of them
 * goes through a null-checked call, so late callbacks do nothing once the view is gone. typeView,
 * returnTypeView and libraryEvent are public, so a caller can set the mode before it calls
 * loadManager.
 */
class NeoFlipNDLibraryFragment : Fragment() {
    /**
     * DashBoard shows the dashboard layout. The other three modes hide it and fill the results
     * area through loadResults, and only Search and SearchAdvanced get scroll paging.
     */
    enum class NeoFlipLibraryTypeView {
        DashBoard,
        Events,
        Search,
        SearchAdvanced
    }

    /**
     * loadManager reads this to pick what to load, and the back callback treats DashBoard as the
     * state in which back leaves the fragment.
     */
    var typeView = NeoFlipLibraryTypeView.DashBoard

    /**
     * Sets the results grid's column count and the divisor for the dashboard slot widths. A tablet
     * gives 7 in landscape and 5 in portrait, and any other device gives 3 in either orientation.
     */
    private fun getSpanCount(): Int {
        val isTabletSmallestWidth = DeviceUtil.isTablet(requireContext())

        val isLandscape = resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE

        return if (isTabletSmallestWidth) {
            if (isLandscape) 7 else 5
        } else 3
    }

    // Counts the finished dashboard loads; the progress bar hides after both
    private var loadServiceCount: Int = 0
    /**
     * Total pages reported by the last search response. The scroll listener loads more only while
     * page is below it, and the dashboard sets it to 1.
     */
    private var pageCount = 0
    /**
     * The page number starts at 1 and loadManager resets it to 1. finishResults builds a new
     * adapter for page 1 and adds to the existing one for any later page.
     */
    private var page = 1
    /**
     * The mode that back leads to from a non-dashboard mode. The callback acts only when this is
     * DashBoard or Events, so with Search or SearchAdvanced a back press is consumed and nothing
     * changes.
     */
    var returnTypeView = NeoFlipLibraryTypeView.DashBoard
    /**
     * Built in onViewCreated. onStop removes it and onStart adds it again, which puts it back
     * ahead of any handlers added while this fragment was stopped, because the dispatcher calls
     * the most recently added callback first.
     */
    private var callback: OnBackPressedCallback? = null

    /**
     * The event whose editions Events mode shows. loadResults dereferences it with !!, so it must
     * be set before typeView becomes Events and loadManager runs.
     */
    var libraryEvent: LibraryEventItem? = null

    /**
     * Views of the first dashboard cover slot, filled from item 0 of the cover list.
     */
    private var imgOneYearAgo: ImageView? = null
    private var imgFavoriteOneYearAgo: ImageView? = null
    private var txtOneYearAgo: TextView? = null

    /**
     * Views of the second cover slot, filled from item 1.
     */
    private var imgMoreAccess: ImageView? = null
    private var imgFavoriteMoreAccess: ImageView? = null
    private var txtMoreAccess: TextView? = null

    /**
     * Views of the third cover slot, filled from item 2.
     */
    private var imgFirstEdition: ImageView? = null
    private var imgFavoriteFirstEdition: ImageView? = null
    private var txtFirstEdition: TextView? = null

    /**
     * loadManager toggles these containers: layoutDashboard is hidden in every mode but DashBoard,
     * while layoutResults is shown in all of them.
     */
    private var layoutDashboard: ViewGroup? = null
    private var layoutFirstEdition: ViewGroup? = null
    private var layoutMoreAccess: ViewGroup? = null
    private var layoutOneYearAgo: ViewGroup? = null
    private var layoutResults: ViewGroup? = null

    /**
     * Reaching the bottom of this scroll container triggers search paging.
     */
    private var nestedScroll: NestedScrollView? = null
    private var recyclerMain: RecyclerView? = null
    /**
     * The tag of this grid of issues also serves as a loading flag. loadResults sets it to 1, and
     * finishResults or a failed plain search sets it back to 0.
     */
    private var recyclerResults: RecyclerView? = null
    private var txtAdvancedSearch: TextView? = null
    private var txtProgressTime1: TextView? = null
    private var txtProgressTime2: TextView? = null
    private var txtProgressTime3: TextView? = null
    private var txtResultTitle: TextView? = null
    private var txtSearch: EditText? = null
    private var txtTitle: TextView? = null
    private var txtTitleEvent: TextView? = null
    private var txtTitleLibraryYear: TextView? = null
    /**
     * Shown while loads run. finishResults and the error branches hide it, and the dashboard hides
     * it once loadServiceCount reaches 2.
     */
    private var progressBar: ViewGroup? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Phones are locked to portrait and tablets leave orientation to the system, which is why
        // getSpanCount varies by orientation only on tablets.
        requireActivity().requestedOrientation = if(DeviceUtil.isTablet(requireContext())){
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }else{
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view =
            inflater.inflate(R.layout.fragment_neo_flip_nd_library, container, false)
        imgOneYearAgo = view.findViewById(R.id.imgOneYearAgo)
        imgFavoriteOneYearAgo = view.findViewById(R.id.imgFavoriteOneYearAgo)
        txtOneYearAgo = view.findViewById(R.id.txtOneYearAgo)
        imgMoreAccess = view.findViewById(R.id.imgMoreAccess)
        imgFavoriteMoreAccess = view.findViewById(R.id.imgFavoriteMoreAccess)
        txtMoreAccess = view.findViewById(R.id.txtMoreAccess)
        imgFirstEdition = view.findViewById(R.id.imgFirstEdition)
        imgFavoriteFirstEdition = view.findViewById(R.id.imgFavoriteFirstEdition)
        txtFirstEdition = view.findViewById(R.id.txtFirstEdition)
        layoutDashboard = view.findViewById(R.id.layoutDashboard)
        layoutFirstEdition = view.findViewById(R.id.layoutFirstEdition)
        layoutMoreAccess = view.findViewById(R.id.layoutMoreAccess)
        layoutOneYearAgo = view.findViewById(R.id.layoutOneYearAgo)
        layoutResults = view.findViewById(R.id.layoutResults)
        nestedScroll = view.findViewById(R.id.nestedScroll)
        recyclerMain = view.findViewById(R.id.recyclerMain)
        recyclerResults = view.findViewById(R.id.recyclerResults)
        txtAdvancedSearch = view.findViewById(R.id.txtAdvancedSearch)
        txtProgressTime1 = view.findViewById(R.id.txtProgressTime1)
        txtProgressTime2 = view.findViewById(R.id.txtProgressTime2)
        txtProgressTime3 = view.findViewById(R.id.txtProgressTime3)
        txtResultTitle = view.findViewById(R.id.txtResultTitle)
        txtSearch = view.findViewById(R.id.txtSearch)
        txtTitle = view.findViewById(R.id.txtTitle)
        txtTitleEvent = view.findViewById(R.id.txtTitleEvent)
        txtTitleLibraryYear = view.findViewById(R.id.txtTitleLibraryYear)
        progressBar = view.findViewById(R.id.progressBar)
        return view
    }

    /**
     * Drops every view reference so the fragment, which outlives its view, does not hold the old
     * hierarchy. Observers and the back callback are bound to viewLifecycleOwner, so they end with
     * the view as well.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        imgOneYearAgo = null
        imgFavoriteOneYearAgo = null
        txtOneYearAgo = null
        imgMoreAccess = null
        imgFavoriteMoreAccess = null
        txtMoreAccess = null
        imgFirstEdition = null
        imgFavoriteFirstEdition = null
        txtFirstEdition = null
        layoutDashboard = null
        layoutFirstEdition = null
        layoutMoreAccess = null
        layoutOneYearAgo = null
        layoutResults = null
        nestedScroll = null
        recyclerMain = null
        recyclerResults = null
        txtAdvancedSearch = null
        txtProgressTime1 = null
        txtProgressTime2 = null
        txtProgressTime3 = null
        txtResultTitle = null
        txtSearch = null
        txtTitle = null
        txtTitleEvent = null
        txtTitleLibraryYear = null
        progressBar  = null
    }

    /**
     * Taking the callback off while stopped keeps it from catching back presses meant for whatever
     * is in front.
     */
    override fun onStop() {
        super.onStop()
        callback?.remove()
    }

    /**
     * remove comes before addCallback so the same callback is never registered twice.
     */
    override fun onStart() {
        super.onStart()
        callback?.let {
            it.remove()
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An advancedBag argument means the fragment was opened with advanced-search criteria, so
        // the first loadManager below runs that query instead of the dashboard.
        if (arguments?.getSerializable("advancedBag") != null) {
            this@NeoFlipNDLibraryFragment.typeView =
                NeoFlipLibraryTypeView.SearchAdvanced
        }
        // The cast requires the host to be NeoFlipNDMainActivity; any other host throws
        // ClassCastException here.
        val activity = requireActivity() as NeoFlipNDMainActivity
        (activity.supportActionBar)?.apply {
            setDisplayHomeAsUpEnabled(false)
        }
        loadManager()
        // Submitting the search box switches to Search with the dashboard as the return target and
        // reloads from page 1. It then closes the keyboard and moves focus to the results.
        txtSearch?.onSubmit {
            this@NeoFlipNDLibraryFragment.typeView =
                NeoFlipLibraryTypeView.Search
            this@NeoFlipNDLibraryFragment.returnTypeView =
                NeoFlipLibraryTypeView.DashBoard
            loadManager()
            val inputMethodManager =
                this.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            recyclerResults?.requestFocus()
        }
        // Advanced search is another fragment placed through the main activity's setContainer. It
        // comes back here with its criteria in the advancedBag argument.
        txtAdvancedSearch?.setOnClickListener {
            (requireActivity() as NeoFlipNDMainActivity).setContainer(
                NeoFlipNDLibraryAdvancedSearchFragment(),
                true
            )
        }
        // The callback is enabled from the start, so it receives every back press while it is
        // registered.
        callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // On the dashboard the callback disables itself for one dispatch, so onBackPressed
                // reaches the next handler or the activity's default, and then enables itself
                // again. Without the toggle it would receive its own dispatch again.
                if (this@NeoFlipNDLibraryFragment.typeView == NeoFlipLibraryTypeView.DashBoard) {
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                    return
                }
                // From Events, or from a search started on the dashboard, back returns to the
                // dashboard, and loadManager resets the page and reloads it.
                if (this@NeoFlipNDLibraryFragment.returnTypeView == NeoFlipLibraryTypeView.DashBoard
                    ||
                    this@NeoFlipNDLibraryFragment.returnTypeView == NeoFlipLibraryTypeView.Events
                ) {
                    this@NeoFlipNDLibraryFragment.typeView = NeoFlipLibraryTypeView.DashBoard
                    loadManager()
                }
            }
        }
        // Registered with viewLifecycleOwner, so the dispatcher also drops it when the view is
        // destroyed. The !! holds because it was assigned just above.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            callback!!
        )
    }

    /**
     * Every mode change goes through here, so the page reset and the visibility of the two layouts
     * stay in step with typeView before the load for that mode starts.
     */
    internal fun loadManager() {
        page = 1
        layoutResults?.visibility = View.VISIBLE
        layoutDashboard?.visibility =
            if (typeView != NeoFlipLibraryTypeView.DashBoard) View.GONE else View.VISIBLE

        if (typeView != NeoFlipLibraryTypeView.DashBoard) {
            loadResults()
        } else {
            loadDataDashboard()
        }
    }

    /**
     * Toggles a favorite in datasourceReadonly, keyed by the R.string.cd site, the edition and the
     * page id, and swaps the icon to match. An existing favorite is deleted and shown unselected;
     * otherwise it is inserted with cover, date and title and shown selected. The dashboard passes
     * -1 as pageId, while results pass the issue's own pageId.
     */
    internal fun checkFavorite(imgView: ImageView, ed: String, pageId: Int, cover: String, date: Long, title: String){
        val application = (requireActivity().application as MavenFlipApp)
        val datasourceReadonly = application.datasourceReadonly
        val edsite = getString(R.string.cd)
        if(datasourceReadonly.isFavorite(edsite, ed, pageId)){
            datasourceReadonly.deleteFavorite(edsite, ed, pageId)
            imgView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_neoflip_nd_favorite_imagem))
        }else{
            datasourceReadonly.insertFavorite(edsite, ed, pageId, cover, date, title)
            imgView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_neoflip_nd_favorite_imagem_selected))
        }
    }

    /**
     * Loads the dashboard: the two LiveData loads, the locally stored issues in the grid, the
     * titles and the slot widths.
     */
    private fun loadDataDashboard() {
        // The factory's create builds a new LibraryViewModel on each call instead of taking one
        // from a ViewModelStore.
        val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
            .create(LibraryViewModel::class.java)
        // Resetting here means each dashboard load needs two new callbacks before the bar hides.
        progressBar?.apply{
            visibility = View.VISIBLE
            loadServiceCount = 0
        }
        txtTitle?.text =
            "Encontre edições de ${getString(R.string.app_name)}\n a partir de ${getString(R.string.filtro_ano_inicial)}"
        txtTitleEvent?.text =
            "Confira as edições que cobriram os principais \n eventos de ${Calendar.getInstance().get(Calendar.YEAR)}"
        // Fills up to three cover slots from the first three items; with fewer items, the
        // remaining slots keep whatever they showed before. Tapping a slot's parent opens that
        // edition when the app reports a login, and otherwise opens login with the edition id.
        viewModel.getLibraryCover(this.getString(R.string.cd)).observe(viewLifecycleOwner, Observer { list ->
            val application = (requireActivity().application as MavenFlipApp)
            val datasourceReadonly = application.datasourceReadonly
            val edsite = getString(R.string.cd)
            if (list.isNotEmpty()) {
                this@NeoFlipNDLibraryFragment.imgOneYearAgo?.apply {
                    Glide.with(requireContext()).load(list[0].thumb).into(this)
                    (this.parent as ViewGroup).setOnClickListener{
                        if((requireActivity().application as MavenFlipApp).isLogin){
                            this@NeoFlipNDLibraryFragment.openEdition(list[0].ed, null)
                        }else{
                            this@NeoFlipNDLibraryFragment.openLogin(list[0].ed)
                        }
                    }
                }
                this@NeoFlipNDLibraryFragment.txtOneYearAgo?.apply {
                    text = DateUtil.formatDefault(list[0].date)
                    setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.neoFlipNDCorHintCelulaPadrao
                        )
                    )
                }
                // The two-argument isFavorite sets the starting star icon, and the star's click
                // then toggles it through checkFavorite.
                val favorite = datasourceReadonly.isFavorite(edsite, list[0].ed)
                imgFavoriteOneYearAgo?.apply {
                    setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(), if (favorite) {
                                R.drawable.ic_neoflip_nd_favorite_imagem_selected
                            } else {
                                R.drawable.ic_neoflip_nd_favorite_imagem
                            }
                        )
                    )
                    visibility = View.VISIBLE
                    setOnClickListener {
                        checkFavorite(this, list[0].ed, -1, list[0].thumb, list[0].date.time, list[0].title)
                    }
                }
            }
            // The second slot needs at least two items.
            if (list.size > 1) {
                this@NeoFlipNDLibraryFragment.imgMoreAccess?.apply {
                    Glide.with(requireContext()).load(list[1].thumb).into(this)
                    (this.parent as ViewGroup).setOnClickListener{
                        if((requireActivity().application as MavenFlipApp).isLogin){
                            this@NeoFlipNDLibraryFragment.openEdition(list[1].ed, null)
                        }else{
                            openLogin(list[1].ed)
                        }
                    }
                }
                this@NeoFlipNDLibraryFragment.txtMoreAccess?.apply {
                    text = DateUtil.formatDefault(list[1].date)
                    setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.neoFlipNDCorHintCelulaPadrao
                        )
                    )
                }
                val favorite = datasourceReadonly.isFavorite(edsite, list[1].ed)
                imgFavoriteMoreAccess?.apply {
                    setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(), if (favorite) {
                                R.drawable.ic_neoflip_nd_favorite_imagem_selected
                            } else {
                                R.drawable.ic_neoflip_nd_favorite_imagem
                            }
                        )
                    )
                    visibility = View.VISIBLE
                    setOnClickListener {
                        checkFavorite(this, list[1].ed, -1, list[1].thumb, list[1].date.time, list[1].title)
                    }
                }
            }
            // The third slot needs at least three items.
            if (list.size > 2) {
                this@NeoFlipNDLibraryFragment.imgFirstEdition?.apply {
                    Glide.with(requireContext()).load(list[2].thumb).into(this)
                    (this.parent as ViewGroup).setOnClickListener{
                        if((requireActivity().application as MavenFlipApp).isLogin){
                            this@NeoFlipNDLibraryFragment.openEdition(list[2].ed, null)
                        }else{
                            openLogin(list[2].ed)
                        }
                    }
                }
                this@NeoFlipNDLibraryFragment.txtFirstEdition?.apply {
                    text = DateUtil.formatDefault(list[2].date)
                    setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.neoFlipNDCorHintCelulaPadrao
                        )
                    )
                }
                val favorite = datasourceReadonly.isFavorite(edsite, list[2].ed)
                imgFavoriteFirstEdition?.apply {
                    setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(), if (favorite) {
                                R.drawable.ic_neoflip_nd_favorite_imagem_selected
                            } else {
                                R.drawable.ic_neoflip_nd_favorite_imagem
                            }
                        )
                    )
                    visibility = View.VISIBLE
                    setOnClickListener {
                        checkFavorite(this, list[2].ed, -1, list[2].thumb, list[2].date.time, list[2].title)
                    }
                }
            }
            // Each of the two observers adds one per emission, and the bar hides on the second
            // whichever arrives first. If either LiveData emits again, the count passes 2 and this
            // check stays false until the next reset.
            loadServiceCount++
            if(loadServiceCount == 2){
                progressBar?.visibility = View.GONE
            }
        })
        // Rebuilds the event list adapter on every emission with the current favorites. The four
        // helper objects it receives are built from this fragment, and the editions loader also
        // gets the view model.
        viewModel.getLibraryEvent(this.getString(R.string.cd)).observe(viewLifecycleOwner, Observer {
            val application = (requireActivity().application as MavenFlipApp)
            val datasourceReadonly = application.datasourceReadonly
            val favoriteList = datasourceReadonly.getFavorites(true)
            val libraryHomeAdapter =
                NeoFlipNDLibraryHomeAdapter(it,
                    viewLifecycleOwner,
                    favoriteList,
                    NeoFlipNDLibraryFragmentEventEditionFavoriteToggle(this),
                    NeoFlipNDLibraryFragmentEventEditionsLoader(viewModel, this),
                    NeoFlipNDLibraryFragmentShowEventEditions(this),
                    NeoFlipNDLibraryFragmentOpenEventEdition(this)
                )
            recyclerMain?.apply {
                layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
                adapter = libraryHomeAdapter
            }
            loadServiceCount++
            if(loadServiceCount == 2){
                progressBar?.visibility = View.GONE
            }
        })
        ((requireActivity()) as NeoFlipNDMainActivity).setBackVisible(false)
        // Issues stored in datasourceReadonly are mapped to LibraryEventEditionItem for the grid
        // under the dashboard. Each date is built from the stored value as milliseconds.
        val issueListIssueInterface :List<IssueInterface> = (requireActivity().application as MavenFlipApp)
            .datasourceReadonly
            .getAllIssue()
            .map{
                LibraryEventEditionItem().apply {
                    ed = it.ed
                    date = Date(it.data)
                    thumb = it.capaedicao
                    title = it.titulo
                }
            }
        // A page count of 1 means these local issues never page, and no scroll listener is
        // attached in DashBoard mode anyway.
        this@NeoFlipNDLibraryFragment.pageCount = 1
        txtTitleLibraryYear?.text = "Acervo ${getString(R.string.app_name)}"
        // An empty name hides the result title. finishResults ends by hiding the progress bar,
        // which is why the next line shows it again while the two LiveData loads are still
        // pending.
        finishResults(issueListIssueInterface, "")
        if (loadServiceCount < 2) progressBar?.visibility = View.VISIBLE
        // Each cover slot and progress label gets one grid column's width out of the full display
        // width. For example, a 1080-pixel phone gives 1080 / 3 = 360, and a 2560-pixel tablet in
        // landscape gives 2560 / 7 = 365 after integer division.
        val widthLayoutOneThird = Resources.getSystem().displayMetrics.widthPixels /  getSpanCount()
        arrayOf(txtProgressTime1, txtProgressTime2, txtProgressTime3).forEach {
            it?.layoutParams?.width = widthLayoutOneThird
        }
        arrayOf(layoutFirstEdition, layoutMoreAccess, layoutOneYearAgo).forEach {
            it?.layoutParams?.width = widthLayoutOneThird
        }
    }

    /**
     * Requests one page for the current mode and passes it to finishResults. The loading tag goes
     * to 1 first, so the scroll listener cannot ask for another page until it is cleared.
     * DashBoard falls to the empty branch.
     */
    private fun loadResults() {
        val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
            .create(LibraryViewModel::class.java)
        progressBar?.visibility = View.VISIBLE
        recyclerResults?.tag = 1
        when (typeView) {
            NeoFlipLibraryTypeView.Events -> {

                    // Event editions arrive as a single page: pageCount is left as it is, no
                    // scroll paging applies, and the event's name becomes the result title.
                    viewModel.getLibraryEventEdition(
                        this.getString(R.string.cd),
                        libraryEvent!!.id
                    ).observe(
                        viewLifecycleOwner,
                        Observer{
                                finishResults(it, libraryEvent!!.name)
                        }
                    )

            }

            NeoFlipLibraryTypeView.SearchAdvanced -> {
                // The criteria are read from the fragment arguments on every page. terms must hold
                // at least four entries, since indices 0 to 3 are read.
                val lAdvancedBag =
                    (this@NeoFlipNDLibraryFragment.arguments?.getSerializable("advancedBag") as LibraryAdvancedBag?)
                if (lAdvancedBag != null) {
                    // The title is preset to the not-found text and is replaced only when
                    // finishResults runs with results.
                    txtResultTitle?.text =
                        this@NeoFlipNDLibraryFragment.getString(R.string.neoflip_search_not_found)
                    viewModel.getLibraryFreeSearch(
                        null,
                        this.getString(R.string.cd),
                        lAdvancedBag.terms[0],
                        lAdvancedBag.terms[1],
                        lAdvancedBag.terms[2],
                        lAdvancedBag.terms[3],
                        page,
                        lAdvancedBag.order,
                        lAdvancedBag.book,
                        lAdvancedBag.date1,
                        lAdvancedBag.date2,
                        null
                    ).observe(viewLifecycleOwner, Observer {
                        if (it != null) {
                            // An empty page shows a toast and hides the bar without touching the
                            // grid or the loading tag.
                            if (it.listIssue.isEmpty()) {
                                Toast.makeText(
                                    this.requireContext(),
                                    this.getString(R.string.neoflip_search_not_found),
                                    Toast.LENGTH_LONG
                                ).show()
                                progressBar?.visibility = View.GONE
                            } else {
                                // totalPages from the response sets how far scroll paging can go.
                                this@NeoFlipNDLibraryFragment.pageCount = it.totalPages
                                finishResults(
                                    it.listIssue,
                                    this.getString(R.string.neoflip_search_results)
                                )
                            }
                        } else {
                            // A null response is treated as a failed request.
                            Toast.makeText(
                                this.requireContext(),
                                this.getString(R.string.neoflip_error_default),
                                Toast.LENGTH_LONG
                            ).show()
                            progressBar?.visibility = View.GONE
                        }
                    })
                }
            }

            NeoFlipLibraryTypeView.Search -> {
                val textValue = txtSearch?.text
                if (textValue != null) {
                    // Plain search sends the box text as the only term, with order desc and no
                    // book or date filters, for the current page.
                    viewModel.getLibraryFreeSearch(
                        null,
                        this.getString(R.string.cd),
                        textValue.toString(),
                        "",
                        "",
                        "",
                        page,
                        "desc",
                        null,
                        null,
                        null,
                        null
                    ).observe(viewLifecycleOwner, Observer {
                        if (it != null) {
                            this@NeoFlipNDLibraryFragment.pageCount = it.totalPages
                            finishResults(
                                it.listIssue,
                                this.getString(R.string.neoflip_search_results)
                            )
                        } else {
                            Toast.makeText(
                                this.requireContext(),
                                this.getString(R.string.neoflip_error_default),
                                Toast.LENGTH_LONG
                            ).show()
                            progressBar?.visibility = View.GONE
                            // Clearing the tag lets the scroll listener try paging again after a
                            // failure.
                            recyclerResults?.tag = 0
                        }
                    }
                    )
                }
            }

            else -> {}
        }
    }

    /**
     * Page 1 replaces the adapter and grid layout and sets up paging and the title; a later page
     * adds its issues to the existing adapter's list. Returns early once the view is gone, and
     * otherwise always ends by clearing the loading tag and hiding the progress bar.
     */
    private fun finishResults(
        lstIssue: List<IssueInterface>,
        name: String
    ) {
        // Reading the field once into a non-null local lets the rest use it directly and makes a
        // call after onDestroyView do nothing.
        val recyclerResults = recyclerResults ?: return
        val application = (requireActivity().application as MavenFlipApp)
        val datasourceReadonly = application.datasourceReadonly
        val favoriteList = datasourceReadonly.getFavorites(true)
        if (page == 1) {
            // The results are copied into a new ArrayList because later pages add to the adapter's
            // lstIssue. A tapped issue opens at its own page when the app reports a login, and
            // otherwise opens login.
            val adapter = NeoFlipNDLibraryResultsAdapter(ArrayList(lstIssue),
                favoriteList,
                {
                    if((requireActivity().application as MavenFlipApp).isLogin){
                        this@NeoFlipNDLibraryFragment.openEdition(it.ed, it.pageId)
                    }else{
                        openLogin(it.ed)
                    }
                },
                {it, issue ->
                    checkFavorite(it, issue.ed, issue.pageId, issue.thumb, issue.date.time, issue.title)
                }
            )
            recyclerResults.also {
                // The span count is taken again on each page-1 build, so the column count follows
                // the device and the current orientation.
                it.layoutManager = GridLayoutManager(this@NeoFlipNDLibraryFragment.requireContext(), getSpanCount())
                it.adapter = adapter
            }
            recyclerResults.tag = 0
            // The paging listener is attached only in the search modes and only on API level M and
            // up; setOnScrollChangeListener replaces any listener set by an earlier page-1 load.
            if (typeView == NeoFlipNDLibraryFragment.NeoFlipLibraryTypeView.Search || typeView == NeoFlipNDLibraryFragment.NeoFlipLibraryTypeView.SearchAdvanced) {
                nestedScroll?.also { nestedScrollView ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Loads the next page once the scroll reaches the bottom and no load is running
                        nestedScrollView.setOnScrollChangeListener(View.OnScrollChangeListener { view, _, scrollY, _, _ ->
                            if (scrollY == (view as ViewGroup).getChildAt(0).measuredHeight - view.measuredHeight) {
                                // For example, content 3000 px tall in an 1800 px viewport
                                // triggers only at scrollY 1200, which is exactly the bottom. Tag
                                // 0 means no page is loading, and typeView is checked again
                                // because the mode may have changed after the listener was
                                // attached.
                                if (recyclerResults.tag == 0 && (typeView == NeoFlipLibraryTypeView.Search || typeView == NeoFlipLibraryTypeView.SearchAdvanced)) {
                                    // With 4 total pages, scrolling loads pages 2, 3 and 4, and
                                    // after that it does nothing.
                                    if (page < pageCount) {
                                        page++
                                        loadResults()
                                    }
                                }
                            }
                        })
                    }
                }
            }
            // A non-empty name is shown as the result title; an empty one, as the dashboard
            // passes, hides it.
            txtResultTitle?.also { textView ->
                if (name.isNotEmpty()) {
                    textView.visibility = View.VISIBLE
                    textView.text = name
                } else {
                    textView.visibility = View.GONE
                }
            }
            ((requireActivity()) as NeoFlipNDMainActivity).setBackVisible(typeView == NeoFlipLibraryTypeView.Events)
        } else {
            (recyclerResults.adapter as NeoFlipNDLibraryResultsAdapter).lstIssue.addAll(lstIssue)
            // The whole grid is redrawn after the append, since no item range is given.
            recyclerResults.adapter?.notifyDataSetChanged()
        }
        // Runs for both branches, so every finished load lets the scroll listener request the next
        // page.
        recyclerResults.tag = 0
        progressBar?.visibility = View.GONE
    }

    /**
     * Starts NeoFlipNDLoginCpfActivity with the edition id under "ed". FLAG_ACTIVITY_CLEAR_TOP
     * means that if an instance is already in the task, the activities above it are closed.
     */
    internal fun openLogin(ed: String){
        val intent = Intent(this.context, NeoFlipNDLoginCpfActivity::class.java)
        val bundle = Bundle()
        bundle.putString("ed", ed)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtras(bundle)
        // Nothing starts if the fragment is no longer attached to an activity.
        activity?.startActivity(intent)
    }

    /**
     * pageId is put only when it is non-null, so the dashboard slots, which pass null, open the
     * edition with no page id, while results pass their issue's page.
     */
    internal fun openEdition(ed: String, pageId: Int?){
        val intent = Intent(requireActivity(), NeoFlipNDEditionActivity::class.java).apply {
            val bundle = Bundle()
            bundle.putString("ed", ed)
            if (pageId != null) {
                bundle.putInt("pageId", pageId)
            }
            putExtras(bundle)
        }
        activity?.startActivity(intent)
    }
}
