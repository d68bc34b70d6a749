/*
 * Hosts one edition fragment at a time in a container tagged "container" and drives a custom
 * action bar whose back, favorite, share and download buttons act on whichever fragment is
 * current. onCreate builds the toolbar, binds its views and shows the edition fragment built from
 * the "ed" intent extra. setContainer swaps fragments and toggles the right-hand buttons. Click
 * listeners exist only after setToolbarStyle runs. Favorite state lives in the favorite icon's
 * tag, and download state is read from the application's downloader controller in
 * setImageDownload.
 */
package com.maven.mavenflip.view.activity.neoflipND

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.downloader.IDownloaderController
import com.maven.mavenflip.downloader.pdf.PdfController
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.util.StretchUtil
import com.maven.mavenflip.view.fragment.neoflipND.NeoFlipNDEditionFragment
import com.maven.mavenflip.view.fragment.neoflipND.NeoFlipNDEditionPagesFragment
import com.maven.mavenflip.view.fragment.neoflipND.NeoFlipNDEditionSearchFragment

class NeoFlipNDEditionActivity : AppCompatActivity() {

    /**
     * View references stay null until onCreate binds them, so every later use goes through safe
     * calls.
     */
    private var layoutSubjectToolbar: ViewGroup? = null
    private var imgFavorite: ImageView? = null
    private var imgBack: ImageView? = null
    private var imgDownload: ImageView? = null
    private var imgShare: ImageView? = null
    private var layoutDownload: ViewGroup? = null
    private var progress: CircularProgressIndicator? = null
    private var txtTitle: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_neo_flip_nd_edition)

        // The custom view replaces the default title, and the parent Toolbar's insets are then
        // zeroed so the custom layout spans the full width.
        supportActionBar?.apply {
            setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            setCustomView(R.layout.view_neoflip_nd_subject_toolbar)
            setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this@NeoFlipNDEditionActivity, android.R.color.white)))
        }
        (supportActionBar?.customView?.parent as Toolbar).setContentInsetsAbsolute(0, 0)

        // These lookups must follow setContentView and setCustomView, so that the ids exist in the
        // window's view hierarchy.
        imgFavorite = findViewById(R.id.imgFavorite)
        imgBack = findViewById(R.id.imgBack)
        imgDownload = findViewById(R.id.imgDownload)
        imgShare = findViewById(R.id.imgShare)
        layoutDownload = findViewById(R.id.layoutDownload)
        layoutSubjectToolbar = findViewById(R.id.layoutSubjectToolbar)
        progress = findViewById(R.id.progress)
        txtTitle = findViewById(R.id.txtTitle)

        setFragmentDefault()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Lets hosted fragments show or hide the whole custom action bar.
     */
    fun setActionBarVisible(visible: Boolean) {
        if (visible) supportActionBar?.show()
        else supportActionBar?.hide()
    }

    /**
     * With no "ed" extra nothing is shown. Missing "pageId" or "index" extras become 0 through
     * getInt. The back button also calls this to return from the search or pages fragments to a
     * fresh edition fragment.
     */
    private fun setFragmentDefault() {
        val ed = intent.extras?.getString("ed")
        if (ed != null) {
            val bundle = Bundle()
            bundle.putString("ed", ed)
            intent.extras?.let { bundle.putInt("pageId", it.getInt("pageId")) }
            intent.extras?.let { bundle.putInt("index", it.getInt("index")) }

            val fragment = NeoFlipNDEditionFragment()
            fragment.arguments = bundle

            setContainer(fragment)
        }
    }

    /**
     * The "container" tag is how every click handler finds the current fragment. commit is
     * asynchronous, so button visibility changes immediately while the fragment attaches later.
     * Any other fragment type leaves the buttons as they were.
     */
    fun setContainer(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_content, fragment, "container")
        transaction.commit()

        if (fragment is NeoFlipNDEditionSearchFragment) {
            setRightButtonVisible(true, true, false)
        } else if (fragment is NeoFlipNDEditionPagesFragment) {
            setRightButtonVisible(false, false, false)
        } else if (fragment is NeoFlipNDEditionFragment) {
            setRightButtonVisible(true, true, true)
        }
    }

    private fun setRightButtonVisible(isFavorite: Boolean, isShare: Boolean, isDownload: Boolean) {
        imgFavorite?.isVisible = isFavorite
        imgShare?.isVisible = isShare
        imgDownload?.isVisible = isDownload
    }

    /**
     * The tag stores 1 for favorite and 0 otherwise, and the favorite click handler reads it back
     * to decide the next state.
     */
    fun setFavorite(isFavorite: Boolean) {
        imgFavorite?.apply {
            setImageDrawable(ContextCompat.getDrawable(this@NeoFlipNDEditionActivity, if (isFavorite) R.drawable.ic_neoflip_nd_favorite_selected else R.drawable.ic_neoflip_nd_star))
            setColorFilter(if (isFavorite) ContextCompat.getColor(this@NeoFlipNDEditionActivity, R.color.neoFlipNDFavoritoSelecionado) else Color.BLACK)
            tag = if (isFavorite) 1 else 0
        }
    }

    /**
     * When black is true the bar is black with white text, otherwise white with black text. Each
     * call sets the listeners again, replacing those from earlier calls.
     */
    fun setToolbarStyle(black: Boolean, title: String) {
        var colorDrawable: ColorDrawable
        var colorText = android.R.color.black

        if (black) {
            colorDrawable = ColorDrawable(ContextCompat.getColor(this, android.R.color.black))
            colorText = android.R.color.white
        } else {
            colorDrawable = ColorDrawable(ContextCompat.getColor(this, android.R.color.white))
        }

        layoutSubjectToolbar?.background = colorDrawable

        supportActionBar?.setBackgroundDrawable(colorDrawable)
        imgBack?.apply {
            background = colorDrawable
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this@NeoFlipNDEditionActivity, colorText))
            // From the search or pages fragment, back returns to the edition fragment instead of
            // leaving the activity.
            setOnClickListener {
                val fragment = supportFragmentManager.findFragmentByTag("container")
                if (fragment is NeoFlipNDEditionSearchFragment) {
                    setFragmentDefault()
                } else if (fragment is NeoFlipNDEditionPagesFragment) {
                    setFragmentDefault()
                } else {
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        }

        txtTitle?.apply {
            setTextColor(ContextCompat.getColor(this@NeoFlipNDEditionActivity, colorText))
            background = colorDrawable
            text = title

            // The listener removes itself first, so it runs on the first layout pass only.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    this.also { viewTreeObserver.removeOnGlobalLayoutListener(it) }

                    // The stretch result is in pixels and is divided by scaledDensity, because the
                    // textSize setter takes sp. For example, 48 px at scaledDensity 2.0 gives 24
                    // sp.
                    if (layout != null && layout.toString() != title) {
                        val spaceLeft: Float = StretchUtil().stretchTitle(this@apply, ResourcesCompat.getFont(this@NeoFlipNDEditionActivity, R.font.merriweather)!!)
                        textSize = spaceLeft / this@NeoFlipNDEditionActivity.resources.displayMetrics.scaledDensity
                    }
                }
            })

            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener { override fun onGlobalLayout() { viewTreeObserver.removeOnGlobalLayoutListener(this) } })
        }

        // The handler passes the current state to the fragment and then flips the icon. For
        // example, with tag 1 the fragment gets setFavorite(true) and the icon switches to the
        // unselected star with tag 0.
        imgFavorite?.apply {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this@NeoFlipNDEditionActivity, colorText))
            background = colorDrawable
            setOnClickListener {
                val fragment = supportFragmentManager.findFragmentByTag("container")
                if (fragment is NeoFlipNDEditionFragment) {
                    val isFavorite : Boolean = this.tag == 1
                    fragment.setFavorite(isFavorite)
                    setFavorite(isFavorite.not())
                } else if (fragment is NeoFlipNDEditionSearchFragment) {
                    val isFavorite : Boolean = this.tag == 1
                    fragment.setFavorite(isFavorite)
                    setFavorite(isFavorite.not())
                }
            }
        }

        // Share is delegated to the current fragment. Nothing happens for the pages fragment,
        // where the button is also hidden.
        imgShare?.apply {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this@NeoFlipNDEditionActivity, colorText))
            background = colorDrawable
            setOnClickListener {
                val fragment = supportFragmentManager.findFragmentByTag("container")
                if (fragment is NeoFlipNDEditionFragment) {
                    fragment.openShare()
                } else if (fragment is NeoFlipNDEditionSearchFragment) {
                    fragment.openShare()
                }
            }
        }

        // This icon gets the background but no tint here, because setImageDownload picks and tints
        // its drawable.
        imgDownload?.apply {
           background = colorDrawable

           // Only the edition fragment handles downloads. An existing download is deleted.
           // Otherwise a download starts, and the icon is refreshed only when downloadEdition
           // returns an Issue; a null result ends the listener early.
           setOnClickListener {
               val fragment = supportFragmentManager.findFragmentByTag("container")
               if (fragment is NeoFlipNDEditionFragment) {
                   if (fragment.hasDownload()) {
                       fragment.deleteDownload()
                   } else {
                       setImageDownload(fragment.downloadEdition() ?: return@setOnClickListener)
                   }
               }
           }
       }
    }

    /**
     * The percent goes straight to the indicator, which is visible only while layoutDownload is
     * shown.
     */
    fun setDownloadProgress(percent: Int) {
        this.progress?.setProgress(percent)
    }

    /**
     * The app's controller is read as a PdfController and asked whether model.ed is downloading.
     * If it is, the icon is hidden and the progress layout is shown and made tappable to cancel.
     * If not, the icon is restored, progress resets to 0, and downloadStatus 100 selects the
     * dark-red remove icon; any other status selects the plain download icon.
     */
    fun setImageDownload(model: Issue) {
        imgDownload?.apply {
            val downloaderController: IDownloaderController? = ((application as MavenFlipApp)).downloaderController
            if ((downloaderController as PdfController).isDownloading(model.ed)) {
                isVisible = false
                layoutDownload?.isVisible = true
                // Cancelling resets downloadStatus to 0 before the fragment cancels, so the
                // re-render below does not show the remove icon. The re-render then shows whatever
                // state the controller reports next.
                layoutDownload?.setOnClickListener {
                    model.downloadStatus = 0
                    val fragment = supportFragmentManager.findFragmentByTag("container")
                    if (fragment is NeoFlipNDEditionFragment) {
                        fragment.cancelDownloadEdition(model)
                    }
                    setImageDownload(model)
                }
            } else {
                isVisible = true
                layoutDownload?.isVisible = false
                progress?.setProgress(0)
                if (model.downloadStatus == 100) {
                    setImageDrawable(ContextCompat.getDrawable(this@NeoFlipNDEditionActivity, R.drawable.ic_neoflip_harpers_remove_edition))
                    val color = ContextCompat.getColor(this@NeoFlipNDEditionActivity, R.color.neoFlipHarpersDarkRed)
                    DrawableCompat.setTint(drawable, color)
                } else {
                    setImageDrawable(ContextCompat.getDrawable(this@NeoFlipNDEditionActivity, R.drawable.ic_neoflip_harpers_download))
                }
            }
        }
    }
}
