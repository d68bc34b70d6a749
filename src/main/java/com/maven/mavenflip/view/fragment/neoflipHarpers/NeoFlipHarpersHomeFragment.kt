/*
 * Builds the home screen: a top card for the newest issue, a carousel of the next issues, a short
 * news list, and one carousel section per other publication. setup reads issues, publications,
 * favorites and downloads from the application's read-only datasource, wires every click handler,
 * and rebuilds the dynamic sections. EventBus download events then update whichever progress ring
 * matches the event's edition. Two places can show progress: the top card, and the single carousel
 * card last passed to setDownloadStatus. setup runs again whenever an EventUpdatedCompleted
 * arrives while the fragment has a view.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.facebook.FacebookSdk
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.downloader.pdf.PdfController
import com.maven.mavenflip.events.EventDownloadUpdated
import com.maven.mavenflip.events.EventUpdatedCompleted
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.util.DateUtil
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersEditionActivity
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersMainActivity
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersHorizontalAdapter
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersListNewsAdapter
import com.maven.mavenflip.viewmodel.NewsViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Date

/**
 * onCreateView binds the views through setObjects before onViewCreated calls setup, which reads
 * them. The EventBus subscription lasts only from onResume to onPause.
 */
class NeoFlipHarpersHomeFragment : Fragment() {

    private var txtSeeMore: TextView? = null
    private var layoutOptions: ViewGroup? = null
    private var imgCoverOptions: ImageButton? = null
    private var layoutMain: ViewGroup? = null
    /**
     * Internal rather than private, so code elsewhere in the module can reach the top carousel;
     * setup replaces its adapter on every run.
     */
    internal var recyclerLastEditions: RecyclerView? = null
    private var recyclerNews: RecyclerView? = null
    private var txtHomeLastEdition: TextView? = null
    private var txtHomeLastEditionTitleMagazine: TextView? = null
    private var txtHomeLastEditionTitleEdition: TextView? = null
    private var txtHomeLastEditionTitleEditionNumber: TextView? = null
    private var txtLastEditionMagazineDescription: TextView? = null
    private var btnOpen: Button? = null
    private var imgCover: ImageView? = null
    private var txtSeeMoreNews: TextView? = null
    private var progressBar: ViewGroup? = null
    private var imgFavorite: ImageView? = null
    private var imgShare: ImageView? = null
    private var imgDownload: ImageView? = null
    private var layoutDownload: ViewGroup? = null
    private var progressDownload: CircularProgressIndicator? = null
    /**
     * The newest issue, taken from the first element of allIssue in setup. Download events compare
     * their ed to it to decide whether an update belongs to the top card. It stays null until a
     * setup finds at least one issue, and then every check against it is skipped.
     */
    private var modelCover: Issue? = null

    ///Add Issues
    private var progressTemp: CircularProgressIndicator? = null
    /**
     * These four fields hold the views and adapter of the one carousel card most recently passed
     * to setDownloadStatus. A later call overwrites them, so download events update only that
     * card.
     */
    private var imgTemp: ImageView? = null
    private var layoutTemp: ViewGroup? = null
    private var adapterTemp: NeoFlipHarpersHorizontalAdapter? = null
    /**
     * Separator views from the dynamic publication sections, gathered anew on each setup so
     * setDarkMode can restyle them.
     */
    private var listLine: ArrayList<View>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_neo_flip_harpers_home, container, false)
        // The views must be bound here, because setup in onViewCreated reads them all.
        setObjects(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup()
    }

    private fun setObjects(view: View) {
        txtHomeLastEdition = view.findViewById(R.id.txtLastEdition)
        txtHomeLastEditionTitleMagazine = view.findViewById(R.id.txtLastEditionTitleMagazine)
        txtHomeLastEditionTitleEdition = view.findViewById(R.id.txtLastEditionTitleEdition)
        txtHomeLastEditionTitleEditionNumber = view.findViewById(R.id.txtLastEditionTitleEditionNumber)
        txtLastEditionMagazineDescription = view.findViewById(R.id.txtLastEditionMagazineDescription)
        btnOpen = view.findViewById(R.id.btnOpen)
        recyclerLastEditions = view.findViewById(R.id.recyclerLastEditions)
        recyclerNews = view.findViewById(R.id.recyclerNews)
        layoutMain = view.findViewById(R.id.layoutMain)
        imgCoverOptions = view.findViewById(R.id.imgOptions)
        layoutOptions = view.findViewById(R.id.layoutOptions)
        txtSeeMore = view.findViewById(R.id.txtSeeMore)
        imgCover = view.findViewById(R.id.imgCover)
        txtSeeMoreNews = view.findViewById(R.id.txtSeeMoreNews)
        progressBar = view.findViewById(R.id.progressBar)
        imgFavorite = view.findViewById(R.id.imgFavorite)
        imgShare = view.findViewById(R.id.imgShare)
        imgDownload = view.findViewById(R.id.imgDownload)
        layoutDownload = view.findViewById(R.id.layoutDownload)
        progressDownload = view.findViewById(R.id.progress)
    }

    /**
     * Clears the bound view references; the temp card fields, listLine and modelCover keep their
     * values.
     */
    override fun onDestroy() {
        super.onDestroy()
        txtSeeMore = null
        layoutOptions = null
        imgCoverOptions = null
        layoutMain = null
        recyclerLastEditions = null
        recyclerNews = null
        txtHomeLastEdition = null
        txtHomeLastEditionTitleMagazine = null
        txtHomeLastEditionTitleEdition = null
        txtHomeLastEditionTitleEditionNumber = null
        txtLastEditionMagazineDescription = null
        btnOpen = null
        imgCover = null
        txtSeeMoreNews = null
        progressBar = null
        imgFavorite = null
        imgShare = null
        imgDownload = null
        layoutDownload = null
        progressDownload = null
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here pairs with the register in onResume, so events reach this fragment
        // only while it is resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        // Both subscribers are sticky, so registering immediately replays the latest posted event
        // of each type. A download that finished while the screen was paused still shows on
        // return.
        EventBus.getDefault().register(this)
        super.onResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: EventUpdatedCompleted?) {
        // Rebuilds the whole screen, but only while the fragment has a view, because setup reads
        // views and viewLifecycleOwner.
        view?.let {
            setup()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: EventDownloadUpdated?) {
        event?.let {

            ///FEATURE ISSUE DOWNLOAD
            if (it.percent == 100) {


                // When the finished edition is the top card's, only the top card's icon is
                // refreshed, and the return skips the carousel check.
                modelCover?.let { model ->
                    if (it.ed == model.ed) {
                        setDownload(it.ed)
                        return
                    }
                }
                // The ring's tag holds the edition set in setDownloadStatus. On a match the card
                // swaps to the remove icon, hides its progress layout, and hands its adapter the
                // fresh download list.
                progressTemp?.let { progress ->
                    if (progress.tag as String == it.ed) {
                        imgTemp?.visibility = View.VISIBLE
                        imgTemp?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_neoflip_harpers_remove_edition))
                        layoutTemp?.visibility = View.GONE

                        val application = requireActivity().applicationContext as MavenFlipApp
                        adapterTemp?.lstDownload = application.datasourceReadonly.allIssueDownloads
                    }
                }
            } else {

                // Example: an event with ed "X" and percent 40, where the cover's ed is not "X"
                // but the tracked ring's tag is "X". The cover check fails and the carousel ring
                // is set to 40.
                modelCover?.let { model ->
                    if (it.ed == model.ed) {
                        progressDownload?.progress = it.percent
                        return
                    }
                }


                progressTemp?.let { progress ->
                    progress?.tag?.let { tag ->
                        if (tag as String == it.ed) {
                            progressTemp!!.progress = it.percent
                        }
                    }
                }
            }
        }
    }

    private fun setup() {

        // Everything in setup except the news list comes synchronously from datasourceReadonly.
        val application = requireActivity().applicationContext as MavenFlipApp
        val lstPublish = application.datasourceReadonly.allPublish

        //Edições vindas do app
        progressBar?.let {
            it.visibility = View.VISIBLE
            it.bringToFront()
        }

        val lstIssueFront = application.datasourceReadonly.allIssue
        // With no issues the top card and the first carousel are left untouched, and only news and
        // publication sections are built.
        if (lstIssueFront.size > 0) {
            // The first issue becomes the top card and is removed from the list before the
            // carousel is filled, so it is not shown twice.
            modelCover = lstIssueFront[0];
            val publish = application.datasourceReadonly.getPublish(modelCover!!.idPublish)

            imgCover?.let { cover ->
                cover.setOnClickListener {
                    NeoFlipHarpersEditionActivity.openEdition(requireContext(), publish.cd, modelCover!!.ed, null)
                }
                Glide.with(requireContext()).asBitmap().load(modelCover!!.capaedicao).into(cover)
            }

            txtHomeLastEdition?.let {
                it.text = modelCover!!.titulo
            }

            txtHomeLastEditionTitleMagazine?.let {
                // A null publication title shows as empty text instead of "null".
                it.text = if (publish.titulo != null) publish.titulo else ""
            }

            txtHomeLastEditionTitleEdition?.let {
                // The issue's data value is passed to Date, which reads it as epoch milliseconds.
                it.text = DateUtil.formatMonthExtendedYear(Date(modelCover!!.data))
            }

            txtHomeLastEditionTitleEditionNumber?.let {
                it.text = "N°: " + modelCover!!.numero
            }

            txtLastEditionMagazineDescription?.let {
                it.text = publish.sobre
            }

            imgCoverOptions?.let {
                it.setOnClickListener {
                    layoutOptions?.let {
                        // Tapping the options button toggles the overlay between shown and hidden.
                        it.visibility = if (layoutOptions!!.visibility == View.GONE) View.VISIBLE else View.GONE
                    }

                    val controller = (requireContext().applicationContext as MavenFlipApp).downloaderController as PdfController
                    // If the cover issue is already downloading, the progress layout replaces the
                    // download button so the ring stays visible.
                    if (controller.isDownloading(modelCover!!.ed)) {
                        layoutDownload?.visibility = View.VISIBLE
                        imgDownload?.visibility = View.GONE
                    }
                }
            }

            imgFavorite?.let { imgFavorite ->
                imgFavorite.setOnClickListener {
                    val data = application.datasourceReadonly
                    var issue = data.getIssueByEd(modelCover!!.ed)
                    val publish = data.getPublish(issue.idPublish)
                    val isFavorite = data.isFavorite(publish.cd, issue.ed)
                    if (isFavorite) data.deleteFavorite(publish.cd, issue.ed, -1)
                    else data.insertFavorite(publish.cd, issue.ed, -1, issue.capaedicao, issue.data, issue.titulo)
                    val d = ContextCompat.getDrawable(requireContext(), if (isFavorite) R.drawable.ic_neoflip_nd_star else R.drawable.ic_neoflip_nd_favorite_selected)
                    if (!isFavorite) DrawableCompat.setTint(d!!, Color.parseColor("#c1c334"))
                    imgFavorite.setImageDrawable(d)
                }

                // Sets the starting icon, tinted only when the issue is already a favorite.
                val data = application.datasourceReadonly
                val issue = data.getIssueByEd(modelCover!!.ed)
                val publish = data.getPublish(issue.idPublish)
                val isFavorite = data.isFavorite(publish.cd, issue.ed)
                val d = ContextCompat.getDrawable(requireContext(), if (isFavorite) R.drawable.ic_neoflip_nd_favorite_selected else R.drawable.ic_neoflip_nd_star)
                if (isFavorite) DrawableCompat.setTint(d!!, Color.parseColor("#c1c334"))
                imgFavorite.setImageDrawable(d)
            }

            layoutOptions?.let {
                it.setOnClickListener {
                    // Tapping the overlay background closes it.
                    if (it.visibility == View.VISIBLE) it.visibility = View.GONE
                }
            }

            layoutDownload?.let {
                // Cancels the cover's download by dbId, brings back the download button, and lets
                // setDownload choose its drawable.
                it.setOnClickListener {
                    val controller = (application.downloaderController) as PdfController
                    controller.cancelDownloadIssue(modelCover!!.dbId)
                    it.visibility = View.GONE
                    imgDownload?.visibility = View.VISIBLE
                    setDownload(modelCover!!.ed)
                }
            }

            imgDownload?.let { imgDownload ->
                setDownload(modelCover!!.ed)
                imgDownload.setOnClickListener {
                    val controller = (application.downloaderController) as PdfController
                    val issue = application.datasourceReadonly.getIssueByEd(modelCover!!.ed)
                    // A downloadStatus of 100 means the file is on the device, so the tap asks to
                    // delete it. Otherwise the ring is reset to 0, the issue is queued by dbId,
                    // and the button hides while the ring shows.
                    if (issue.downloadStatus == 100) deleteEdition(issue, imgDownload, null)
                    else {
                        layoutDownload?.let{
                            it.visibility = View.VISIBLE
                        }
                        progressDownload?.let {
                            it.progress = 0
                        }
                        controller.addIssueForDownload(modelCover!!.dbId)
                        imgDownload.visibility = View.GONE
                    }
                    // Runs after either branch; for a newly queued issue the status is not 100, so
                    // only the download drawable is set and the button stays hidden.
                    setDownload(modelCover!!.ed)
                }
            }

            imgShare?.let {
                it.setOnClickListener {
                    var mSubject = modelCover!!.linkshare
                    val intent = Intent(android.content.Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    // The shared text is the otherMsg string, a space, then the cover's linkshare.
                    val shareBody = resources.getString(R.string.otherMsg) + " " + mSubject
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody)
                    startActivity(Intent.createChooser(intent, "Share using generico"))
                    layoutOptions?.let {
                        it.visibility = View.GONE
                    }
                }
            }

            txtSeeMore?.let {
                it.setOnClickListener {
                    // The top section's "see more" passes an empty cd.
                    showSeeMore("")
                }
            }

            txtSeeMoreNews?.let {
                it.setOnClickListener {
                    showSeeMoreNews()
                }
            }

            btnOpen?.let {
                it.setOnClickListener {
                    NeoFlipHarpersEditionActivity.openEdition(requireContext(), publish.cd, modelCover!!.ed, null)
                }
            }

            // Example: 10 issues. After the cover is removed, 9 remain and the carousel shows the
            // first 6.
            lstIssueFront.removeAt(0)
            val size = if (lstIssueFront.size > 6) 6 else lstIssueFront.size
            val lstIssue = lstIssueFront.subList(0, size)

            val lstFavorites = application.datasourceReadonly.getFavorites(true)
            val lstDownload = application.datasourceReadonly.allIssueDownloads

            // The link is hidden when fewer than 7 issues remain. With 9 remaining, 6 show and the
            // link stays visible; with 6 remaining, all 6 show and the link is hidden.
            if (lstIssueFront.size < 7) {
                txtSeeMore?.let {
                    it.visibility = View.GONE
                }
            }

            recyclerLastEditions?.let {
                // Adapter callbacks: a card click opens its edition through its publication's cd.
                // The status callback routes a card into setDownloadStatus so events can track it,
                // and the cancel callback stops a card's download.
                it.adapter = NeoFlipHarpersHorizontalAdapter(ArrayList(lstIssue), lstFavorites, lstDownload, {
                    goToEdition(application.datasourceReadonly.getPublish(it.idPublish).cd!!, it.ed)
                }, NeoFlipHarpersHomeFragmentLastEditionsFavoriteToggle(application, this), NeoFlipHarpersHomeFragmentLastEditionsDownloadOrDelete(application, this), { issue, imgDownload, layoutDownload, progressDownload ->
                    recyclerLastEditions?.let {
                        (it.adapter as NeoFlipHarpersHorizontalAdapter?)?.apply {
                            setDownloadStatus(issue, imgDownload, layoutDownload, progressDownload, this)
                        }
                    }
                }, { issue, btn, layoutProgress ->
                    cancelDownload(issue, btn, layoutProgress)
                }, NeoFlipHarpersHomeFragmentLastEditionsRecycledNoOp)
            }

            recyclerLastEditions?.let {
                it.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            }
        }


        //Próximas Notícias
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        // The view model is built straight from the factory, so each setup gets a new instance,
        // observed for the lifetime of the fragment's view.
        factory.create(NewsViewModel::class.java).getListNews(1).observe(viewLifecycleOwner) { lst ->
            lst?.let {
                // At most three news items: a list of 5 yields its first 3, and a list of 2 is
                // used whole.
                val lstNews = if (lst.size > 2) lst.subList(0, 3) else lst
                val adapter = NeoFlipHarpersListNewsAdapter(ArrayList(lstNews), NeoFlipHarpersHomeFragmentOpenNewsDetail(this))
                recyclerNews?.let {
                    it.adapter = adapter
                    it.layoutManager = LinearLayoutManager(requireContext())
                }
            }

            // The spinner is hidden on every emission, including a null list.
            progressBar?.let {
                progressBar?.visibility = View.GONE
            }
        }

        ///Adiciona novas edições
        val lstFavorites = application.datasourceReadonly.getFavorites(true)
        val lstDownload = application.datasourceReadonly.allIssueDownloads
        val li = FacebookSdk.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Sections added by an earlier setup are removed before rebuilding, and the separator list
        // starts empty, so reruns do not duplicate sections.
        removeDynamicViews()
        listLine = arrayListOf()
        //PULANDO A PUBLICACAO DA EDICAO UTILIZADA NO TOP DO HOME
        for (i in 0 until lstPublish.size) {
            // The top card's publication gets no section of its own. While modelCover is null, no
            // publication is skipped.
            if (lstPublish[i].dbId == modelCover?.idPublish) continue
            val view = li.inflate(R.layout.view_neoflip_harpers_home_editions, null)

            val txtTitle = view.findViewById<TextView>(R.id.txtTitleLastedEditions)
            val recycler = view.findViewById<RecyclerView>(R.id.recyclerLastEditions)
            val txtSeeMore = view.findViewById<TextView>(R.id.txtSeeMore)
            val viewLine = view.findViewById<View>(R.id.viewLine)

            val p = lstPublish[i]
            val lstIssue = application.datasourceReadonly.getAllIssue(p.cd)


            listLine?.add(viewLine)

            txtTitle.text = p.titulo
            // The cd is stored on the link and read back in the click, so each section opens its
            // own publication's list.
            txtSeeMore.tag = p.cd
            txtSeeMore.setOnClickListener {
                showSeeMore(it.tag as String)
            }
            // Caps the section at 6: 9 issues show 6, and 4 issues show 4.
            val size = if (lstIssue.size > 5) 6 else lstIssue.size
            val lst = lstIssue.subList(0, size)

            // As in the top carousel, the link shows only when a publication has 7 or more issues.
            if (lstIssue.size < 7) {
                txtSeeMore?.let {
                    it.visibility = View.GONE
                }
            }

            recycler.apply {
                this.adapter = NeoFlipHarpersHorizontalAdapter(ArrayList(lst), lstFavorites, lstDownload, {
                    goToEdition(p.cd!!, it.ed)
                }, NeoFlipHarpersHomeFragmentPublishFavoriteToggle(application, p, recycler), NeoFlipHarpersHomeFragmentPublishDownloadOrDelete(application, this@NeoFlipHarpersHomeFragment, recycler), { issue, imgDownload, layoutDownload, progressDownload ->
                    (recycler.adapter as NeoFlipHarpersHorizontalAdapter).apply {
                        setDownloadStatus(issue, imgDownload, layoutDownload, progressDownload, this)
                    }

                }, { issue, btn, layoutProgress ->
                    cancelDownload(issue, btn, layoutProgress)
                }, NeoFlipHarpersHomeFragmentPublishRecycledNoOp)

                this.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            }

            // Tag 1 marks sections built here so removeDynamicViews can find them on the next
            // setup.
            view.tag = 1
            layoutMain?.let {
                it.addView(view)
            }
        }
        val activity = requireActivity() as NeoFlipHarpersMainActivity
        // The activity's dark-mode pass runs after the sections and their separators exist.
        activity.setDarkMode()
    }

    /**
     * Styles only the separators gathered by the last setup; before the first setup the list is
     * null and nothing happens.
     */
    fun setDarkMode() {
        listLine?.let {
            it.forEach { view ->
                DarkModeUtil.setDarkModeLine(requireContext(), view)
            }
        }
    }

    /**
     * Cancels by dbId through the PDF controller, then swaps the card's progress layout back to
     * the download icon.
     */
    private fun cancelDownload(issue: Issue, imgDownload: ImageView, layoutDownload: ViewGroup) {
        val controller = ((requireActivity().application) as MavenFlipApp).downloaderController as PdfController
        controller.cancelDownloadIssue(issue.dbId)
        layoutDownload.visibility = View.GONE
        imgDownload.visibility = View.VISIBLE
        imgDownload.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_neoflip_harpers_download))
    }

    /**
     * Makes this card the single one that download events update. The ring is tagged with the
     * edition so onEvent can match it, reset to 0, and shown in place of the icon.
     */
    private fun setDownloadStatus(issue: Issue, imgDownload: ImageView, layoutDownload: ViewGroup, progressDownload: CircularProgressIndicator, adapterTemp: NeoFlipHarpersHorizontalAdapter) {

        this.progressTemp = progressDownload
        this.imgTemp = imgDownload
        this.layoutTemp = layoutDownload
        this.adapterTemp = adapterTemp

        progressDownload?.let {
            it.tag = issue.ed
        }

        progressTemp?.let {
            it.progress = 0
        }

        imgTemp?.let {
            it.visibility = View.GONE
        }

        layoutTemp?.let {
            it.visibility = View.VISIBLE
        }
    }

    private fun removeDynamicViews() {
        layoutMain?.let {
            // Walks from the end so removing a child does not shift indexes still to be visited.
            // The first index equals childCount, where getChildAt gives null, and the let skips
            // it.
            for (index in (it.childCount) downTo 0) {
                val view = it.getChildAt(index)
                view?.let { view1 ->
                    if (view1.tag == 1) it.removeViewAt(index)
                }
            }
        }
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by tapping outside. On yes, it
     * deletes the issue through the application, refreshes the top card's icon, resets this icon
     * to download, and refreshes the adapter's download list when an adapter is given. The
     * negative button does nothing.
     */
    internal fun deleteEdition(issue: Issue, img: ImageView, adapter: NeoFlipHarpersHorizontalAdapter?) {

        AlertDialog.Builder(requireContext()).setTitle("Edição")
                .setMessage("Deseja remover a edição?").setPositiveButton("Sim") { di, i ->
                    (requireActivity().application as MavenFlipApp).deleteIssue(issue.dbId)
                    setDownload(issue.ed)
                    img.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_neoflip_harpers_download))
                    if (adapter != null)
                        adapter.lstDownload = (requireActivity().application as MavenFlipApp).datasourceReadonly.allIssueDownloads
                }
                .setNegativeButton("Não, vou manter") { di, i -> }.setCancelable(false).show()
    }

    /**
     * The issue is looked up by ed, but the icon and progress layout changed are always the top
     * card's.
     */
    private fun setDownload(ed: String) {
        imgDownload?.let{
            val issue = (requireActivity().applicationContext as MavenFlipApp).datasourceReadonly.getIssueByEd(ed)
            issue?.let{anIssue ->
                if (anIssue.downloadStatus == 100) {
                    it.visibility = View.VISIBLE
                    it.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_neoflip_harpers_remove_edition))
                    layoutDownload?.visibility = View.GONE
                } else it.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_neoflip_harpers_download))
            }
        }
    }


    ///NAVIGATIONS
    private fun showSeeMore(cd: String) {
        (requireActivity() as NeoFlipHarpersMainActivity).let {
            // Opens the edition list for the given cd, then switches the activity's navigation to
            // back mode.
            it.showFragment(NeoFlipHarpersListEditionFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("cd", cd)
                arguments = bundle
            })
            it.setNavigationBack()
        }
    }

    private fun showSeeMoreNews() {
        (requireActivity() as NeoFlipHarpersMainActivity).let {
            it.showFragment(NeoFlipHarpersListNewsFragment().apply {
                val bundle = Bundle()
                // Opens the full news list with its clear flag set to true.
                bundle.putBoolean("clear", true)
                arguments = bundle
            })
            it.setNavigationBack()
        }

    }

    /**
     * Opens the reader for one edition, identified by its publication's cd and its ed.
     */
    private fun goToEdition(cd: String, ed: String) {
        NeoFlipHarpersEditionActivity.openEdition(requireContext(), cd, ed, null)
    }
}
