/*
 * Hosts the reading screen for one issue's subjects, swapping a subject list fragment and a
 * subject detail fragment in one container tagged "Frag". The serialized "issue" extra drives the
 * screen: onCreate finds the custom toolbar views, setListeners wires the toolbar controls, back
 * handling and an event subscription, and setContainerDefault shows the list. Events of type
 * EventForceListSubject can move the list to a position at any time until onDestroy disposes the
 * subscription. The font-size step is kept here and pushed into whichever fragment is current.
 */
package com.maven.mavenflip.view.activity.neoflipND

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.util.DateUtil
import com.maven.mavenflip.util.eventservice.EventService
import com.maven.mavenflip.util.eventservice.event.EventForceListSubject
import com.maven.mavenflip.util.eventservice.event.EventSubjectToEdition
import com.maven.mavenflip.view.fragment.neoflipND.NeoFlipNDSubjectFragment
import com.maven.mavenflip.view.fragment.neoflipND.NeoFlipNDSubjectListFragment

import java.util.Date

class NeoFlipNDSubjectActivity : AppCompatActivity() {
    private var imgFavorite: ImageView? = null
    private var imgShare: ImageView? = null
    private var imgEdition: ImageView? = null
    private var imgBack: ImageView? = null
    private var imgDownload: ImageView? = null
    private var txtStatus: TextView? = null
    private var imgLessSize: ImageView? = null
    private var imgMoreSize: ImageView? = null
    private var txtTitle: TextView? = null

    /**
     * Upper bound for sizePlus; with steps of 2 the value can only be 0, 2, 4 or 6.
     */
    private val maxSizePlus = 6
    var sizePlus = 0
    /**
     * Holds the closure that disposes the event subscription made in setListeners, so onDestroy
     * can end it without keeping the subscription object as a field.
     */
    private var disposeEvents: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_neo_flip_nd_subject)

        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        // The custom toolbar view is set before loadObjects, so the toolbar's views exist when
        // they are looked up by id.
        supportActionBar?.setCustomView(R.layout.view_neoflip_nd_subject_toolbar)
        supportActionBar?.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    this,
                    android.R.color.white
                )
            )
        )

        // Views must be found before setListeners, because every listener is attached through
        // these nullable fields.
        loadObjects()
        imgDownload?.visibility = View.GONE
        setListeners()
        setContainerDefault()
    }

    override fun onDestroy() {
        disposeEvents?.invoke()
        disposeEvents = null
        super.onDestroy()
    }

    private fun loadObjects() {
        imgEdition = findViewById(R.id.imgEdition)
        imgLessSize = findViewById(R.id.imgLessSize)
        imgMoreSize = findViewById(R.id.imgMoreSize)


        txtStatus = findViewById(R.id.txtStatus)
        imgBack = findViewById(R.id.imgBack)
        imgDownload = findViewById(R.id.imgDownload)
        imgFavorite = findViewById(R.id.imgFavorite)
        imgShare = findViewById(R.id.imgShare)
        txtTitle = findViewById(R.id.txtTitle)
    }

    /**
     * Rebuilds the list fragment from the intent's "issue". An explicit jumpTo wins over the
     * intent's "jumpTo", and the fragment gets -1 when neither gives one. "fromDetail" is only
     * added when true. Nothing is shown if the intent has no extras.
     */
    private fun setContainerDefault(fromDetail: Boolean = false, jumpTo: Int? = null) {
        val bundle = intent.extras
        if (bundle != null) {
            val issue = bundle.getSerializable("issue") as Issue
            val par = Bundle()
            par.putLong("date", issue.data)
            par.putString("idEdition", issue.id)
            par.putInt("jumpTo", jumpTo ?: bundle.getInt("jumpTo", -1))
            if (fromDetail) {
                par.putBoolean("fromDetail", fromDetail)
            }
            val fragInfo = NeoFlipNDSubjectListFragment()
            fragInfo.arguments = par

            supportFragmentManager.beginTransaction().apply {
                replace(R.id.fragmentContent, fragInfo, "Frag")
                // commitAllowingStateLoss lets the replace go through even after the activity's
                // state has been saved, since this also runs from event and back callbacks.
                commitAllowingStateLoss()
            }
        }
    }

    fun setContainer(frag: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragmentContent, frag, "Frag")
            commit()
        }
    }

    // From a subject detail, return to the list; otherwise leave the screen.
    private fun checkBack() {
        // Reads the first fragment in the manager as the one in the container.
        if (supportFragmentManager.fragments[0] is NeoFlipNDSubjectFragment) {
            setContainerDefault(true)
        }else {
            onBackPressed()
        }
    }

    private fun setListeners() {
        // Unlike setContainerDefault, this requires extras to be present and holding an Issue
        // under "issue"; otherwise it throws.
        val bundle = intent.extras!!
        val issue = bundle.getSerializable("issue") as Issue

        val eventSubscription = EventService.publisher
            .filter { it is EventForceListSubject }
            .map { it as EventForceListSubject }
            .subscribe(
                {
                    val frag = supportFragmentManager
                        .findFragmentByTag("Frag")

                    // With the detail open, the list is rebuilt at the event's position. With the
                    // list open, it is scrolled in place without being replaced.
                    if (frag is NeoFlipNDSubjectFragment) {
                        setContainerDefault(jumpTo = it.jumpTo)
                    } else if (frag is NeoFlipNDSubjectListFragment) {
                        frag.jumpTo = it.jumpTo
                        frag.scrollToPosition()
                    }
                }, {
                    Toast.makeText(this, "ocorreu um problema", Toast.LENGTH_LONG).show()
                }
            )
        // Disposed in onDestroy so the handler no longer touches this activity's fragment manager
        // after it is gone.
        disposeEvents = { eventSubscription.dispose() }

        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // On the list, the callback disables itself before checkBack calls onBackPressed.
                // The dispatcher then falls through to the default back action and leaves the
                // screen instead of re-entering this callback.
                isEnabled = supportFragmentManager.fragments[0] is NeoFlipNDSubjectFragment
                checkBack()
            }

        })

        imgBack?.setOnClickListener {
            checkBack()
        }

        // issue.data is used as epoch milliseconds, the same value passed to the list as "date".
        txtTitle?.text = DateUtil.formatFullDate(Date(issue.data))
        txtStatus?.text = this.getString(R.string.app_name)

        imgFavorite?.apply {
            // Favorites are keyed by the publication's cd plus issue.ed. The icon is set once here
            // from the stored state, then flipped on each click.
            val data = (application as MavenFlipApp).datasourceReadonly

            val publish = data.getPublish(issue.idPublish)

            if (!data.isFavorite(publish.cd, issue.ed)) {
                this.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@NeoFlipNDSubjectActivity,
                        R.drawable.ic_neoflip_nd_star
                    )
                )
            } else {
                this.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@NeoFlipNDSubjectActivity,
                        R.drawable.ic_neoflip_nd_favorite_selected
                    )
                )
            }

            this.setOnClickListener {
                // The stored state is checked again on each click rather than cached, so the
                // toggle follows the data source even if it changed elsewhere.
                if (data.isFavorite(publish.cd, issue.ed)) {
                    data.deleteFavorite(publish.cd, issue.ed)
                    this.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@NeoFlipNDSubjectActivity,
                            R.drawable.ic_neoflip_nd_star
                        )
                    )
                } else {
                    data.insertFavorite(
                        publish.cd,
                        issue.ed,
                        -1,
                        issue.capaedicao,
                        issue.data,
                        issue.titulo
                    )
                    this.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@NeoFlipNDSubjectActivity,
                            R.drawable.ic_neoflip_nd_favorite_selected
                        )
                    )
                }
            }
        }

        imgShare?.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            // The shared text is the otherMsg string, a space, then the issue's share link.
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                this.resources.getString(R.string.otherMsg) + " " + issue.linkshare
            )
            startActivity(Intent.createChooser(shareIntent, "Share using generico"))
        }

        imgEdition?.setOnClickListener { goEdition() }
        imgLessSize?.setOnClickListener {
            // Decreases in steps of 2 down to 0. For example, 4 becomes 2, and a click at 0 does
            // nothing.
            if (sizePlus > 0) {
                sizePlus -= 2

                val fragAtual = supportFragmentManager.fragments[0]

                if (fragAtual is NeoFlipNDSubjectFragment) {
                    fragAtual.changeSize(sizePlus)
                } else {
                    (fragAtual as NeoFlipNDSubjectListFragment).changeSize(sizePlus)
                }
            }
        }
        imgMoreSize?.setOnClickListener {
            val fragAtual = supportFragmentManager.fragments[0]
            // Increases in steps of 2 up to maxSizePlus. For example, 4 becomes 6, and a further
            // click at 6 is ignored.
            if (sizePlus < maxSizePlus) {
                sizePlus += 2
                if (fragAtual is NeoFlipNDSubjectFragment) {
                    fragAtual.changeSize(sizePlus)
                } else {
                    (fragAtual as NeoFlipNDSubjectListFragment).changeSize(sizePlus)
                }
            }
        }
    }

    /**
     * Opens the edition screen for issue.ed. When the detail fragment is showing and reports an
     * index, that index is both passed as "index" and posted as EventSubjectToEdition for
     * listeners.
     */
    fun goEdition() {
        val bundle = intent.extras
        if (bundle != null) {
            val issue = bundle.getSerializable("issue") as Issue

            val edition = Intent(this, NeoFlipNDEditionActivity::class.java)
            val par = Bundle()
            par.putString("ed", issue.ed)

            val frag = supportFragmentManager
                .findFragmentByTag("Frag")
            if (frag is NeoFlipNDSubjectFragment) {
                val index = frag.getIndexEdition()
                index?.also{
                    par.putInt("index", it)
                    EventService.post(EventSubjectToEdition(it))
                }
            }


            edition.putExtras(par)
            // REORDER_TO_FRONT brings an existing edition activity in the task forward instead of
            // stacking a new one. The event posted above also carries the index to that existing
            // instance.
            edition.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(edition)
        }
    }
}
