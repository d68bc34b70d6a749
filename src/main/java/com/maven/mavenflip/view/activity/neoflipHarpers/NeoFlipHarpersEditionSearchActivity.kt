/*
 * Runs a text search inside one edition and lists the matching pages. A query, typed or spoken,
 * goes to LibraryViewModel's free search along with the "cd" and "ed" codes from the launching
 * intent. The observed result either fills the RecyclerView or shows the empty message. onCreate
 * binds views, wires listeners, titles the toolbar from the local datasource, replays any search
 * passed in the intent, then applies dark-mode colours. Tapping a result ends the activity with
 * the page id, the search word and the list's scroll offset, which reloadIf reads back as
 * "searchWord" and "searchY".
 */
package com.maven.mavenflip.view.activity.neoflipHarpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersEditionSearchAdapter
import com.maven.mavenflip.viewmodel.LibraryViewModel


class NeoFlipHarpersEditionSearchActivity : AppCompatActivity() {
    private var txtSearch: EditText? = null
    private var imgSearch: ImageView? = null
    private var imgVoice: ImageView? = null

    private var recycler: RecyclerView? = null
    private var txtMessage: TextView? = null
    private var progressBar: RelativeLayout? = null
    private var txtTitle: TextView? = null
    private var imgBack: ImageView? = null
    private var layoutSearch: ViewGroup? = null
    private var imgClose: ImageView? = null
    private var layoutSearchGroup: ViewGroup? = null
    private var layoutToolbar: ViewGroup? = null
    private var layoutLineDivisorHeader: View? = null

    /**
     * Speech-recognizer launcher, registered in setListeners and unregistered in onDestroy.
     */
    private var startForResult: ActivityResultLauncher<Intent>? = null

    /**
     * Read from the "isOnline" extra (false when absent) and handed to each result adapter.
     */
    private var isOnline = false

    /**
     * Vertical offset the result list scrolls to once it is filled. It comes from "searchY" when a
     * search is replayed and is reset to 0 by a manual search.
     */
    private var scrollY = 0

    /**
     * Unregisters the launcher and drops every view reference held by this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        txtSearch = null
        imgSearch = null
        imgVoice = null
        recycler = null
        txtMessage = null
        progressBar = null
        txtTitle = null
        imgBack = null
        startForResult?.unregister()
        startForResult = null
        layoutSearch = null
        imgClose = null
        layoutSearchGroup = null
        layoutToolbar = null
        layoutLineDivisorHeader = null
    }

    /**
     * loadObjects must run first because every later step reads the view fields. setListeners sets
     * isOnline before reloadIf can start a search that builds the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_neo_flip_harpers_editon_search)

        loadObjects()
        setListeners()
        loadToolbar()
        reloadIf()
        setDarkMode()
    }

    /**
     * Colours the icons, toolbar, search boxes and header divider for the current light or dark
     * mode. The R.bool.neoFlip flag chooses between flat colours and the search drawables.
     */
    private fun setDarkMode() {
        val buttons = listOf<ImageView?>(imgVoice, imgBack, imgSearch, imgClose)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val context = this@NeoFlipHarpersEditionSearchActivity
        DarkModeUtil.setDarkMode(context,
            buttons, null, null, toolbar, window.decorView as ViewGroup, null, null,
            listOf(R.id.layoutSearchGroup, R.id.layoutItemEditionSearch))

        DarkModeUtil.setDarkModeEditText(context, listOf(txtSearch))
        layoutSearch?.background = ContextCompat.getDrawable(context, if (DarkModeUtil.isDarkMode(context))
            R.drawable.bg_neoflip_harpers_edition_search_dark else R.drawable.bg_neoflip_harpers_edition_search)

        layoutSearchGroup?.apply {
            // With neoFlip the search group gets a flat colour (dark grey or white). Otherwise it
            // reuses the same drawable as layoutSearch.
            if (resources.getBoolean(R.bool.neoFlip)) {
                this.background = ColorDrawable(
                    if (DarkModeUtil.isDarkMode(context)) Color.parseColor("#2e2e2e") else
                    ContextCompat.getColor(context, android.R.color.white))
            } else {
                this.background = ContextCompat.getDrawable(context, if (DarkModeUtil.isDarkMode(context))
                    R.drawable.bg_neoflip_harpers_edition_search_dark else R.drawable.bg_neoflip_harpers_edition_search)
            }
        }

        // Only the neoFlip variant recolours the toolbar container; other builds keep its layout
        // background.
        if (resources.getBoolean(R.bool.neoFlip)) {
            layoutToolbar?.apply {
                this.background = ColorDrawable(
                    ContextCompat.getColor(context, if (DarkModeUtil.isDarkMode(context))
                        R.color.neoFlipBackColorDarkToolbar else R.color.neoFlipBackColorToolbar)
                )
            }
        }

        val colorLine = if (DarkModeUtil.isDarkMode(context)) "#3d3d3d" else "#eeeeee"
        layoutLineDivisorHeader?.background = ColorDrawable(Color.parseColor(colorLine))
    }

    /**
     * Sets the title to the titulo of the issue that matches the "ed" extra. With no extra or no
     * matching issue, the layout's own title text stays.
     */
    private fun loadToolbar() {
        intent.extras?.apply {
            getString("ed")?.let { ed ->
                val app = application as MavenFlipApp
                val datasource = app.datasourceReadonly
                val issue = datasource.getIssueByEd(ed)
                issue?.apply {
                    txtTitle?.text = this.titulo
                }
            }
        }
    }

    /**
     * Replays a search only when the intent carries "searchWord". scrollY is assigned before
     * search runs, so the observer can scroll back to the earlier position.
     */
    private fun reloadIf() {
        intent.extras?.apply {
            getString("searchWord")?.let { word ->
                intent.extras?.apply {
                    // A missing "searchY" yields 0, so the list starts at the top.
                    scrollY = getInt(("searchY"), 0)
                    search(word)
                    txtSearch?.setText(word)
                }
            }
        }
    }

    /**
     * Wires the voice launcher, the keyboard action and the clicks on the search, back and voice
     * icons.
     */
    private fun setListeners() {
        intent.extras?.apply {
            isOnline = getBoolean("isOnline")
        }
        val activity = this@NeoFlipHarpersEditionSearchActivity
        // Registration happens from onCreate, which is early enough for the activity result API.
        // Only RESULT_OK with data is acted on.
        startForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result != null && result.resultCode == Activity.RESULT_OK) {
                result.data?.apply {
                    // The recognizer returns candidate transcriptions; only the first one is used,
                    // both as the box text and as the query.
                    val results = this.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) as ArrayList<String>
                    // An empty result list changes nothing.
                    if (results.isNotEmpty()) {
                        txtSearch?.apply {
                            setText(results[0])
                            search(results[0])
                        }
                    }
                }
            }
        }

        // The keyboard's action key acts like tapping the search icon. Returning false leaves the
        // default editor action handling in place.
        txtSearch?.setOnEditorActionListener { _, _, _ ->
            imgSearch?.performClick()
            false
        }

        // The tag marks the icon's mode: 0 means search, 1 means clear. search() sets it to 1
        // after results load.
        imgSearch?.apply btn@{
            tag = 0
            setOnClickListener {
                txtSearch?.apply {
                    // In clear mode, the text is emptied and the icon goes back to the search
                    // image and its tint. The listed results are left as they are.
                    if (this@btn.tag as Int == 1) {
                        text.clear()
                        this@btn.setImageResource(R.drawable.neoflip_search)
                        DarkModeUtil.setDarkMode(activity, listOf(this@btn))
                        this@btn.tag = 0
                    } else {
                        // The query is trimmed first, so "  a " counts as one letter and shows the
                        // toast, while "ab" runs a search.
                        text.toString().trim().apply {
                            if (this.length > 1) {
                                // A typed search always opens the new results at the top, not at a
                                // replayed offset.
                                activity.scrollY = 0
                                search(this)
                                clearFocus()
                            } else {
                                Toast.makeText(activity, getString(R.string.neoflip2_at_least_search_letters), Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }

            }
        }
        imgBack?.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        // Opens free-form speech recognition with the language set to pt-BR and a prompt asking
        // the user what to search. The result arrives in startForResult's callback.
        imgVoice?.setOnClickListener {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR")
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Por favor, fale o que deseja buscar")
            startForResult?.launch(intent)
        }
    }

    /**
     * Binds every view field from the layout; the other methods depend on these lookups.
     */
    private fun loadObjects() {
        txtSearch = findViewById(R.id.txtSearch)
        imgSearch = findViewById(R.id.imgSearch)
        imgVoice = findViewById(R.id.imgVoice)
        recycler = findViewById(R.id.recyclerSearch)
        txtMessage = findViewById(R.id.txtMessage)
        progressBar = findViewById(R.id.progressBar)
        txtTitle = findViewById(R.id.txtTitle)
        imgBack = findViewById(R.id.imgBack)
        layoutSearch = findViewById(R.id.layoutSearch)
        imgClose = findViewById(R.id.imgClose)
        layoutSearchGroup = findViewById(R.id.layoutSearchGroup)
        layoutToolbar = findViewById(R.id.layoutToolbar)
        layoutLineDivisorHeader = findViewById(R.id.layoutLineDivisorHeader)
    }

    /**
     * Needs both the "cd" and "ed" extras. If either is missing, nothing happens: no spinner and
     * no request.
     */
    private fun search(word: String) {
        intent.extras?.apply {
            getString("cd")?.let { cd ->
                intent.extras?.apply {
                    getString("ed")?.let { ed ->
                        val model = ViewModelProvider.AndroidViewModelFactory
                            .getInstance(application)
                            .create(LibraryViewModel::class.java)

                        // The spinner is shown before the request and hidden inside the observer,
                        // whatever the outcome.
                        progressBar?.visibility = VISIBLE
                        // The LiveData is observed against this activity's lifecycle, so updates
                        // stop when it is destroyed.
                        model.getLibraryFreeSearch(null, cd, word, null, null, null, 1, null, null, null, null, ed).observe(this@NeoFlipHarpersEditionSearchActivity) { search ->
                            val isListVisible = search != null && search.listIssue.isNotEmpty()
                            txtMessage?.visibility = if (isListVisible) GONE else VISIBLE
                            recycler?.visibility = if (isListVisible) VISIBLE else GONE
                            isListVisible.apply {
                                if (this) {
                                    val datasource = (application as MavenFlipApp).datasourceReadonly
                                    val issue = datasource.getIssueByEd(ed)
                                    // The issue from the local datasource gets the cd used for
                                    // this search before the adapter receives it.
                                    issue.cd = cd
                                    recycler?.apply {
                                        // Every non-empty result replaces the adapter with one
                                        // built for this word and list.
                                        adapter = NeoFlipHarpersEditionSearchAdapter(word, isOnline, issue, search!!.listIssue) {
                                            // callback click item
                                            val data = Intent()
                                            data.putExtra("pageId", it.pageId)
                                            data.putExtra("searchWord", word)
                                            // The list's current offset is returned with the page,
                                            // so a later replay can restore it through scrollY.
                                            data.putExtra("searchY", computeVerticalScrollOffset())
                                            this@NeoFlipHarpersEditionSearchActivity.apply {
                                                setResult(RESULT_OK, data)
                                                finish()
                                            }
                                        }
                                        layoutManager = LinearLayoutManager(this@NeoFlipHarpersEditionSearchActivity)
                                        // Scrolls to the saved offset, for example 0 after a typed
                                        // search or the earlier position after a replay.
                                        smoothScrollBy(0, this@NeoFlipHarpersEditionSearchActivity.scrollY)
                                    }
                                    imgSearch?.apply {
                                        val btn = this@apply
                                        // Switches the icon into clear mode; the next tap empties
                                        // the box instead of searching.
                                        this.tag = 1
                                        setImageResource(R.drawable.ic_neoflip_harpers_close)
                                        DarkModeUtil.setDarkMode(this@NeoFlipHarpersEditionSearchActivity, listOf(btn))
                                    }
                                }
                            }
                            progressBar?.visibility = GONE
                        }
                        // Hides the keyboard right after the request is issued, without waiting
                        // for results.
                        currentFocus?.apply {
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(windowToken, 0)
                        }
                    }
                }
            }
        }
    }
}
