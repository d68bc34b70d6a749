/*
 * Runs the app's main screen: a top bar with back, dark-mode and search icons, a bottom navigation
 * bar, an overlay menu, and one container that holds the current screen fragment. onCreate
 * inflates the layout, then loadObjects creates the back callback, then setup finds the views,
 * wires the listeners and registers that callback, so the order matters. Every fragment goes in
 * through showFragment under the tag "Frag", which the back button, the back callback and
 * setDarkMode use to find the current screen. The visibility of imgBack is the shared flag telling
 * whether the user is on a sub-screen, and lastMenuId remembers which bottom tab to return to.
 */
package com.maven.mavenflip.view.activity.neoflip

import android.animation.Animator
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.maven.mavenflip.R
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.util.NeoFlipMenu
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersGlobalSearchActivity
import com.maven.mavenflip.view.fragment.neoflip.NeoFlipHomeFragment
import com.maven.mavenflip.view.fragment.neoflip.NeoFlipLibraryAdvancedSearchFragment
import com.maven.mavenflip.view.fragment.neoflip.NeoFlipLibraryFragment
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersListFavoriteDownloadFragment
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersListNewsFragment
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersNewsDetailFragment

/*
Activity Principal Neo News Plus
 */
class NeoFlipMainActivity : MavenFlipBaseActivity() {
    /**
     * These view fields are nullable because setup fills them after setContentView and onDestroy
     * clears them, and every use goes through ?. so a call made after onDestroy does nothing.
     */
    private var imgBack: ImageView? = null                      //Voltar
    private var imgDarkMode: ImageView? = null                  //DarkMode
    private var layoutTopBar: ViewGroup? = null                 //Topo do APP
    private var imgSearch: ImageView? = null                    //Pesquisar
    private var imgTitle: ImageView? = null                     //Titulo
    private var bottomBar: BottomNavigationView? = null         //Menu inferior
    private var layoutMenu: ViewGroup? = null                   //Layout para o menu bottom
    /**
     * The overlay menu is built in setup against the window's decor view, and its actionClose and
     * actionBottomBar lambdas call back into this activity.
     */
    private var menu: NeoFlipMenu? = null                       //Menu Neo News Plus
    private var viewBack: View? = null                          //Backgroud Menu bottom
    private var drawer: DrawerLayout? = null
    private var viewLineToolbar: View? = null

    /**
     * Holds the last bottom item that showed a fragment. nav_more never updates it, so after the
     * overlay closes the bar can go back to the tab the user was on.
     */
    private var lastMenuId = R.id.nav_home

    private var callback: OnBackPressedCallback? = null  //Enviar o usuario para a tela inicial e não finalizar
    /**
     * The three tab fragments are created once and reused, so each return to a tab puts the same
     * instance back into the container.
     */
    private val fragmentEdition = NeoFlipHarpersListFavoriteDownloadFragment() //Tela de edições anteriores
    private val fragmentHome = NeoFlipHomeFragment() //Tela de Home

    /**
     * Public so that openBottomBarIndex and the back button can act on the same library instance
     * that the tab shows.
     */
    var fragmentLibrary = NeoFlipLibraryFragment() //Tela de E-books

    //Criar a Acitivty
    override fun onCreate(savedInstanceState: Bundle?) {
        //Criar a tela
        super.onCreate(savedInstanceState)
        // Must come before loadObjects and setup, because setup's findViewById calls need the
        // inflated layout.
        setContentView(R.layout.activity_neo_flip_main)

        //Load Objects
        loadObjects()

        //Setup Objects
        setup()
    }

    //Criar
    override fun onResume() {
        //Criar o recurso Resume
        super.onResume()

        //Set Dark mode
        setDarkMode()
    }

    //Dispatch Objects
    override fun onDestroy() {
        // Removing the callback detaches it from the back dispatcher, and closeObjects runs before
        // the menu reference is dropped.
        super.onDestroy()
        imgBack = null
        imgDarkMode = null
        layoutTopBar = null
        drawer = null
        imgSearch = null
        imgTitle = null
        callback?.remove()
        callback = null
        bottomBar = null
        layoutMenu = null
        viewBack = null
        menu?.closeObjects()
        menu = null
    }

    //Load Objects
    private fun loadObjects() {
        // The callback is enabled from the start. While imgBack is visible, back returns to home
        // and hides the icon instead of leaving the activity.
        callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (imgBack?.visibility == View.VISIBLE) {
                    showFragment(fragmentHome)
                    setNavigationHome()
                } else {
                    //Desativa este callback para o voltar padrão ser executado
                    isEnabled = false
                    // The callback turns itself off before dispatching again, so the dispatcher
                    // passes the press to the next handler or the default behaviour. If it stayed
                    // enabled, the dispatcher would call this same callback again. It is turned
                    // back on afterwards for the next press.
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        }
    }

    //Hide Show Search
    fun hideShowSearch(show: Boolean) {
        // Nothing happens unless both imgSearch and imgDarkMode exist. Both must carry
        // RelativeLayout.LayoutParams, or the casts throw.
        imgSearch?.apply {
            val search = this
            imgDarkMode?.apply {
                if (show) {
                    val paramsDarkMode: RelativeLayout.LayoutParams = this.layoutParams as RelativeLayout.LayoutParams
                    // When search is shown, the dark-mode icon moves to sit left of search, and
                    // search takes the right edge.
                    paramsDarkMode.addRule(RelativeLayout.LEFT_OF, R.id.imgSearch)
                    // The parent-right rule is removed so that it does not compete with LEFT_OF on
                    // the same view.
                    paramsDarkMode.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    val parametrosSearch = search.layoutParams as RelativeLayout.LayoutParams
                    parametrosSearch.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    search.visibility = View.VISIBLE
                } else {
                    val paramsDarkMode: RelativeLayout.LayoutParams = this.layoutParams as RelativeLayout.LayoutParams
                    // When search is hidden, the dark-mode icon takes the right edge itself, and
                    // search is set to GONE.
                    paramsDarkMode.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    paramsDarkMode.removeRule(RelativeLayout.LEFT_OF)
                    search.visibility = View.GONE
                }
            }
        }
    }

    //Seta o modo escolhido pelo usuário
    fun setDarkMode() {
        //Modo Noturno
        DarkModeUtil.setDarkMode(
            this,                                                                           //ContexToReceive
            listOf(
                imgBack,
                imgDarkMode,
                imgSearch
            ),                  //ViewDescription
            imgTitle,
            imgDarkMode,
            findViewById<View>(R.id.layoutTopBar),
            window.decorView as ViewGroup,
            null,
            bottomBar,
            listOf(
                R.id.frameText,
                R.id.frameImage,
                R.id.viewTopBottom,
                R.id.bottomBar,
                R.id.layoutMenu,
                R.id.frameText1,
                R.id.frameImage1,
                R.id.frameText2,
                R.id.frameImage2,
                R.id.frameText3,
                R.id.frameImage3,
                R.id.spinnerOrder
            )             //List opcional
        )

        //Linhas relatorias na parte superior
        val viewTopBottom = findViewById<View>(R.id.viewTopBottom) //View Top & Bottom
        // These lines are looked up by id on every call, and the ?. calls below skip any that the
        // current layout does not contain.
        val viewLineDayPhoto = findViewById<View>(R.id.viewLine) //View Line
        viewTopBottom?.apply { DarkModeUtil.setDarkModeLine(this@NeoFlipMainActivity, this) } //Linha Horizontal Superior
        viewLineDayPhoto?.apply { DarkModeUtil.setDarkModeLine(this@NeoFlipMainActivity, this) } //Linha Horizontal Superior
        // viewLineToolbar is also recoloured while it is hidden, so it already has the right
        // colour when setBottomLineToolbar shows it.
        viewLineToolbar?.apply { DarkModeUtil.setDarkModeLine(this@NeoFlipMainActivity, this) } //Linha Horizontal Superior

        //Muda a cor do backGroud da toolbar
        layoutMenu?.background = ColorDrawable(
            ContextCompat.getColor(
                this,
                if (DarkModeUtil.isDarkMode(this)) R.color.neoFlipBackColorDarkToolbar else R.color.neoFlipBackColorToolbar
            )
        )

        //Seta o backGroud do menu
        menu?.setDarkMode()

        //Cor do fragmento
        val fragment = supportFragmentManager.findFragmentByTag("Frag")                     //Capturar o fragmento
        // Only the fragment tagged "Frag" is recoloured, and only the four types checked here. The
        // favourites and downloads list also refreshes its buttons through statusButtons.
        if (fragment is NeoFlipHarpersListFavoriteDownloadFragment) {
            (fragment as NeoFlipHarpersListFavoriteDownloadFragment).setDarkMode()
            (fragment as NeoFlipHarpersListFavoriteDownloadFragment).statusButtons()
        } else if (fragment is NeoFlipLibraryFragment) {
            (fragment as NeoFlipLibraryFragment).setDarkMode()
        } else if (fragment is NeoFlipLibraryAdvancedSearchFragment) {
            (fragment as NeoFlipLibraryAdvancedSearchFragment).setDarkMode()
        } else if (fragment is NeoFlipHomeFragment) {
            (fragment as NeoFlipHomeFragment).setDarkMode()
        }
    }

    //Fecha o menu bottom
    private fun closeMenuDialog() {
        // The listener hides viewBack when an animation on layoutMenu ends. The lines below hide
        // viewBack and the menu straight away either way.
        layoutMenu?.animate()?.setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator) {
            }

            override fun onAnimationEnd(p0: Animator) {
                viewBack?.visibility = View.GONE
            }

            override fun onAnimationCancel(p0: Animator) {
            }

            override fun onAnimationStart(p0: Animator) {
            }
        })
        viewBack?.visibility = View.GONE
        layoutMenu?.visibility = View.GONE
        // Selecting the bar item runs the item-selected listener again, so the tab saved in
        // lastMenuId is shown once more and no longer appears as "more".
        bottomBar?.selectedItemId = lastMenuId
    }

    //Abrir o livro diario
    fun openBottomBarIndex() {
        // Selecting nav_library goes through the bottom-bar listener, which shows fragmentLibrary.
        // scrollToEditions is then called on that same instance.
        bottomBar?.apply { this.selectedItemId = R.id.nav_library }
        fragmentLibrary?.scrollToEditions()
    }

    //Open Menu Bottom
    private fun openMenuDialog() {
        // viewBack is the dimmed background behind the menu, and a tap on it closes the menu (see
        // setup).
        viewBack?.visibility = View.VISIBLE
        layoutMenu?.visibility = View.VISIBLE
    }

    //Abre um link externo
    private fun openExtern(url: String) {
        //Open direct Link
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The URL is handed to whatever app handles ACTION_VIEW for it, and the drawer is then
        // closed from the start side.
        startActivity(intent)

        //Fecha o Menu
        drawer?.closeDrawer(Gravity.START)
    }

    //Setup Object
    private fun setup() {
        //Objects
        imgBack = findViewById(R.id.imgBack)                            //Voltar
        imgDarkMode = findViewById(R.id.imgDarkMode)                    //Dark Mode
        layoutTopBar = findViewById(R.id.layoutTopBar)
        imgTitle = findViewById(R.id.imgTitle)
        imgSearch = findViewById(R.id.imgSearch)
        bottomBar = findViewById(R.id.bottomBar)
        layoutMenu = findViewById(R.id.layoutMenu)
        viewBack = findViewById(R.id.viewBack)
        viewLineToolbar = findViewById(R.id.viewLineToolbar)

        //Setup Menu Neo News Plus
        menu = NeoFlipMenu()                                            //Create Object
        // The menu gets the decor view so that it can reach its own views in the window.
        menu?.loadObjects(this, window.decorView as ViewGroup)          //loadObjects
        // On close, the overlay is hidden and the saved tab is restored before the menu reloads.
        menu?.actionClose = {                               //Callback ao fechar o menu
            closeMenuDialog()
            menu?.reload()
        }
        // Code 1 opens the editions tab and code 2 the library tab. Any other value only closes
        // the overlay, which restores the previous tab.
        menu?.actionBottomBar = { //Abre uma tela na parte inferior
            bottomBar?.apply {
                closeMenuDialog()
                when (it) {
                    1 -> this?.selectedItemId = R.id.nav_editions
                    2 -> this?.selectedItemId = R.id.nav_library
                }
            }
        }

        //Encaminha para a Busca
        imgSearch?.setOnClickListener { NeoFlipHarpersGlobalSearchActivity.openSearch(this) }

        //Fecha o menu ao clicar no background Menu Bottom
        viewBack?.apply { this.setOnClickListener { closeMenuDialog() } }

        //Botão de Voltar ao iniciar
        imgBack?.setOnClickListener {
            // The back icon chooses where to go from the fragment now tagged "Frag". For example,
            // a detail screen whose arguments have returnHome true goes home and hides the icon,
            // while false opens a new news list with the icon still visible. A detail screen with
            // no arguments only reapplies dark mode.
            val fragment = supportFragmentManager.findFragmentByTag("Frag")
            if (fragment is NeoFlipHarpersNewsDetailFragment) {
                // Acesse os argumentos passados para o fragmento
                val arguments = fragment.arguments
                arguments?.apply {
                    // Obtenha o valor do argumento "returnHome" e faça a ação desejada
                    val returnHome = this.getBoolean("returnHome", false)
                    if (returnHome) {
                        showFragment(fragmentHome)
                        setNavigationHome()
                    } else {
                        showFragment(NeoFlipHarpersListNewsFragment())
                    }
                }
            } else if (fragment is NeoFlipHarpersListNewsFragment) {
                showFragment(fragmentHome)
                setNavigationHome()
            } else if (fragment is NeoFlipLibraryAdvancedSearchFragment) {
                showFragment(fragmentLibrary)
                // Advanced search returns to the library tab's instance and hides the back icon.
                setNavigationHome()
            } else if (fragment is NeoFlipLibraryFragment) {
                showFragment(fragmentLibrary)
                // From the library itself, the same instance is shown again and switched to its
                // DashBoard view, and the back icon stays as it is.
                fragmentLibrary.loadManager(NeoFlipLibraryFragment.NeoFlipLibraryTypeView.DashBoard)
            } else {
                setNavigationHome()
            }
            setDarkMode()
        }

        //Trata o botão voltar do sistema
        callback?.apply { onBackPressedDispatcher.addCallback(this) }

        //Dark Mode
        imgDarkMode?.setOnClickListener {
            // The stored mode is flipped first, and setDarkMode then reads it back to recolour
            // everything.
            val newMode = !DarkModeUtil.isDarkMode(this)
            DarkModeUtil.isDarkMode(this, newMode)
            setDarkMode()
        }

        //Menu Inferior
        bottomBar?.apply {
            // The listener returns true for every item, so "more" also shows as selected.
            // closeMenuDialog therefore resets the selection to lastMenuId.
            setOnItemSelectedListener { item ->

                //Mostra o Menu
                when (item.itemId) {
                    R.id.nav_home -> {
                        lastMenuId = item.itemId
                        showFragment(fragmentHome)
                    }

                    R.id.nav_library -> {
                        lastMenuId = item.itemId
                        showFragment(fragmentLibrary)
                    }

                    R.id.nav_editions -> {
                        lastMenuId = item.itemId
                        showFragment(fragmentEdition)
                    }

                    // nav_more leaves lastMenuId and the container unchanged and only opens the
                    // overlay.
                    R.id.nav_more -> openMenuDialog()
                }

                //True
                true
            }
        }

        //Mostra a Home
        showFragment(fragmentHome)
    }

    //Show Fragment
    fun showFragment(fragment: Fragment) {
        // replace removes whatever was in fragment_content, and the fixed tag "Frag" is what every
        // findFragmentByTag lookup in this activity relies on. commit only schedules the
        // transaction, so the new fragment is not in place until the main thread runs it.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_content, fragment, "Frag")
            .commit()
    }

    //showLineToolbar
    fun setBottomLineToolbar(isVisible: Boolean) {
        // This toggles the thin line under the toolbar, which setDarkMode colours whether it is
        // visible or not.
        viewLineToolbar?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    //Seta a navegação
    fun setNavigationBack() {
        // Showing imgBack marks a sub-screen, and from then on both the system back callback and
        // the icon route the user back instead of letting the activity close.
        imgBack?.visibility = View.VISIBLE
    }

    //Seta a navegação
    fun setNavigationHome() {
        // Hiding imgBack marks the top level, so the next system back press falls through to the
        // default behaviour.
        imgBack?.visibility = View.GONE
    }

}
