/*
 * Hosts the main screen: a bottom navigation bar that swaps fragments into one content container,
 * and a right-side drawer menu for login, club, favorites, downloads, settings and purchase. Every
 * fragment change goes through setContainer. onCreate shows the home fragment and then wires the
 * listeners, and onResume refreshes login-dependent views through loadLoginStatus. Bottom-bar and
 * drawer selections route to handlerBottomClick or openListEdition. The action bar is hidden while
 * the drawer is open and shown again when it closes.
 */
package com.maven.mavenflip.view.activity.neoflipND

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.util.NeoFlipConfigUtil
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity
import com.maven.mavenflip.view.activity.SettingsActivity
import com.maven.mavenflip.view.fragment.neoflipND.NeoFlipNDHomeFragment
import com.maven.mavenflip.view.fragment.neoflipND.NeoFlipNDLibraryFragment
import com.maven.mavenflip.view.fragment.neoflipND.NeoFlipNDListEditionFragment

class NeoFlipNDMainActivity : MavenFlipBaseActivity() {
    /**
     * These views are looked up once in onCreate and stay null if the layout lacks them, so every
     * later use goes through a null check.
     */
    private var drawerRight: DrawerLayout? = null
    private var pagerHomeBottomBar: BottomNavigationView? = null
    private var txtLoginLink: TextView? = null
    private var navigationView: NavigationView? = null
    private var layoutLogoff: ViewGroup? = null
    private var imgLogin: ImageView? = null
    private var imgBack: ImageView? = null


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the login, club or settings screens shows the
        // current login state.
        loadLoginStatus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_neo_flip_nd_home)

        // Only the custom view is shown, so the default title is replaced by the logo layout on a
        // white background.
        supportActionBar?.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        supportActionBar?.setCustomView(R.layout.view_neoflip_nd_custom_logo)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, android.R.color.white)))

        pagerHomeBottomBar = findViewById(R.id.pagerHomeBottomBar)
        drawerRight = findViewById(R.id.drawerRight)

        txtLoginLink = findViewById(R.id.txtLoginLink)
        navigationView = findViewById(R.id.navigationView)
        layoutLogoff = findViewById(R.id.layoutLogoff)
        imgLogin = findViewById(R.id.imgLogin)
        imgBack = findViewById(R.id.imgBack)

        // The home fragment is the starting content, with the back button hidden.
        setContainer(NeoFlipNDHomeFragment(), false)
        setListeners()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        pagerHomeBottomBar?.let {
            val selectedItemId = it.selectedItemId

            // Turns the selected item id into a menu position; for example, nav_library gives 2,
            // and any other id, including nav_more, falls back to 0 (home).
            val id = when (selectedItemId) {
                R.id.nav_home -> 0
                R.id.nav_editions -> 1
                R.id.nav_library -> 2
                else -> 0
            }

            // Assumes the menu order is home, editions, library, matching the positions chosen
            // above.
            val menuItem = it.menu.getItem(id)

            // If the editions list was opened with arguments, such as a pos from openListEdition,
            // it is rebuilt with a copy of them so the same list stays shown; otherwise the
            // selected tab's fragment is recreated.
            val args = supportFragmentManager.findFragmentById(R.id.fragment_content)?.arguments
            if (selectedItemId == R.id.nav_editions && args != null) {
                val fragment = NeoFlipNDListEditionFragment()
                fragment.arguments = Bundle(args)
                setContainer(fragment, false)
            } else {
                handlerBottomClick(menuItem)
            }
        }
    }

    /**
     * Call sites pass 1 for favorites and 2 for downloads; the value reaches the list fragment as
     * the "pos" argument.
     */
    private fun openListEdition(pos: Int) {
        val fragment = NeoFlipNDListEditionFragment()
        val bundle = Bundle()
        bundle.putInt("pos", pos)
        fragment.arguments = bundle
        setContainer(fragment, false)

        drawerRight?.closeDrawer(Gravity.RIGHT)

        pagerHomeBottomBar?.let {
            // The listener is removed before the selection is set so that handlerBottomClick does
            // not fire and replace this fragment with an editions list that has no arguments; it
            // is reattached afterwards.
            it.setOnNavigationItemSelectedListener(null)
            it.selectedItemId = R.id.nav_editions
            it.setOnNavigationItemSelectedListener { selected ->
                handlerBottomClick(selected)
                return@setOnNavigationItemSelectedListener true
            }
        }
    }

    /**
     * Shared by the bottom-bar listener and the configuration-change path. nav_more toggles the
     * drawer instead of changing content, and the action bar is hidden only while the drawer is
     * open.
     */
    private fun handlerBottomClick(it: MenuItem) {
        when (it.itemId) {
            R.id.nav_home -> setContainer(NeoFlipNDHomeFragment(), false)
            R.id.nav_library -> setContainer(NeoFlipNDLibraryFragment(), false)
            R.id.nav_editions -> setContainer(NeoFlipNDListEditionFragment(), false)
            R.id.nav_more -> {
                drawerRight?.let {
                    if (it.isDrawerOpen(Gravity.RIGHT)) {
                        it.closeDrawer(Gravity.RIGHT)
                        supportActionBar?.show()
                    } else {
                        supportActionBar?.hide()
                        it.openDrawer(Gravity.RIGHT)
                    }
                }
            }
        }
    }

    private fun setListeners() {
        pagerHomeBottomBar?.setOnNavigationItemSelectedListener {
            handlerBottomClick(it)
            return@setOnNavigationItemSelectedListener true
        }

        txtLoginLink?.setOnClickListener {
            startActivity(Intent(this, NeoFlipNDLoginCpfActivity::class.java))
        }

        navigationView?.setNavigationItemSelectedListener {

            when (it.itemId) {
                R.id.action_login -> {
                    startActivity(Intent(this, NeoFlipNDLoginCpfActivity::class.java))
                }
                R.id.action_card_club -> {
                    startActivity(Intent(this, NeoFlipNDClubActivity::class.java))
                }
                R.id.action_favorites -> {
                    openListEdition(1)
                }
                R.id.action_download -> {
                    openListEdition(2)
                }
                R.id.action_config -> {
                    startActivity(Intent(this, SettingsActivity::class.java))
                }
                R.id.action_buy -> {
                    val intent = Intent(this, NeoFlipNDChoosePlanActivity::class.java)
                    // CLEAR_TOP reuses an existing plan screen in the task instead of stacking a
                    // second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }
            }

            // Returning true marks the tapped drawer item as selected.
            return@setNavigationItemSelectedListener true
        }

        drawerRight?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {

            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            override fun onDrawerOpened(drawerView: View) {

            }

            override fun onDrawerClosed(drawerView: View) {
                // Restores the action bar however the drawer closes, including by swipe or back,
                // not only through the nav_more toggle.
                supportActionBar?.show()
            }
        })

        layoutLogoff?.setOnClickListener {
            // Logs out through the base activity, then refreshes the views at once instead of
            // waiting for the next resume.
            openLogout(null)
            loadLoginStatus()

            drawerRight?.closeDrawer(Gravity.RIGHT)
        }
    }

    /**
     * A login type of None means the app offers no user accounts.
     */
    private fun shouldHideUser(): Boolean {
        return NeoFlipConfigUtil.getLoginType(this) == NeoFlipConfigUtil.LoginType.None
    }

    /**
     * imgLogin is hidden in every branch. The login link shows only when accounts exist and the
     * user is logged out. The drawer shows either the guest group or the logged-in group.
     */
    private fun loadLoginStatus() {
        val app = application as MavenFlipApp

        if (txtLoginLink != null && imgLogin != null) {
            if (shouldHideUser()) {
                imgLogin!!.visibility = View.GONE
                txtLoginLink!!.visibility = View.GONE
            } else if (app.isLogin) {
                imgLogin!!.visibility = View.GONE
                txtLoginLink!!.visibility = View.GONE
            } else {
                imgLogin!!.visibility = View.GONE
                txtLoginLink!!.visibility = View.VISIBLE
            }
        }

        if (navigationView != null) {
            if (shouldHideUser()) {
                // Without accounts, the logged-in group is shown in place of the guest group,
                // except for the club item.
                navigationView!!.menu.setGroupVisible(R.id.neoflip_menu_group, false)
                navigationView!!.menu.setGroupVisible(R.id.neoflip_menu_group_logged, true)
                navigationView!!.menu.findItem(R.id.action_card_club).isVisible = false
            } else {
                navigationView!!.menu.setGroupVisible(R.id.neoflip_menu_group, !app.isLogin)
                navigationView!!.menu.setGroupVisible(R.id.neoflip_menu_group_logged, app.isLogin)
            }
        }

        layoutLogoff?.visibility = if(app.isLogin) View.VISIBLE else View.GONE
    }

    /**
     * The commit is asynchronous, so the new fragment is attached after this method returns. The
     * back button, whenever it is shown, always leads to the library fragment.
     */
    fun setContainer(fragment: Fragment, backButtonVisible: Boolean) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_content, fragment)
        fragmentTransaction.commit()

        imgBack?.let {
            it.visibility = if(backButtonVisible) View.VISIBLE else View.GONE
            it.setOnClickListener { v ->
                setContainer(NeoFlipNDLibraryFragment(), false)
            }
        }
    }

    /**
     * Looks the view up again instead of using the cached imgBack, and changes only its
     * visibility, leaving the click listener set by setContainer in place.
     */
    fun setBackVisible(visible: Boolean) {
        val img: ImageView? = findViewById(R.id.imgBack)
        img?.let {
            it.visibility = if(visible) View.VISIBLE else View.GONE
        }
    }
}
