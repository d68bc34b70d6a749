/*
 * Displays one issue's pages in a swipeable pager, either one page per item or, in landscape
 * unless the app config forces single pages, as spreads of a lone first page followed by page
 * pairs. Page data comes from the local read-only datasource when offline, or from IssueViewModel
 * LiveData when online, and completeData wires the pager once it arrives. A bottom bar drives
 * favourites, night mode, read-aloud, search and a page chooser inflated from a ViewStub. Because
 * pager positions and page indexes differ in double mode, several methods convert between them
 * using the same formulas. Read-aloud runs through SpeechUtil, whose callbacks lock or unlock the
 * UI and can advance page by page.
 */
package com.maven.mavenflip.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Index
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.model.Page
import com.maven.mavenflip.util.CustomViewPager
import com.maven.mavenflip.util.SpeechDelegate
import com.maven.mavenflip.util.SpeechUtil
import com.maven.mavenflip.util.pagetransformer.CarouselEffectTransformer
import com.maven.mavenflip.util.pagetransformer.DepthPageTransformer
import com.maven.mavenflip.view.adapter.PdfReaderAdapter
import com.maven.mavenflip.view.adapter.PdfReaderPagesAdapter
import com.maven.mavenflip.view.fragment.PdfViewFragment
import com.maven.mavenflip.viewmodel.IssueViewModel

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class PdfViewActivity : MavenFlipBaseActivity(), PdfViewFragment.OnPdfReaderListener {

    /**
     * The lazy view lookups resolve on first use, so they must not be touched before
     * setContentView in onCreate.
     */
    private val viewPager: CustomViewPager by lazy { findViewById<CustomViewPager>(R.id.pagerPdf) }
    private val bottomBar: BottomNavigationView by lazy { findViewById<BottomNavigationView>(R.id.pagerPdfBottomBar) }
    private val viewStub: ViewStub by lazy { findViewById<ViewStub>(R.id.pagerPdfLayerChoosePages) }
    private val layoutMain: FrameLayout by lazy { findViewById<FrameLayout>(R.id.pagerPdfLayoutMain) }
    private val btnThisPage: Button by lazy { findViewById<Button>(R.id.btn_read_this_page) }
    private val btnToEnd: Button by lazy { findViewById<Button>(R.id.btn_read_end) }
    private val btnStopRead: Button by lazy { findViewById<Button>(R.id.btn_stop_read) }
    private val playBar: ViewGroup by lazy { findViewById<ViewGroup>(R.id.playBar) }
    /**
     * Stays null until the chooser stub is first inflated; after that it is shown or hidden rather
     * than inflated again.
     */
    private var viewChoosePages: View? = null
    private var nightMode: Boolean = false

    /**
     * Null until openData loads pages; online this happens asynchronously, so callers that use
     * pages!! depend on the data having arrived.
     */
    private var pages: List<Page>? = null
    /**
     * Assigned together with pages in openData; reading it earlier throws.
     */
    private lateinit var indexes: List<Index>
    private lateinit var actualIssue: Issue
    private var isOnline: Boolean = false
    private var readUntilEnd: Boolean = false
    /**
     * Recreated on each openChoosePages call and removed by calculateChoosePagesView after one
     * layout pass, so the chooser is positioned once per opening.
     */
    private lateinit var listenerChoosePages: ViewTreeObserver.OnGlobalLayoutListener
    var speechUtil: SpeechUtil? = null
    /**
     * Set by setCd from the publish record in the local datasource, in both online and offline
     * modes.
     */
    private lateinit var cd: String

    companion object {
        /**
         * Request code used when a search intent is rerouted through startActivityForResult and
         * checked again in onActivityResult.
         */
        const val SEARCH_RESULT = 9876
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.nav_share) {
            openShare()
        }
        return super.onOptionsItemSelected(item)
    }



    /**
     * The page counter title is only set once pages exist; until then the menu keeps its default
     * title, and invalidateOptionsMenu after loading rebuilds it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.pdf_reader_toolbar, menu)
        pages?.let { pages ->
            if (isDoublePage()) {
                // Spread 0 holds only the first page, so it shows as "1/N".
                if (viewPager.currentItem == 0) {
                    menu.findItem(R.id.nav_page_index)?.title = "${viewPager.currentItem + 1}/${pages.size}"
                } else {
                    // Spread k holds pages 2k and 2k+1 in one-based numbering; with 10 pages and
                    // item 2, before is 3 and the title reads "4-5/10". When 2k reaches the page
                    // count, as with item 5 of 10 pages, only the last page is left and it shows
                    // "10/10".
                    if ((viewPager.currentItem * 2) < pages.size) {
                        val before = (viewPager.currentItem * 2) - 1
                        menu.findItem(R.id.nav_page_index)?.title = "${before + 1}-${before + 2}/${pages.size}"
                    } else {
                        menu.findItem(R.id.nav_page_index)?.title = "${pages.size}/${pages.size}"
                    }
                }
            } else {
                menu.findItem(R.id.nav_page_index)?.title = "${viewPager.currentItem + 1}/${pages.size}"
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_view)

        // openData must run first because checkBottomResource and the menu title depend on the
        // orientation and on the loaded pages.
        openData()
        checkBottomResource()
        invalidateOptionsMenu()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The mode is taken from the new configuration because resources may not yet reflect the
        // change.
        val isDouble = isDoublePage(newConfig.orientation)
        // Without pages there is no adapter to rebuild, so only the bottom bar items are updated.
        if (pages == null) { checkBottomResource(); return }

        // The position is read before the adapter is replaced, then translated into the new
        // layout.
        var currentPage = viewPager.currentItem
        viewPager.adapter = PdfReaderAdapter(supportFragmentManager, isOnline, pages!!, isDouble)

        // Positions 0 and 1 mean the same page in both layouts. Going to double mode, page 4
        // becomes 4/2+0 = 2 and page 3 becomes 1+1 = 2, the spread holding pages 3 and 4; going to
        // single mode, spread 2 becomes 2*2-1 = 3, the first page of that spread. The formula
        // picks its direction from the new mode only.
        if (currentPage > 1) {
            currentPage =
                if (isDouble)
                    (currentPage / 2) + (currentPage % 2)
                else
                    (currentPage * 2) - 1
        }
        viewPager.currentItem = currentPage

        checkBottomResource()
    }

    override fun onStop() {
        super.onStop()
        // Stops speech when the activity is no longer visible.
        speechUtil?.stopService()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The chooser's pager adapter is only disposed if the chooser was ever inflated.
        viewChoosePages?.findViewById<ViewPager>(R.id.pdfReaderPagesViewPager)?.let {
            (it.adapter as PdfReaderPagesAdapter).dispose()
        }

    }

    //Private
    private fun openData() {
        // The extras bundle is required; id_issue and online are read from it, while page_number
        // and id_page are optional.
        val intent = intent.extras!!
        val id = intent.getInt("id_issue")
        var pageNumber: Int? = null
        if(intent.containsKey("page_number")){
            pageNumber = intent.getInt("page_number")
        }
        //DB
        val datasource = (applicationContext as MavenFlipApp).datasourceReadonly
        //Intent Data
        isOnline = intent.getBoolean("online",false)

        // Online mode takes the Issue from the extras and loads pages and indexes from the view
        // model; each non-null emission reassigns the data and calls completeData again.
        if (isOnline) {
            val issue = intent.getSerializable("issue") as Issue
            setCd(issue.idPublish)
            val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(IssueViewModel::class.java)
            viewModel.getPages(cd, issue.ed).observe(this, Observer {
                it?.let {
                    actualIssue = issue
                    pages = it.pages
                    indexes = it.indexes
                    completeData(pageNumber)
                }
            })
        } else {
            // Offline mode loads everything synchronously from the local datasource, so navigating
            // to id_page can run right after completeData.
            actualIssue = datasource.getIssue(id)
            setCd(actualIssue.idPublish)
            pages = datasource.getAllPage(actualIssue.dbId, true)
            indexes = datasource.getAllIndex(id)
            completeData(pageNumber)
            if (intent.containsKey("id_page")) navigate(intent.getInt("id_page"))
        }
    }

    private fun setCd(idPublish: Int) {
        val cd = (applicationContext as MavenFlipApp).datasourceReadonly.getPublish(idPublish).cd
        this.cd = cd
    }

    private fun isDoublePage(forceOrientation: Int? = null): Boolean {
        val orientation = forceOrientation ?: resources.configuration.orientation
        // Double page only applies in landscape and only when the app config does not ask for
        // single pages there.
        return if (orientation == Configuration.ORIENTATION_LANDSCAPE) (!(applicationContext as MavenFlipApp).config.isSinglePageLandscape) else false
    }

    private fun completeData(pageNumber: Int?) {
        val isDoublePage = isDoublePage()
        // The adapter is built for the layout that matches the current orientation.
        viewPager.adapter = PdfReaderAdapter(supportFragmentManager, isOnline, pages!!, isDoublePage)
        viewPager.setPageTransformer(true, DepthPageTransformer())
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Each page change refreshes the favourite icon and rebuilds the menu so the page
            // counter title follows.
            override fun onPageSelected(position: Int) {
                getFav(position)
                invalidateOptionsMenu()
            }
        })

        // page_number is used directly as a pager position, and without it the favourite icon is
        // set from the first item.
        if (pageNumber != null) {
            viewPager.setCurrentItem(pageNumber, true)
            getFav(pageNumber)
        }else{
            getFav(0)
        }
        openBar()

        toggleImmersiveMode()
        invalidateOptionsMenu()

    }

    /**
     * Sets up the read-aloud bar, the bottom bar actions and the white action bar and system bars;
     * "read this page" starts selected, matching readUntilEnd's false default.
     */
    private fun openBar() {
        setButton(btnToEnd)
        setButtonSelected(btnThisPage)

        btnThisPage.setOnClickListener {
            readUntilEnd = false
            setButton(btnToEnd)
            setButtonSelected(btnThisPage)
        }
        btnToEnd.setOnClickListener {
            readUntilEnd = true
            setButtonSelected(btnToEnd)
            setButton(btnThisPage)
        }

        // Stopping through this button also resets the UI through stoppedRead, because the speech
        // callbacks are not relied on for that.
        btnStopRead.setOnClickListener {
            speechUtil!!.stopService()
            stoppedRead()
        }


        // The tools show their own icons: each carries its word and each state (favourite, night
        // mode) its own colour, which the bar's default tint would paint over.
        bottomBar.itemIconTintList = null
        bottomBar.setOnNavigationItemSelectedListener {
            // Any bottom bar action first hides the page chooser, and the listener returns true so
            // the tapped item is shown as selected.
            closeChoosePages()
            when (it.itemId) {
                R.id.nav_favorite -> {
                    // setFav flips and stores the flag, then getFav repaints the icon from the
                    // updated value.
                    setFav(viewPager.currentItem)
                    getFav(viewPager.currentItem)
                }
                R.id.nav_mode_view -> {
                    setModeView()
                }
                R.id.nav_dynamic_read -> {
                    startRead()
                }
                R.id.nav_search -> {
                    search()
                }
                R.id.nav_choose_book -> {
                    openChoosePages()
                }
            }
            true
        }
        // Search is turned off for online issues; stoppedRead turns it off again after re-enabling
        // the bar.
        if (isOnline) {
            bottomBar.menu.findItem(R.id.nav_search).isEnabled = false
        }

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (actualIssue.titulo != null) supportActionBar!!.subtitle = actualIssue.titulo
        else supportActionBar!!.subtitle = ""
        supportActionBar?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, android.R.color.white)))


        // Light status and navigation bar flags give dark icons on the white bars set here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
            window.navigationBarColor = ContextCompat.getColor(this, android.R.color.white)
            window.statusBarColor = ContextCompat.getColor(this, android.R.color.white)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("Debug", "PDFVIEWACTIVITY::ACTIVITYRESULTkj $requestCode $resultCode")

        // Any result other than cancelled moves the pager; without page_number the current item is
        // kept. The value is used as a pager position without conversion.
        if (requestCode == SEARCH_RESULT && resultCode != Activity.RESULT_CANCELED) {
            val page = data!!.getIntExtra("page_number", this.viewPager.currentItem)
            viewPager.currentItem = page
        }
    }

    private fun search() {
        (App).actualIssue = this.actualIssue
        // onSearchRequested opens the system search dialog, whose search intent passes through the
        // startActivity override below.
        onSearchRequested()
    }

    // The search dialog starts SearchableWordActivity; its result (the page found) comes back here
    override fun startActivity(intent: Intent, options: Bundle?) {
        // Only search intents are rerouted; all other launches, such as the share chooser, go
        // through the normal path.
        if (Intent.ACTION_SEARCH == intent.action) startActivityForResult(intent, SEARCH_RESULT, options)
        else super.startActivity(intent, options)
    }

    /**
     * Toggles nightMode and rebuilds the adapter so fragments attached afterwards receive the new
     * value through onAttachFragment; the pager position is restored afterwards.
     */
    private fun setModeView() {
        nightMode = !nightMode
        val currentPage = viewPager.currentItem
        viewPager.adapter = PdfReaderAdapter(supportFragmentManager, isOnline, pages!!, isDoublePage())
        viewPager.currentItem = currentPage

        if (nightMode) {
            // Item 3 shows the mode the user can switch to next: the normal-view icon while night
            // mode is on, the night icon otherwise.
            bottomBar.menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_normal_view_mode))
        } else {
            bottomBar.menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_night_mode))
        }
    }

    /**
     * Shows the page chooser near the bottom bar with its own pager, filtered by the selected tab,
     * and centres it on the page the reader is on.
     */
    private fun openChoosePages() {
        listenerChoosePages = ViewTreeObserver.OnGlobalLayoutListener() {
            calculateChoosePagesView()
        }

        var currentPosition = viewPager.currentItem
        // The chooser pages by single page, so a spread is turned into its first page: spread 2
        // becomes 3. Spread 0 gives -1.
        if (isDoublePage()) {
            //[0]   [1 ,2]   [3 ,4]  [5,]
            currentPosition = ((currentPosition * 2) - 1)
        }

        if (viewChoosePages == null) {

            // Inflating replaces the stub, so this branch runs only once; later calls use the else
            // branch.
            viewChoosePages = viewStub.inflate()
            viewChoosePages?.viewTreeObserver?.let {
                it.addOnGlobalLayoutListener(listenerChoosePages)
            }
            val tabLayout = viewChoosePages!!.findViewById<TabLayout>(R.id.pdfReaderPagesTabLayout)
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Choosing a tab reruns openChoosePages, which re-adds the layout listener and
                    // resets the position, and then sets an adapter for the new tab.
                    openChoosePages()
                    viewChoosePages!!.findViewById<ViewPager>(R.id.pdfReaderPagesViewPager).adapter = getAdapterPages(tabLayout)
                }

            })

            val pagePager = viewChoosePages!!.findViewById<ViewPager>(R.id.pdfReaderPagesViewPager)

            //settings
            pagePager.clipChildren = false
            pagePager.pageMargin = 5
            // Keeps three pages on each side alive, so swiping through the carousel does not
            // rebuild each page.
            pagePager.offscreenPageLimit = 3
            //final
            pagePager.setPageTransformer(false, CarouselEffectTransformer(this))
            pagePager.adapter = getAdapterPages(tabLayout)
            pagePager.currentItem = currentPosition
        } else {
            // A hidden chooser is made visible again and gets a fresh adapter for the currently
            // selected tab.
            viewChoosePages!!.visibility = View.VISIBLE
            val tabLayout = viewChoosePages!!.findViewById<TabLayout>(R.id.pdfReaderPagesTabLayout)
            val pagePager = viewChoosePages!!.findViewById<ViewPager>(R.id.pdfReaderPagesViewPager)
            viewChoosePages!!.viewTreeObserver.let {
                it.addOnGlobalLayoutListener(listenerChoosePages)
            }
            pagePager.adapter = getAdapterPages(tabLayout)
            pagePager.currentItem = currentPosition
        }
    }

    /**
     * In double-page mode bottom bar items 1 and 2 are disabled; item 1 is the one getFav repaints
     * as the favourite icon.
     */
    private fun checkBottomResource() {
        val isDoublePage = isDoublePage()
        bottomBar.menu.getItem(1).isEnabled = !isDoublePage
        bottomBar.menu.getItem(2).isEnabled = !isDoublePage
    }

    //Callbacks
    override fun onTap(){
        // A tap closes the chooser first if it is open; only a tap with the chooser closed shows
        // or hides the bars.
        if( viewChoosePages?.visibility == View.VISIBLE)
            closeChoosePages()
        else
            toggleBars()
    }

    override fun onLongTap(){

    }

    /**
     * Finds the list index of the page with this id; if none matches, position stays -1. In double
     * mode index 4 becomes spread 2 and index 3 becomes spread 2, while 0 and 1 are kept.
     */
    override fun navigate(pageId:Int) {
        var position = -1
        for( (index,item) in pages!!.withIndex()){
            if(item.pageId == pageId){
                position = index
                break
            }
        }
        position = if (isDoublePage() && position > 1) (position / 2) + (position % 2) else position
        viewPager.currentItem = position
    }

    /**
     * Every PdfViewFragment gets this activity as its listener and the current night mode when
     * attached, which is what lets setModeView take effect.
     */
    override fun onAttachFragment(fragment: Fragment) {
        if (fragment is PdfViewFragment) {
            val myFragment = fragment as PdfViewFragment
            myFragment.setProperties(this, nightMode)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Immersive mode is applied again on every focus change, for instance after a dialog or
        // the share chooser closes.
        toggleImmersiveMode()
        Log.d("Debug", "onWindowFocusChanged::HERE")
    }

    /**
     * Hides or shows both bars together and adjusts the bottom margin of the main layout so the
     * pages do not sit under a visible bottom bar.
     */
    private fun toggleBars() {
        // Toggle action bar and bottom bar
        val actionBar = supportActionBar!!
        if (actionBar.isShowing) {
            actionBar.hide()
            bottomBar.visibility = View.GONE
            layoutMain.setMargins(bottomMarginDp = 0)
        } else {
            actionBar.show()
            bottomBar.visibility = View.VISIBLE
            // 55 dp is the margin kept while the bottom bar is visible; setMargins converts it to
            // pixels.
            layoutMain.setMargins(bottomMarginDp = 55)
        }
    }

    private fun toggleImmersiveMode() {
        // Hide Status and Navigation Bar
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        Log.d("Debug", "IMMERSIVE MODE ON")
    }

    private fun getFav(position: Int) {
        // A favority value of 1 means favourite; any other value shows the empty icon.
        if (pages!![position].favority == 1) {
            bottomBar.menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_favorite))
        } else {
            bottomBar.menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_favorite_no_selected))
        }
    }

    /**
     * Flips the flag between 0 and 1 on the page object held in pages and writes the page back
     * through the datasource.
     */
    private fun setFav(position: Int) {
        val page = pages!![position]
        page.favority = if (page.favority == 1) 0 else 1
        (applicationContext as MavenFlipApp).datasourceReadonly.updatePage(page)
    }

    private fun openShare() {
        // In double mode the shared page is the first page of the current spread: spread 2 shares
        // index 3. Spread 0 and single mode use the item directly.
        val pageIndex = if (isDoublePage() && viewPager.currentItem > 0) (viewPager.currentItem * 2) - 1 else viewPager.currentItem
        val page = pages!![pageIndex]
        // The shared link is the issue's share link with the page id appended as an ipg parameter.
        val link = "${actualIssue.linkshare}&ipg=${page.pageId}"
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, "${resources.getString(R.string.otherMsg)} $link")
        }
        startActivity(Intent.createChooser(sendIntent, "Share using generico"))
    }

    /**
     * Tab 0 lists pages in order and any other tab lists them by index entries; the listener moves
     * the main pager and starts downloads.
     */
    private fun getAdapterPages(tabLayoutType: TabLayout): PdfReaderPagesAdapter{
        return PdfReaderPagesAdapter(this, pages!!, indexes, if (tabLayoutType.selectedTabPosition == 0) PdfReaderPagesAdapter.TypeView.ByPage else PdfReaderPagesAdapter.TypeView.ByIndex, cd, isOnline, object :
            com.maven.mavenflip.view.adapter.PdfReaderPagesAdapter.OnPdfReaderPagesListener {
            override fun onClick(position: Int) {
                var positionFinal = position
                // A chooser position is a page index, so in double mode index 5 becomes spread
                // 5/2+1 = 3, while 0 and 1 stay as they are.
                positionFinal = if (isDoublePage() && positionFinal > 1) (positionFinal / 2) + (positionFinal % 2) else positionFinal
                viewPager.currentItem = positionFinal
            }

            override fun download(url: String) {
               // The download runs in a GlobalScope coroutine, which uses the default dispatcher,
               // so the click handler returns without waiting.
               GlobalScope.async {
                   downloadFile(this@PdfViewActivity ,url)
               }
            }

        })
    }

    /**
     * Places the chooser just above the bottom bar once its height is known: with a 1920 px
     * screen, a 400 px chooser and a 150 px bar it gets y = 1920 - 560 = 1360 in portrait. The
     * listener is then removed so later layouts leave that position alone.
     */
    private fun calculateChoosePagesView() {
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        val view = viewChoosePages!!
        val marginVertical = 10
        val pageBottomHeight = marginVertical + view.height + bottomBar.height
        //LandScape
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.y = (screenHeight - pageBottomHeight.toFloat()) - 110 // 55 * 2
        } else {
            view.y = (screenHeight - pageBottomHeight).toFloat()
        }
        view.viewTreeObserver.removeOnGlobalLayoutListener(listenerChoosePages)
    }

    /**
     * Only hides the chooser; its view and adapter are kept for the next opening.
     */
    private fun closeChoosePages() {
        if (viewChoosePages != null && viewChoosePages!!.visibility == View.VISIBLE)
            viewChoosePages!!.visibility = View.GONE
    }

    /**
     * Acts as a toggle: if speech is playing it stops, otherwise it fetches the current page's
     * text and starts speaking it.
     */
    private fun startRead() {
        if (speechUtil != null && speechUtil!!.playing) {
            speechUtil!!.stopService()
            stoppedRead()
        } else {
            //Se for online busca o texto da página no servidor.

            if (isOnline) {
                val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(IssueViewModel::class.java)
                val page = pages!![viewPager.currentItem]
                // Online text comes from the page's textURL; null or empty text stops any speech
                // service and shows a network error toast.
                viewModel.getPageText(page.textURL).observe(this, Observer {
                    if (it != null && it.isNotEmpty()) startSpeech(it)
                    else {
                        speechUtil?.stopService()
                        Toast.makeText(this@PdfViewActivity, "Erro ao baixar o áudio. Verifique a internet.", Toast.LENGTH_LONG).show()
                    }
                })

            } else {
                // Offline text is read from the local datasource through getPage.
                val s = getPage().textContent
                startSpeech(s)
            }

        }
    }


    /**
     * Undoes startedRead: clears keep-screen-on, hides the play bar, unlocks paging and re-enables
     * all five bottom items. It then re-applies the double-page and online-search rules, so that
     * order matters. runOnUiThread lets speech callbacks call it from any thread.
     */
    private fun stoppedRead() {
        runOnUiThread {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            playBar.visibility = View.GONE
            viewPager.setPagingEnabled(true)
            for (i in 0..4) bottomBar.menu.getItem(i).setEnabled(true)
            checkBottomResource()
            if (isOnline) bottomBar.menu.findItem(R.id.nav_search).isEnabled = false
        }
    }

    /**
     * Keeps the screen on, shows the play bar and locks paging and the bottom bar while reading,
     * so the page being read cannot change under the user.
     */
    private fun startedRead() {
        runOnUiThread {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            playBar.visibility = View.VISIBLE
            viewPager.setPagingEnabled(false)
            for (i in 0..4) bottomBar.menu.getItem(i).setEnabled(false)
            closeChoosePages()
        }

    }

    /**
     * Each call creates a new SpeechUtil. The message is only spoken once the started callback
     * fires after startService, and that callback also locks the UI.
     */
    private fun startSpeech(message: String) {
        //Cria o serviço
        speechUtil = SpeechUtil(object : SpeechDelegate {
            override fun error() {
                runOnUiThread { Toast.makeText(this@PdfViewActivity, "Houve um erro ao carregar o áudio.", Toast.LENGTH_SHORT).show() }
                stoppedRead()
            }

            override fun done() {
                runOnUiThread {
                    // When reading to the end, finishing a page moves to the next item and reads
                    // it; with 10 items, finishing item 9 gives 9+1 = 10, the count, so reading
                    // stops.
                    if (readUntilEnd) {
                        val adapter = viewPager.adapter
                        if ((viewPager.currentItem + 1) == adapter!!.count) {
                            stoppedRead()
                        } else {
                            viewPager.currentItem = viewPager.currentItem + 1
                            // Reading is restarted with the new item's text, fetched the same way
                            // as in startRead.
                            if (isOnline) {
                                val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(IssueViewModel::class.java)
                                val page = pages!![viewPager.currentItem]
                                viewModel.getPageText(page.textURL).observe(
                                    this@PdfViewActivity,
                                    Observer {
                                        if (it != null && it.isNotEmpty()) startSpeech(it)
                                        else {
                                            speechUtil?.stopService()
                                            Toast.makeText(
                                                this@PdfViewActivity,
                                                "Erro ao baixar o áudio. Verifique a internet.",
                                                Toast.LENGTH_LONG
                                            ).show()
                                        }
                                    })
                            } else {
                                val s = getPage().textContent
                                startSpeech(s)
                            }
                        }
                    } else
                        stoppedRead()
                }
            }

            override fun started() {
                startedRead()
                speechUtil?.speech(message)
            }

            override fun finalized() {
                stoppedRead()
            }
        })
        speechUtil?.startService(this)
    }

    /**
     * Returns the page record with its text loaded from the local datasource, looked up by the
     * page id at the pager's current item.
     */
    private fun getPage(): Page {
        val page = pages!![viewPager.currentItem]
        val datasourceReadonly = (applicationContext as MavenFlipApp).datasourceReadonly
        return datasourceReadonly.getPageText(page.pageId)
    }

    /**
     * Paints a read-mode button as unselected; setButtonSelected is its counterpart, and the two
     * click listeners always pair them.
     */
    private fun setButton(btn: Button) {
        btn.setBackgroundResource(R.drawable.bg_play_read)
        btn.setTextColor(resources.getColor(R.color.dynamic_read_light))
        btn.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_book_play3_light), null, null, null)
    }

    private fun setButtonSelected(btn: Button) {
        btn.setBackgroundResource(R.drawable.bg_play_read_selected)
        btn.setTextColor(resources.getColor(R.color.dynamic_read_dark))
        btn.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_book_play3_dark), null, null, null)
    }

    /**
     * Each margin given in dp replaces only that side, keeping the current values of the others,
     * and requestLayout applies the change. Views without margin layout params are left alone.
     */
    private fun View.setMargins(leftMarginDp: Int? = null, topMarginDp: Int? = null, rightMarginDp: Int? = null, bottomMarginDp: Int? = null) {
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            val p = layoutParams as ViewGroup.MarginLayoutParams
            leftMarginDp?.let { p.setMargins(it.dpToPx(context), p.topMargin, p.rightMargin, p.bottomMargin) }
            topMarginDp?.let { p.setMargins(p.leftMargin, it.dpToPx(context), p.rightMargin, p.bottomMargin) }
            rightMarginDp?.let { p.setMargins(p.leftMargin, p.topMargin, it.dpToPx(context), p.bottomMargin) }

            bottomMarginDp?.let { p.setMargins(p.leftMargin, p.topMargin, p.rightMargin, it.dpToPx(context)) }
            requestLayout()
        }
    }

    /**
     * Converts dp to pixels with the display density and drops any fraction; 55 dp at density 3.0
     * gives 165 px.
     */
    private fun Int.dpToPx(context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), context.resources.displayMetrics).toInt()

}
