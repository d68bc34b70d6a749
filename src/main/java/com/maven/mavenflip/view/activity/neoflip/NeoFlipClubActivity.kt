/*
 * Shows the club member's data and the club's offers, both fetched through IssueViewModel and
 * keyed by R.string.cd and the config USER. onCreate must bind the views (loadObjects) before
 * setDarkMode and the loaders run, because all of them go through the nullable view fields. Each
 * request is observed once, so every search sends a fresh request, and each result replaces the
 * offer list's adapter and layout manager. onDestroy clears the view fields, so results that
 * arrive later change nothing.
 */
package com.maven.mavenflip.view.activity.neoflip

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.util.DateUtil
import com.maven.mavenflip.util.DeviceUtil
import com.maven.mavenflip.util.extension.observeOnce
import com.maven.mavenflip.util.extension.onSubmit
import com.maven.mavenflip.view.adapter.neoflip.NeoFlipCardClubAdapter
import com.maven.mavenflip.viewmodel.IssueViewModel
import com.maven.noticias.WebViewActivity

/**
 * The subscriber club of the neoflip family, opened from the side menu (NeoFlipMenu): the
 * subscriber's card data (name, CPF shown on tap, validity) and the club's offers, searchable by
 * title. An offer opens in the web view.
 */
class NeoFlipClubActivity : AppCompatActivity() {

    /**
     * Every view is nullable and reached with ?. so that onDestroy can release it.
     */
    private var imgBack: ImageView? = null
    private var recyclerClub: RecyclerView? = null
    private var txtCpf: TextView? = null
    private var txtName: TextView? = null
    private var txtSearch: EditText? = null
    private var txtValidateAt: TextView? = null
    private var txtLoginLink: TextView? = null

    private fun loadObjects() {
        imgBack = findViewById(R.id.imgBack)
        recyclerClub = findViewById(R.id.recyclerClub)
        txtCpf = findViewById(R.id.txtCpf)
        txtName = findViewById(R.id.txtName)
        txtSearch = findViewById(R.id.txtSearch)
        txtValidateAt = findViewById(R.id.txtValidateAt)
        txtLoginLink = findViewById(R.id.txtLoginLink)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_neo_flip_club)

        // Phones are locked to portrait, while tablets leave orientation to the system.
        requestedOrientation = if (DeviceUtil.isTablet(this)) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        loadObjects()
        setDarkMode()

        imgBack?.setOnClickListener { finish() }

        // Submitting the search hides the keyboard and reloads the offers using the field's
        // current text.
        txtSearch?.onSubmit {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(window.decorView.rootView.windowToken, 0)
            loadOffers()
        }

        // The three loaders are independent, and each makes its own request.
        loadLoginStatus()
        loadUserData()
        loadOffers()
    }

    override fun onDestroy() {
        super.onDestroy()
        imgBack = null
        recyclerClub = null
        txtCpf = null
        txtName = null
        txtSearch = null
        txtValidateAt = null
        txtLoginLink = null
    }

    private fun setDarkMode() {
        val color = ContextCompat.getColor(
            this,
            if (DarkModeUtil.isDarkMode(this)) R.color.neoFlipBackColorDarkToolbar else R.color.neoFlipBackColorToolbar
        )
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(color)
        DarkModeUtil.setDarkMode(this, window.decorView as ViewGroup, listOf(R.id.recyclerClub))
        DarkModeUtil.setDarkMode(this, listOf(txtName, txtCpf, txtValidateAt), listOf(imgBack))
        DarkModeUtil.setDarkModeEditText(this, listOf(txtSearch))
    }

    /**
     * Each call builds a new IssueViewModel through the factory's create rather than the
     * activity's ViewModel store, so the two loaders never share an instance.
     */
    private fun getViewModel(): IssueViewModel =
        ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            .create(IssueViewModel::class.java)

    /** The card holder is the config USER, as stored at login. */
    private fun getCardUser(): String? =
        (applicationContext as MavenFlipApp).datasourceReadonly.getConfig("USER")

    private fun loadUserData() {
        // With no stored user, no request is made and the card fields keep their layout defaults.
        val user = getCardUser() ?: return

        getViewModel().getCardClubUserData(cd = getString(R.string.cd), cpf = user)
            .observeOnce(this) { cardClubUser ->
                cardClubUser?.let {
                    // The validity date is written only when dateService is non-empty; otherwise
                    // the field keeps its current text.
                    if (it.dateService.isNotEmpty()) {
                        txtValidateAt?.text = DateUtil.formatDefault(it.getDate())
                    }

                    // Tapping the CPF field toggles between hidden and shown
                    txtCpf?.apply {
                        // The CPF starts blank. The view's tag holds the state, null for hidden
                        // and 1 for shown, so taps alternate: the first shows the CPF and the
                        // second hides it.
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
    }

    private fun loadOffers() {
        // An empty search box sends the title as null rather than "", so the request is made
        // without a title filter.
        val search = txtSearch?.text?.toString()?.takeIf { it.isNotEmpty() }

        // Offers are requested even when no user is stored, and the CPF is then sent as an empty
        // string.
        getViewModel().getCardClub(cd = getString(R.string.cd), cpf = getCardUser().orEmpty(), title = search)
            .observeOnce(this) { cardClub ->
                cardClub?.let {
                    recyclerClub?.apply {
                        // Tapping an offer opens WebViewActivity with the offer's link and title
                        // as the "url" and "title" extras.
                        adapter = NeoFlipCardClubAdapter(it.listCardItem) { item ->
                            val intent = Intent(this@NeoFlipClubActivity, WebViewActivity::class.java)
                            intent.putExtra("url", item.link)
                            intent.putExtra("title", item.title)
                            startActivity(intent)
                        }
                        // The layout manager is rebuilt with every result: 3 columns on tablets
                        // and 2 on phones.
                        layoutManager = GridLayoutManager(this@NeoFlipClubActivity, getSpanCount())
                    }
                }
            }
    }

    /** Logged out, a link to the login screen shows; a login returns here with the menu closed. */
    private fun loadLoginStatus() {
        val app = application as MavenFlipApp
        txtLoginLink?.apply {
            // Visibility is set only in onCreate, so a login that happens elsewhere does not hide
            // the link until the activity is created again.
            visibility = if (app.isLogin) View.GONE else View.VISIBLE
            setOnClickListener {
                startActivity(Intent(this@NeoFlipClubActivity, NeoFlipLoginActivity::class.java))
                // The club screen finishes as the login screen starts, so it is not left
                // underneath it in the back stack.
                finish()
            }
        }
    }

    private fun getSpanCount(): Int {
        return if (DeviceUtil.isTablet(this)) 3 else 2
    }
}
