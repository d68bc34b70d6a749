/*
 * Hosts a magazine reader's main screen: a navigation drawer, a top bar and one content area that
 * holds a single fragment at a time. Drawer items, the top-bar back arrow and the system back
 * press all swap that area through showFragment. Whether the back arrow or the home (drawer) icon
 * is showing is the only navigation state, and the back handling reads it. loadObjects must run
 * before setup, because setup registers the back callback that loadObjects creates. The drawer
 * menu is extended at runtime with news categories and publications, and dark-mode styling is
 * reapplied after most screen changes.
 */
package com.maven.mavenflip.view.activity.neoflipHarpers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.navigation.NavigationView
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDChoosePlanActivity
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDLoginCpfActivity
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersHomeFragment
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersListEditionFragment
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersListFavoriteDownloadFragment
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersListNewsFragment
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersNewsDetailFragment
import com.maven.mavenflip.viewmodel.NewsViewModel

class NeoFlipHarpersMainActivity : AppCompatActivity() {

    private var navigationView: NavigationView? = null
    private var drawer: DrawerLayout? = null
    private var imgHome: ImageView? = null
    private var imgBack: ImageView? = null
    private var imgDarkMode: ImageView? = null
    private var imgTitle: ImageView? = null
    private var imgSearch: ImageView? = null
    private var layoutTopBar: ViewGroup? = null
    /**
     * Created in loadObjects and registered with the back dispatcher in setup; removed again in
     * onDestroy.
     */
    private var callback: OnBackPressedCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_neo_flip_harpers_main)
        // loadObjects has to come first: setup only registers the callback if it already exists,
        // so swapping these calls would leave system back unhandled by this activity.
        loadObjects()
        setup()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a dark-mode choice stored while another activity was in front
        // is picked up when the user returns.
        setDarkMode()
    }

    override fun onDestroy() {
        super.onDestroy()

        navigationView = null
        drawer = null
        imgHome = null
        imgBack = null
        imgDarkMode = null
        layoutTopBar = null
        imgSearch = null
        imgTitle = null
        // Unregisters the callback from the dispatcher so it no longer receives back presses.
        callback?.remove()
        callback = null

    }

    private fun loadObjects() {
        navigationView = findViewById(R.id.navigationView)
        drawer = findViewById(R.id.drawer)

        // Passing true makes the callback active as soon as it is registered.
        callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A visible back arrow means a sub-screen (news list, favorites, edition) is
                // showing, so back returns to the home fragment instead of leaving the activity.
                if (imgBack != null && imgBack!!.visibility == View.VISIBLE) {
                    showFragment(NeoFlipHarpersHomeFragment())
                    setNavigationHome()
                } else {
                    //se não faz o comportamento padrão
                    isEnabled = false
                    // The callback was disabled just above, so the dispatcher skips it and falls
                    // through to other callbacks or the activity's default back handling instead
                    // of calling this method again. It is re-enabled afterwards so the next back
                    // press is intercepted again.
                    this@NeoFlipHarpersMainActivity.onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        }

    }

    /**
     * Public so that callers outside this class can reapply the theme. Styles the top-bar icons,
     * title, toolbar, root view and drawer, then the drawer footer's texts, then the two separator
     * lines.
     */
    fun setDarkMode(){
        val listImages = listOf(imgHome, imgBack, imgDarkMode, imgSearch)
        val listBlocks = listOf(
            R.id.frameText,
            R.id.frameImage,
            R.id.viewTopBottom)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // If the drawer view was not found, the toolbar, root view and footer styling is skipped,
        // but the separator lines below are still styled.
        navigationView?.let {
            DarkModeUtil.setDarkMode(this, listImages, imgTitle, imgDarkMode, toolbar,
                window.decorView as ViewGroup, it, null, listBlocks)

            // The footer is a menu item with a custom action view; its text views are styled
            // separately.
            val menuItem: MenuItem = it.menu.findItem(R.id.nav_footer)
            val actionView = menuItem.actionView
            actionView?.let {
                val listTextViews = listOf(actionView.findViewById<TextView>(R.id.txtPowerBy), actionView.findViewById<TextView>(R.id.txtTitle))
                DarkModeUtil.setDarkMode(this, listTextViews, null)
            }

        }

        val viewTopBottom = findViewById<View>(R.id.viewTopBottom)
        val viewLine = findViewById<View>(R.id.viewLine)

        viewTopBottom?.let {
            DarkModeUtil.setDarkModeLine(this, viewTopBottom)
        }

        viewLine?.let {
            DarkModeUtil.setDarkModeLine(this, viewLine)
        }
    }

    /**
     * Opens the address in whatever app handles ACTION_VIEW, then closes the drawer that held the
     * tapped icon.
     */
    private fun openExtern(url: String) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(browserIntent)
        drawer?.closeDrawer(GravityCompat.START)
    }

    private fun setup() {

        layoutTopBar = findViewById(R.id.layoutTopBar)
        imgHome = findViewById(R.id.imgHome)
        imgBack = findViewById(R.id.imgBack)
        imgDarkMode = findViewById(R.id.imgDarkMode)
        imgTitle = findViewById(R.id.imgTitle)
        imgSearch = findViewById(R.id.imgSearch)

        imgSearch?.setOnClickListener {
            NeoFlipHarpersGlobalSearchActivity.openSearch(this)
        }

        imgHome?.setOnClickListener {
            drawer?.openDrawer(GravityCompat.START)
        }

        imgBack?.setOnClickListener {
            // Every fragment is added through showFragment under the same tag, so this lookup
            // returns whatever screen is currently showing.
            val fragment: Fragment? = supportFragmentManager.findFragmentByTag("Frag")

            if (fragment is NeoFlipHarpersNewsDetailFragment){
                // When the detail fragment has no arguments, no fragment is shown and the icons
                // stay as they are; only setDarkMode below still runs.
                fragment.arguments?.let {
                    val ar = it
                    if (ar.getBoolean("returnHome", false)) {
                        showFragment(NeoFlipHarpersHomeFragment())
                        setNavigationHome()
                    } else {
                        // The news list is itself a sub-screen, so the back arrow stays visible
                        // here and setNavigationHome is not called.
                        showFragment(NeoFlipHarpersListNewsFragment())
                    }
                }
            } else {
                showFragment(NeoFlipHarpersHomeFragment())
                setNavigationHome()
            }

            // Applied after each back-arrow tap so the icons are styled again after their
            // visibility changes.
            setDarkMode()
        }

        callback?.let { onBackPressedDispatcher.addCallback(it) }

        imgDarkMode?.setOnClickListener {
            // Reads the stored mode, flips it and saves the result. For example, false becomes
            // true, and then the activity is restyled.
            val mode = !DarkModeUtil.isDarkMode(this)
            DarkModeUtil.isDarkMode(this, mode)
            setDarkMode()
            // The activity only restyles its own views, so the current fragment is asked to
            // restyle too. The three fragment types checked below are refreshed; any other type is
            // not.
            val fragment: Fragment? = supportFragmentManager.findFragmentByTag("Frag")

            if (fragment is NeoFlipHarpersListFavoriteDownloadFragment){
                fragment.setDarkMode()
                fragment.statusButtons()
            }else if (fragment is NeoFlipHarpersListNewsFragment){
                fragment.setDarkMode()
            } else if(fragment is NeoFlipHarpersHomeFragment){
                fragment.setDarkMode()
            }
        }

        navigationView?.let {
            // Header view 0 holds the close button for the drawer.
            val headerView = it.getHeaderView(0)

            val imgClose = headerView.findViewById<ImageView>(R.id.imgClose)
            imgClose?.setOnClickListener {
                drawer?.closeDrawer(Gravity.LEFT)
            }

            val menuItem: MenuItem = it.menu.findItem(R.id.nav_footer)
            val actionView = menuItem.actionView

            // The social icons sit in the footer's action view; each one opens an external page
            // and then closes the drawer.
            actionView?.let {view ->
                val instagram = view.findViewById<ImageView>(R.id.imgSocialInstagram)
                instagram?.setOnClickListener {
                    openExtern("https://www.instagram.com/examplemagazine/")

                }

                val twitter = view.findViewById<ImageView>(R.id.imgSocialX)
                twitter?.setOnClickListener {
                    openExtern("https://twitter.com/ExampleMagazine")

                }

                val tikTok = view.findViewById<ImageView>(R.id.imgSocialTikTok)
                tikTok?.setOnClickListener {
                    openExtern("https://www.tiktok.com/@examplemagazine")
                }

                val youtube = view.findViewById<ImageView>(R.id.imgSocialYoutube)
                youtube?.setOnClickListener {
                    openExtern("https://www.youtube.com/examplemagazine")
                }

                val pinterest = view.findViewById<ImageView>(R.id.imgSocialPinterest)
                pinterest?.setOnClickListener {
                    openExtern("https://br.pinterest.com/examplemagazine/")

                }
            }

            // Returning true from this listener marks the tapped item as selected, which is why
            // every branch ends with true.
            it.setNavigationItemSelectedListener {item ->
                when (item.itemId) {
                    R.id.action_last_news -> {
                        val fragment = NeoFlipHarpersListNewsFragment()
                        val bundle = Bundle()
                        // The "clear" flag is passed to the news list fragment for it to read.
                        bundle.putBoolean("clear", true)
                        fragment.arguments = bundle
                        showFragment(fragment)
                        setNavigationBack()
                        drawer?.closeDrawer(GravityCompat.START)
                    }

                    R.id.action_home -> {
                        showFragment(NeoFlipHarpersHomeFragment())
                        setNavigationHome()
                        drawer?.closeDrawer(GravityCompat.START)
                    }

                    R.id.action_favorites_downloads -> {
                        val fragment = NeoFlipHarpersListFavoriteDownloadFragment()
                        val bundle = Bundle()
                        fragment.arguments = bundle
                        showFragment(fragment)
                        setNavigationBack()
                        drawer?.closeDrawer(GravityCompat.START)
                    }

                    // Buy and login launch other activities and leave the drawer open.
                    R.id.action_buy -> {
                        val it = Intent(this, NeoFlipNDChoosePlanActivity::class.java)
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(it)
                    }

                    R.id.action_login -> {
                        val it = Intent(this, NeoFlipNDLoginCpfActivity::class.java)
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(it)
                    }

                    else -> {
                        // Order 400 is the order given to category items added from the view model
                        // below. Such an item opens the news list with its menu id and title as
                        // arguments.
                        if(item.order == 400){
                            val fragment = NeoFlipHarpersListNewsFragment()
                            val bundle = Bundle()
                            bundle.putBoolean("clear", true)
                            bundle.putInt("menuId", item.itemId)
                            bundle.putString("menuName", item.title.toString())

                            fragment.arguments = bundle
                            showFragment(fragment)
                            setNavigationBack()
                            drawer?.closeDrawer(GravityCompat.START)
                            return@setNavigationItemSelectedListener true
                        }else{
                            // Any other unmatched item is treated as a publication. Publications
                            // are added with order 500 and their dbId as item id, so that id is
                            // looked up here.
                            val edition = (this.application as MavenFlipApp).datasourceReadonly.getPublish(item.itemId)
                            if (edition == null) {
                                // If no publication matches the id, nothing changes and the drawer
                                // stays open.
                                return@setNavigationItemSelectedListener true
                            }
                            val fragment = NeoFlipHarpersListEditionFragment()
                            val bundle = Bundle()
                            // Only the publication's cd value is passed to the edition list.
                            bundle.putSerializable("cd", edition.cd)
                            fragment.arguments = bundle
                            showFragment(fragment)
                            setNavigationBack()
                            drawer?.closeDrawer(GravityCompat.START)
                        }
                    }
                }

                return@setNavigationItemSelectedListener true
            }

        }


        // A NewsViewModel is built with the application factory; its menu LiveData feeds the
        // drawer.
        val viewModel = ViewModelProvider.
        AndroidViewModelFactory.getInstance(this.application).create(NewsViewModel::class.java)
        // Runs on each emission while the activity is at least started. A null list skips the
        // categories, but publications are still added and the theme is still applied.
        viewModel.getMenu().observe(this) {
            it?.let {
                for (menuItem in it) {
                    // Group 0 with order 400 is how the selection listener later recognizes these
                    // items as news categories.
                    navigationView?.menu?.add(0, menuItem.id, 400, menuItem.name)
                }
            }

            val list = (this.applicationContext as MavenFlipApp).datasourceReadonly.allPublish
            for(publish in list){
                // Order 500 routes these items to the publication branch of the selection
                // listener.
                navigationView?.menu?.add(0, publish.dbId, 500, publish.titulo)
            }
            // Restyles the drawer after items are added, so the new entries get the current theme.
            setDarkMode()
        }
        // The home fragment is the starting screen; the icons keep their layout defaults until a
        // navigation method changes them.
        showFragment(NeoFlipHarpersHomeFragment())
    }

    fun showFragment(fragment: Fragment) {
        // replace drops the previous fragment, so only one fragment is ever in the container. The
        // tag lets other code find it, and commit applies the change asynchronously.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_content, fragment, "Frag").commit()
    }

    fun setNavigationBack() {
        // Shows the back arrow in place of the drawer icon; the back-press callback treats this as
        // being on a sub-screen.
        imgBack?.visibility = View.VISIBLE
        imgHome?.visibility = View.GONE
    }

    fun setNavigationHome() {
        // Shows the drawer icon again; back presses then fall through to the default behavior.
        imgBack?.visibility = View.GONE
        imgHome?.visibility = View.VISIBLE
    }

}
