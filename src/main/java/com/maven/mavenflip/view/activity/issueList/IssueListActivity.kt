/*
 * Shows the issue list as tabbed pages inside a navigation drawer whose menu leads to login,
 * search, language, contact, about, rating, logout and a downloads or favourites screen. onCreate
 * binds the pager adapter to the tabs and installs the toolbar as the action bar with a menu icon.
 * It then registers the drawer item handler, which closes the drawer after each action. Login
 * state is read from the app's read-only config, where "LOGIN" must equal "TRUE", inside
 * updateMenu. That method runs once at the end of onCreate and again each time the drawer starts
 * settling while not fully open, so the header text and the login and logoff items follow changes
 * made on other screens.
 */
package com.maven.mavenflip.view.activity.issueList

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.util.extension.gone
import com.maven.mavenflip.util.extension.visible
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity
import com.maven.mavenflip.view.activity.MyDownloadsActivity
import com.maven.mavenflip.view.adapter.IssueListPagerAdapter

class IssueListActivity : MavenFlipBaseActivity() {
    /**
     * Stays null until it is assigned after the navigation listener is registered, which is why
     * the listener only reaches it through safe calls.
     */
    var drawer: DrawerLayout? = null
    private var navigation: NavigationView? = null
    private var tabs: TabLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_issue_list)

        val adapter = IssueListPagerAdapter(this, supportFragmentManager)
        val viewPager = findViewById<ViewPager>(R.id.view_pager).also { it.adapter = adapter }
        // Kept nullable because onScroll tests it before changing its visibility.
        tabs = findViewById<TabLayout>(R.id.tabs)?.also { it.setupWithViewPager(viewPager) }

        val toolbar = findViewById<Toolbar>(R.id.toolbarIssueList)

        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.new_layout_issue_tab_text_color))

        // The menu icon replaces the up arrow, and a tap on it arrives in onOptionsItemSelected as
        // android.R.id.home, which opens the drawer.
        supportActionBar?.run {
            setHomeAsUpIndicator(R.drawable.ic_baseline_menu_24)
            setDisplayHomeAsUpEnabled(true)
        }

        navigation = findViewById(R.id.navigation_issue_list)
        // The lambda returns true for every item, including ids not matched below, so the tapped
        // item is always shown as selected.
        navigation?.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_issue_list_home -> drawer?.closeDrawers()
                R.id.nav_issue_list_login -> {
                    val datasourceReadonly = (applicationContext as MavenFlipApp).datasourceReadonly
                    val isLogged = datasourceReadonly.getConfig("LOGIN") == "TRUE"
                    openLogin(true)
                    drawer?.closeDrawers()
                }
                R.id.nav_issue_search -> {
                    onSearchRequested()
                    drawer?.closeDrawers()
                }
                R.id.nav_issue_list_language -> {
                    openLanguage(item)
                    drawer?.closeDrawers()
                }
                R.id.nav_issue_list_talkus -> {
                    showContact(item)
                    drawer?.closeDrawers()
                }
                R.id.nav_issue_list_about -> {
                    openAbout(item)
                    drawer?.closeDrawers()
                }
                R.id.nav_issue_list_rate_app -> {
                    showRate(item)
                    drawer?.closeDrawers()
                }
                R.id.nav_issue_list_logoff -> {
                    openLogout(item)
                    drawer?.closeDrawers()
                }
                R.id.nav_issue_list_downloads -> {
                    // Downloads and favourites open the same activity, told apart only by the
                    // "content" extra.
                    val i = Intent(this, MyDownloadsActivity::class.java)
                    i.putExtra("content", "downloads")
                    startActivity(i)
                    drawer?.closeDrawers()
                }
                R.id.nav_issue_list_favorite -> {
                    val i = Intent(this, MyDownloadsActivity::class.java)
                    i.putExtra("content", "favorites")
                    startActivity(i)
                    drawer?.closeDrawers()
                }
            }

            true
        }

        drawer = findViewById<DrawerLayout>(R.id.drawerIssueList)!!.apply {
            addDrawerListener(object : ActionBarDrawerToggle(this@IssueListActivity, this, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
                override fun onDrawerStateChanged(newState: Int) {
                    super.onDrawerStateChanged(newState)

                    // Settling happens both while opening and while closing. If the drawer is
                    // still fully open, it is closing, so nothing is done. Otherwise it is opening
                    // from closed, and the menu is refreshed without being forced shut.
                    if (newState == DrawerLayout.STATE_SETTLING) {
                        if (drawer?.isDrawerOpen(Gravity.LEFT) == true) {
                            return
                        }

                        updateMenu(false)
                    }
                }
            })
        }

        // The first refresh passes true, so the drawer also starts closed.
        updateMenu(true)
    }

    /**
     * Reads the login flag and user data from config, shows exactly one of the login or logoff
     * items, writes the header text, and closes the drawer only when forceClose is true.
     */
    fun updateMenu(forceClose: Boolean) {
        val datasourceReadonly = (applicationContext as MavenFlipApp).datasourceReadonly
        val isLogged = (datasourceReadonly.getConfig("LOGIN") == "TRUE")

        val header = navigation?.getHeaderView(0)
        val txtUserLogged = header?.findViewById<TextView>(R.id.txtUserLogged)

        // When logged in, the header shows USER and EMAIL on two lines; otherwise it shows the
        // fixed placeholder text.
        val stringUserLogged = if (isLogged) {
            datasourceReadonly.getConfig("USER") + "\n" + datasourceReadonly.getConfig("EMAIL")
        } else {
            "Sem usuário"
        }

        navigation?.menu?.findItem(R.id.nav_issue_list_login)?.isVisible = !isLogged
        navigation?.menu?.findItem(R.id.nav_issue_list_logoff)?.isVisible = isLogged

        if (txtUserLogged != null) {
            txtUserLogged.text = stringUserLogged
        }

        if (forceClose) {
            drawer?.closeDrawers()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Relies on onCreate having already assigned drawer; a null drawer here throws.
            drawer!!.openDrawer(GravityCompat.START)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Scrolling up hides the tabs only when they are visible, and scrolling down shows them only
     * when they are gone, so a tab bar set to INVISIBLE is never changed.
     */
    fun onScroll(up: Boolean) {
        when {
            up && tabs != null && tabs?.visibility == View.VISIBLE -> tabs?.gone()
            !up && tabs != null && tabs?.visibility == View.GONE -> tabs?.visible()
        }
    }
}
