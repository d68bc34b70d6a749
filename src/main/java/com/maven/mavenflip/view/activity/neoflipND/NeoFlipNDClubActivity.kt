/*
 * Shows the stored user's club card (name, CPF and validity date) and a two-column grid of club
 * items that a search field can filter. onCreate binds the views in loadObjects and then runs
 * loadLoginStatus and loadData, which both read those fields, so that order must hold. loadData
 * asks IssueViewModel for the user data and for the item list, both keyed by the stored USER
 * config value. Tapping an item opens WebViewActivity with that item's link and title. onStart and
 * onStop show and hide the back image.
 */
package com.maven.mavenflip.view.activity.neoflipND

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.util.DateUtil
import com.maven.mavenflip.util.DeviceUtil
import com.maven.mavenflip.util.extension.observeOnce
import com.maven.mavenflip.util.extension.onSubmit
import com.maven.mavenflip.view.adapter.neoflipND.NeoFlipNDCardClubAdapter
import com.maven.mavenflip.viewmodel.IssueViewModel
import com.maven.noticias.WebViewActivity
import androidx.lifecycle.ViewModelProvider

class NeoFlipNDClubActivity : AppCompatActivity() {

    private var imgBack: ImageView? = null
    private var recyclerClub: RecyclerView? = null
    private var pageCount = 0
    private var page = 1
    private var txtCpf: TextView? = null
    private var txtName: TextView? = null
    private var txtSearch: EditText? = null
    private var txtValidateAt: TextView? = null
    private var txtLoginLink: TextView? = null
    private var imgLogin: ImageView? = null

    private fun loadObjects() {
        recyclerClub = findViewById(R.id.recyclerClub)
        txtCpf = findViewById(R.id.txtCpf)
        txtName = findViewById(R.id.txtName)
        txtSearch = findViewById(R.id.txtSearch)
        txtValidateAt = findViewById(R.id.txtValidateAt)
        imgBack = findViewById(R.id.imgBack)
        imgLogin = findViewById(R.id.imgLogin)
        txtLoginLink = findViewById(R.id.txtLoginLink)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_neo_flip_nd_club)

        requestedOrientation = if (DeviceUtil.isTablet(this)) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // With custom-only display, the default title and home icon are replaced by the custom
        // logo layout.
        supportActionBar?.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        supportActionBar?.setCustomView(R.layout.view_neoflip_nd_custom_logo)

        loadObjects()

        loadLoginStatus()
        loadData()
    }

    override fun onStart() {
        super.onStart()
        imgBack?.apply {
            visibility = View.VISIBLE
            // The listener is set again on each start, while onStop only hides the image.
            setOnClickListener {
                onBackPressed()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        imgBack?.apply {
            visibility = View.GONE
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun loadData() {
        // This is null when the box is empty, so no title filter is sent. For example, typing
        // "cinema" and submitting hides the keyboard and reruns loadData, which registers this
        // handler again and requests the list with that title.
        val strSearch = txtSearch?.let { search ->
            search.onSubmit {
                val imm: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window.decorView.rootView.windowToken, 0)
                loadData()
            }
            search.text.toString().takeIf { it.isNotEmpty() }
        }

        val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            .create(IssueViewModel::class.java)

        // The stored USER value serves as the CPF for both requests.
        val user = (applicationContext as MavenFlipApp).datasourceReadonly.getConfig("USER")

        val responseUser = viewModel.getCardClubUserData(
            cd = resources.getString(R.string.cd),
            cpf = user
        )

        responseUser.observeOnce(this) { cardClubUser ->
            cardClubUser?.let {
                // The validity text is only replaced when the card has a date.
                it.getDate()?.let { item -> txtValidateAt?.text = DateUtil.formatDefault(item) }

                // Tapping the CPF field toggles between hidden and shown
                txtCpf?.apply {
                    // Each load starts with the CPF hidden. The tag is the toggle flag, null for
                    // hidden and 1 for shown, and the listener is replaced on every reload.
                    text = ""
                    setOnClickListener {
                        if (tag == null) {
                            tag = 1
                            text = cardClubUser.cpf
                        } else {
                            tag = null
                            text = ""
                        }
                    }
                }

                txtName?.text = it.name
            }
        }

        val response = viewModel.getCardClub(
            cd = resources.getString(R.string.cd),
            cpf = user ?: return,
            title = strSearch
        )

        response.observeOnce(this) {
            it?.let {
                val adapter = NeoFlipNDCardClubAdapter(it.listCardItem) { item ->
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra("url", item.link)
                    intent.putExtra("title", item.title)
                    startActivity(intent)
                }

                recyclerClub?.apply {
                    this.adapter = adapter
                    // The adapter and the grid layout manager are both replaced on every load,
                    // using getSpanCount() columns.
                    layoutManager = GridLayoutManager(this@NeoFlipNDClubActivity, getSpanCount())
                }

            }
        }
    }

    private fun loadLoginStatus() {
        val application: MavenFlipApp = application as MavenFlipApp

        // Nothing changes unless both views were found. The login image ends up hidden in both
        // branches, and only the text link depends on isLogin: it is shown just when the user is
        // not logged in.
        txtLoginLink?.apply loginLink@{
            imgLogin?.apply {
                if (application.isLogin) {
                    visibility = View.GONE
                    this@loginLink.visibility = View.GONE
                } else {
                    visibility = View.GONE
                    this@loginLink.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun getSpanCount(): Int {
        // The grid is fixed at two columns on phones and tablets alike.
        return 2
    }
}
