/*
 * A search screen that runs one query against two sources: paged editions from LibraryViewModel
 * and a news list from NewsViewModel. The results appear in a horizontal editions list and a
 * vertical news list. A typed or spoken query reaches searchEditions, which starts both requests.
 * A tag counter on the progress bar hides it once both observers have answered. Scrolling the
 * editions list to its end asks for the next page. The All, Editions and News buttons only toggle
 * which section is visible. Download progress arrives through EventBus while the activity is
 * resumed and is drawn on the last row handed to setDownloadStatus.
 */
package com.maven.mavenflip.view.activity.neoflipHarpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.progressindicator.CircularProgressIndicator
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.downloader.pdf.PdfController
import com.maven.mavenflip.events.EventDownloadUpdated
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersHorizontalAdapter
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersListNewsAdapter
import com.maven.mavenflip.viewmodel.LibraryViewModel
import com.maven.mavenflip.viewmodel.NewsViewModel


import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NeoFlipHarpersGlobalSearchActivity : AppCompatActivity() {
    companion object {
        /**
         * Passes no extras, so the screen always opens with an empty query and the All filter
         * selected.
         */
        fun openSearch(context: Context) {
            context.startActivity(Intent(context, NeoFlipHarpersGlobalSearchActivity::class.java))
        }
    }

    /**
     * Which result sections are visible; statusButtons reads it to choose which button gets the
     * selected colors.
     */
    private enum class GlobalSearchTypeFlag {
        Editions,
        News,
        All
    }

    /**
     * Pages are 1-based and stay at 0 until the first search. For example, if the first response
     * reports totalPages 3, scrolling to the end then requests page 2, then page 3, then stops.
     */
    private var pageEditions = 0
    private var pageCountEditions = 0

    /**
     * These colors stay 0 until setDarkMode fills them, so statusButtons and setButton must run
     * after it.
     */
    private var colorBackSelected = 0
    private var colorTextSelected = 0

    private var colorBack = 0
    private var colorText = 0
    /**
     * The border drawn on every filter button. It equals the unselected background in dark mode
     * and the unselected text color in light mode.
     */
    private var colorStroke = 0

    private var txtTitle1: TextView? = null
    private var txtTitle2: TextView? = null

    internal var recyclerEditions: RecyclerView? = null
    /**
     * Null means the next editions response builds a fresh list. Non-null means the response is
     * appended as a further page.
     */
    private var adapterEditions: NeoFlipHarpersHorizontalAdapter? = null

    private var recyclerNews: RecyclerView? = null

    private var txtSearch: EditText? = null
    private var imgBack: ImageView? = null

    private var btnAll: Button? = null
    private var btnEditions: Button? = null
    private var btnNews: Button? = null

    private var txtStatusEditions: TextView? = null
    private var txtStatusNews: TextView? = null

    private var layoutEditions: ViewGroup? = null
    private var layoutNews: ViewGroup? = null

    private var viewSeparator: View? = null

    /**
     * loadObjects must come first because every later step reads the view fields. setDarkMode must
     * precede statusButtons, which paints with the colors it sets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_neo_flip_harpers_global_search)

        // Uses the safe call because these header lines only apply when the theme supplies an
        // action bar.
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setCustomView(R.layout.view_neoflip_harpers_global_search_header)

        loadObjects()
        setup()
        setDarkMode()
        statusButtons()
    }

    private var imgVoice: ImageView? = null
    private var imgSearch: ImageView? = null

    private var layoutSearch: ViewGroup? = null
    private var fragmentContent: ViewGroup? = null

    private var progressBar: ViewGroup? = null
    private var viewMain: ViewGroup? = null

    /**
     * Every lookup can yield null if the layout lacks the id, so the fields are nullable and all
     * later access goes through safe calls.
     */
    private fun loadObjects() {
        recyclerEditions = findViewById(R.id.recyclerEditions)
        recyclerNews = findViewById(R.id.recyclerNews)

        txtSearch = findViewById(R.id.txtSearch)

        imgBack = findViewById(R.id.imgBack)

        btnAll = findViewById(R.id.btnAll)
        btnEditions = findViewById(R.id.btnEditions)
        btnNews = findViewById(R.id.btnNews)

        txtStatusEditions = findViewById(R.id.txtStatusEditions)
        txtStatusNews = findViewById(R.id.txtStatusNews)

        layoutEditions = findViewById(R.id.layoutEditions)
        layoutNews = findViewById(R.id.layoutNews)

        viewSeparator = findViewById(R.id.viewSeparator)

        imgSearch = findViewById(R.id.imgSearch)
        imgVoice = findViewById(R.id.imgVoice)

        layoutSearch = findViewById(R.id.layoutSearch)
        fragmentContent = findViewById(R.id.fragmentContent)

        progressBar = findViewById(R.id.progressBar)

        txtTitle1 = findViewById(R.id.txtTitle1)
        txtTitle2 = findViewById(R.id.txtTitle2)

        viewMain = findViewById(R.id.viewMain)
    }

    /**
     * Unregistering here pairs with register in onResume, so the subscriber is only registered
     * while the screen is resumed.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The subscriber is sticky, so on each register EventBus redelivers the last sticky
     * EventDownloadUpdated that was posted.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    /**
     * Unregisters the voice launcher and drops the view references once the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()

        startForResult?.unregister()
        startForResult = null

        txtTitle1 = null
        txtTitle2 = null

        recyclerEditions = null
        recyclerNews = null

        txtSearch = null

        btnAll = null
        btnEditions = null
        btnNews = null

        txtStatusEditions = null
        txtStatusNews = null

        layoutEditions = null
        layoutNews = null

        viewSeparator = null

        imgSearch = null
        imgVoice = null

        layoutSearch = null
        fragmentContent = null

        progressBar = null

        viewMain = null
    }

    /**
     * The selected button inverts the normal look. In dark mode it gets a white background with
     * dark text while the others stay dark with white text; light mode swaps these roles.
     */
    private fun setDarkMode() {
        val context = this@NeoFlipHarpersGlobalSearchActivity

        if (DarkModeUtil.isDarkMode(context)) {
            colorBackSelected = ContextCompat.getColor(context, android.R.color.white)
            colorTextSelected = Color.parseColor("#303030")

            colorBack = Color.parseColor("#323232")
            colorText = ContextCompat.getColor(context, android.R.color.white)
            colorStroke = colorBack
        } else {
            colorBackSelected = Color.parseColor("#303030")
            colorTextSelected = ContextCompat.getColor(context, android.R.color.white)

            colorBack = ContextCompat.getColor(context, android.R.color.white)
            colorText = Color.parseColor("#303030")
            colorStroke = colorText
        }

        DarkModeUtil.setDarkMode(
            context,
            listOf(imgBack, imgSearch, imgVoice),
            null,
            null,
            findViewById<Toolbar>(R.id.toolbar),
            window.decorView as ViewGroup,
            null,
            null,
            listOf(R.id.layoutSearch)
        )

        DarkModeUtil.setDarkMode(
            context,
            listOf(
                txtStatusEditions,
                txtStatusNews,
                txtTitle1,
                txtTitle2
            ),
            null
        )

        DarkModeUtil.setDarkModeEditText(context, listOf(txtSearch))

    }

    private var flag = GlobalSearchTypeFlag.All

    /**
     * Repaints all three buttons on each call, so exactly one shows the selected colors. The
     * separator is shown only for All, the one case where both sections are visible.
     */
    private fun statusButtons() {
        when (flag) {
            GlobalSearchTypeFlag.Editions -> {
                btnEditions?.let { setButton(it, colorBackSelected, colorTextSelected) }
                btnNews?.let { setButton(it, colorBack, colorText) }
                btnAll?.let { setButton(it, colorBack, colorText) }

                viewSeparator?.visibility = View.GONE
            }
            GlobalSearchTypeFlag.News -> {
                btnEditions?.let { setButton(it, colorBack, colorText) }
                btnNews?.let { setButton(it, colorBackSelected, colorTextSelected) }
                btnAll?.let { setButton(it, colorBack, colorText) }

                viewSeparator?.visibility = View.GONE
            }
            GlobalSearchTypeFlag.All -> {
                btnEditions?.let { setButton(it, colorBack, colorText) }
                btnNews?.let { setButton(it, colorBack, colorText) }
                btnAll?.let { setButton(it, colorBackSelected, colorTextSelected) }

                viewSeparator?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds a new GradientDrawable per call so buttons never share one mutable background. The
     * radius and the 1-wide stroke are in pixels.
     */
    private fun setButton(btn: Button, colorBack: Int, colorText: Int) {
        val backGroundButton = GradientDrawable()
        backGroundButton.setColor(colorBack)
        backGroundButton.cornerRadius = 16f
        backGroundButton.setStroke(1, colorStroke)

        btn.background = backGroundButton
        btn.setTextColor(colorText)
    }

    /**
     * Assigned in setup during onCreate; registerForActivityResult has to be called before the
     * activity reaches STARTED.
     */
    private var startForResult: ActivityResultLauncher<Intent>? = null

    /**
     * Uses the decor view's window token, so the keyboard closes whichever view holds focus.
     */
    private fun closeKeyboard() {
        val inputMethodManager: InputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    private fun setup() {
        recyclerEditions?.tag = 0
        // canScrollHorizontally(1) is false once the last item is reached. This callback fires on
        // every scroll step, so the page guard stops requests past the last page. pageEditions
        // rises before the call, so searchEditions appends instead of resetting.
        recyclerEditions?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!recyclerView.canScrollHorizontally(1)) {
                    if (pageEditions < pageCountEditions) {
                        pageEditions++
                        searchEditions()
                    }
                }
            }
        })

        // A visible search layout means no fragment is shown, so back leaves the screen. Otherwise
        // back returns from the fragment to the search.
        imgBack?.setOnClickListener {
            layoutSearch?.let {
                if (it.visibility == View.VISIBLE) {
                    super.onBackPressedDispatcher.onBackPressed()
                } else {
                    backSearch()
                }
            }
        }

        // Only a RESULT_OK with data is used. The first recognized phrase becomes the query and
        // starts a fresh search from page 1.
        startForResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it != null) {
                    if (it.resultCode == Activity.RESULT_OK) {
                        it.data?.let { data ->
                            val results = data.getStringArrayListExtra(
                                RecognizerIntent.EXTRA_RESULTS
                            ) as ArrayList<String>
                            if (results.isNotEmpty()) {
                                txtSearch?.let { search ->
                                    search.setText(results[0])

                                    pageEditions = 1
                                    searchEditions()
                                }
                            }
                        }
                    }
                }
            }

        // Launches the speech recognizer with the free-form language model, a Brazilian Portuguese
        // language tag and a spoken prompt.
        imgVoice?.setOnClickListener {
            val recognizerIntent = Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH
            )

            recognizerIntent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )

            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR")
            recognizerIntent.putExtra(
                RecognizerIntent.EXTRA_PROMPT,
                "Por favor, fale o que deseja buscar"
            )

            startForResult?.launch(recognizerIntent)
        }

        // Resetting to page 1 makes searchEditions discard the current editions list.
        imgSearch?.setOnClickListener {
            closeKeyboard()

            pageEditions = 1
            searchEditions()
        }

        // The filter buttons only change visibility and send no new request.
        btnAll?.setOnClickListener {
            flag = GlobalSearchTypeFlag.All
            statusButtons()

            layoutEditions?.visibility = View.VISIBLE
            layoutNews?.visibility = View.VISIBLE
        }

        btnEditions?.setOnClickListener {
            flag = GlobalSearchTypeFlag.Editions
            statusButtons()

            layoutEditions?.visibility = View.VISIBLE
            layoutNews?.visibility = View.GONE
        }

        btnNews?.setOnClickListener {
            flag = GlobalSearchTypeFlag.News
            statusButtons()

            layoutEditions?.visibility = View.GONE
            layoutNews?.visibility = View.VISIBLE
        }
    }

    /**
     * Calling create on the factory builds a new LibraryViewModel each time rather than reusing a
     * stored one. String resources that are empty are sent as null.
     */
    private fun searchEditions() {
        val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(
            LibraryViewModel::class.java
        )

        val ep = getString(R.string.ep).ifEmpty { null }
        val cd = getString(R.string.cd).ifEmpty { null }
        val txt = txtSearch?.text?.toString()?.trim() ?: ""
        if (pageEditions == 1) adapterEditions = null // a new search replaces the results

        // The tag counts finished requests for this search. It starts at 0 and is raised by both
        // observers below through checkStatusLoading.
        progressBar?.visibility = View.VISIBLE
        progressBar?.tag = 0

        viewModel.getLibraryFreeSearch(
            ep,
            cd,
            txt,
            null,
            null,
            null,
            pageEditions,
            null,
            null,
            null,
            null,
            null,
            "S"
        ).observe(this) {
            // The main content is revealed on the first editions answer, whether or not it has
            // results.
            viewMain?.visibility = View.VISIBLE

            if (it != null && it.listIssue.isNotEmpty()) {
                // Converts each search result into an Issue so the shared horizontal adapter can
                // display it.
                val lstIssue = it.listIssue.map { result ->
                    Issue().apply {
                        capaedicao = result.thumb
                        titulo = result.title
                        data = result.date.time
                        ed = result.ed
                        auto = result.pageId
                    }
                }

                // Favorites and downloads are read once, when the list is built. The total page
                // count is taken only from this first-page response.
                if (adapterEditions == null) {
                    val app = applicationContext as MavenFlipApp

                    val lstFavorites = app.datasourceReadonly.getFavorites(true)
                    val lstDownload = app.datasourceReadonly.allIssueDownloads

                    adapterEditions = NeoFlipHarpersHorizontalAdapter(
                        ArrayList(lstIssue),
                        lstFavorites,
                        lstDownload,
                        NeoFlipHarpersGlobalSearchActivityOpenEdition(app, this),
                        NeoFlipHarpersGlobalSearchActivityFavoriteToggle(app, this),
                        NeoFlipHarpersGlobalSearchActivityDownloadOrDelete(app, this),
                        NeoFlipHarpersGlobalSearchActivityDownloadStatusBinder(this),
                        NeoFlipHarpersGlobalSearchActivityDownloadCancel(this),
                        NeoFlipHarpersGlobalSearchActivityRecycledProgressReset(this)
                    )

                    recyclerEditions?.apply {
                        visibility = View.VISIBLE
                        adapter = adapterEditions
                        layoutManager = LinearLayoutManager(
                            this@NeoFlipHarpersGlobalSearchActivity,
                            RecyclerView.HORIZONTAL,
                            false
                        )
                    }

                    pageCountEditions = it.totalPages
                } else {
                    // Appends the new page and redraws the whole list.
                    adapterEditions?.let {
                        it.lstIssue?.addAll(lstIssue)
                        it.notifyDataSetChanged()
                    }
                }

                txtStatusEditions?.visibility = View.GONE
            } else {
                // An empty first page shows the no-results text. An empty later page leaves the
                // items already shown untouched.
                if (adapterEditions == null) {
                    txtStatusEditions?.visibility = View.VISIBLE
                    recyclerEditions?.visibility = View.GONE
                }
            }

            checkStatusLoading()
        }

        // The news search uses the same trimmed text but is not paged; each answer replaces the
        // news list entirely.
        val factoryNews = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        val newsModel = factoryNews.create(NewsViewModel::class.java)
        val txtNews = txtSearch?.text?.toString()?.trim() ?: ""

        newsModel.search(txtNews).observe(this) {
            if (it != null && it.isNotEmpty()) {
                val adapter = NeoFlipHarpersListNewsAdapter(
                    ArrayList(it),
                    NeoFlipHarpersGlobalSearchActivityOpenNews(this)
                )

                recyclerNews?.apply {
                    visibility = View.VISIBLE
                    this.adapter = adapter

                    layoutManager = LinearLayoutManager(
                        this@NeoFlipHarpersGlobalSearchActivity
                    )
                }
                txtStatusNews?.visibility = View.GONE
            } else {
                txtStatusNews?.visibility = View.VISIBLE
                recyclerNews?.visibility = View.GONE
            }

            checkStatusLoading()
        }
    }

    /**
     * For example, after a search sets the tag to 0, the editions answer raises it to 1 and the
     * news answer to 2, which hides the bar. The cast needs searchEditions to have set an Int tag
     * first.
     */
    private fun checkStatusLoading() {
        progressBar?.let {
            it.tag = it.tag as Int + 1
            if (it.tag == 2) {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Only one download row is tracked at a time. setDownloadStatus overwrites these, so progress
     * events reach the most recently bound row.
     */
    internal var progressTemp: CircularProgressIndicator? = null
    internal var imgTemp: ImageView? = null
    internal var layoutTemp: ViewGroup? = null

    /**
     * Looks up the stored issue by its ed to get the database id, cancels that download through
     * the PdfController, then restores the row's download icon.
     */
    internal fun cancelDownload(
        issue: Issue,
        imgDownload: ImageView,
        layoutDownload: ViewGroup
    ) {
        val applicationRead = application as MavenFlipApp
        val issueCancel = applicationRead.datasourceReadonly.getIssueByEd(issue.ed)

        (applicationRead.downloaderController as PdfController).cancelDownloadIssue(issueCancel.dbId)

        layoutDownload.visibility = View.GONE
        imgDownload.visibility = View.VISIBLE
        imgDownload.setImageDrawable(
            ContextCompat.getDrawable(
                this@NeoFlipHarpersGlobalSearchActivity,
                R.drawable.ic_neoflip_harpers_download
            )
        )
    }

    /**
     * Tags the progress view with issue.ed so onEvent can match events to this row. It then starts
     * the progress at 0 and swaps the download icon for the progress layout.
     */
    internal fun setDownloadStatus(
        issue: Issue,
        imgDownload: ImageView,
        layoutDownload: ViewGroup,
        progress: CircularProgressIndicator?
    ) {
        progressTemp = progress
        imgTemp = imgDownload
        layoutTemp = layoutDownload

        progressTemp?.tag = issue.ed
        progressTemp?.progress = 0

        imgTemp?.visibility = View.GONE
        layoutTemp?.visibility = View.VISIBLE
    }

    /**
     * Runs on the main thread. At 100 percent a matching row shows the remove icon and the
     * adapter's download list is reloaded. Below 100 only the matching progress value changes; for
     * example, an event with percent 40 for the tagged ed sets the indicator to 40.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: EventDownloadUpdated?) {
        event?.let {
            if (event.percent == 100) {
                if (progressTemp != null && progressTemp?.tag as String == event.ed) {
                    imgTemp?.visibility = View.VISIBLE
                    imgTemp?.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@NeoFlipHarpersGlobalSearchActivity,
                            R.drawable.ic_neoflip_harpers_remove_edition
                        )
                    )
                    layoutTemp?.visibility = View.GONE

                    val app = application as MavenFlipApp
                    adapterEditions?.let {
                        val lstDownload = app.datasourceReadonly.allIssueDownloads
                        adapterEditions?.lstDownload = lstDownload
                    }
                }
            } else {
                if (progressTemp != null) {
                    if (progressTemp?.tag != null) {
                        if (progressTemp?.tag as String == event.ed) {
                            progressTemp?.progress = event.percent
                        }
                    }
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Confirming deletes the issue found by
     * ed, restores the download icon and reloads the adapter's download list. Declining does
     * nothing.
     */
    internal fun deleteEdition(issue: Issue, img: ImageView) {
        val context = this@NeoFlipHarpersGlobalSearchActivity

        var titleStr = "Edição"
        var messageStr = "Deseja remover a edição?"
        var positiveStr = "Sim"
        var negativeStr = "Não, vou manter"

        AlertDialog.Builder(context)
            .setTitle(titleStr)
            .setMessage(messageStr)
            .setPositiveButton(positiveStr) { _, _ ->
                val app = application as MavenFlipApp

                val issueClick = app.datasourceReadonly.getIssueByEd(issue.ed)
                app.deleteIssue(issueClick.dbId)

                img.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_neoflip_harpers_download
                    )
                )

                adapterEditions?.let {
                    val lstDownload = app.datasourceReadonly.allIssueDownloads
                    adapterEditions?.lstDownload = lstDownload
                }
            }
            .setNegativeButton(negativeStr) { _, _ ->

            }
            .setCancelable(false)
            .show()
    }

    /**
     * Hides the search area and disables its inputs while a fragment fills the container. The
     * transaction is not added to the back stack, so the back icon returns through backSearch.
     */
    internal fun showFragment(fragment: Fragment) {
        layoutSearch?.visibility = View.GONE
        fragmentContent?.visibility = View.VISIBLE

        txtSearch?.isEnabled = false
        imgSearch?.isEnabled = false
        imgVoice?.isEnabled = false

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragmentContent, fragment)
            .commit()
    }

    /**
     * Reverses showFragment. The fragment stays in its container and is only hidden.
     */
    private fun backSearch() {
        fragmentContent?.visibility = View.GONE
        layoutSearch?.visibility = View.VISIBLE

        txtSearch?.isEnabled = true
        imgSearch?.isEnabled = true
        imgVoice?.isEnabled = true
    }
}
