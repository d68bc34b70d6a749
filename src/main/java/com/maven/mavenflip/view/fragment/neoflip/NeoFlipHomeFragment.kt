/*
 * Builds a home screen for a set of publications: a featured cover issue with options, favorite,
 * download and share controls, strips of special and recent editions, a page index strip, the
 * first three news items, and one inflated edition strip for each further publication. setup()
 * reads most data synchronously from the application's read-only datasource, while news and page
 * indexes arrive through view-model LiveData observed on the view lifecycle. Download progress
 * reaches the screen as EventBus events: the featured issue updates its own views, and a strip row
 * is updated only after setDownloadStatus has remembered that row's views. The subscriber is
 * registered in onResume and unregistered in onPause, and sticky delivery lets a completed-update
 * event rebuild the screen through setup() again.
 */
package com.maven.mavenflip.view.fragment.neoflip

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
import com.maven.mavenflip.util.TranslatorUtil
import com.maven.mavenflip.util.eventservice.EventService
import com.maven.mavenflip.util.eventservice.event.EventChangeLanguage
import com.maven.mavenflip.view.activity.neoflip.NeoFlipLoginActivity
import com.maven.mavenflip.view.activity.neoflip.NeoFlipMainActivity
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersEditionActivity
import com.maven.mavenflip.view.adapter.neoflip.NeoFlipHomeBookAdapter
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersHorizontalAdapter
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersListNewsAdapter
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersListNewsFragment
import com.maven.mavenflip.view.fragment.neoflipHarpers.NeoFlipHarpersNewsFragment
import com.maven.mavenflip.viewmodel.IssueViewModel
import com.maven.mavenflip.viewmodel.NewsViewModel
import com.maven.noticias.model.News

import java.util.ArrayList
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The view is inflated and its widgets bound in onCreateView. setup() runs once from onViewCreated
 * and again for each EventUpdatedCompleted delivered while the view exists. onDestroy releases the
 * bound widget references but not the temporary download-row fields or listLine.
 */
class NeoFlipHomeFragment : Fragment() {

    /**
     * Widget fields are nullable because they exist only between onCreateView and onDestroy. Uses
     * go through safe calls, so callbacks that arrive after the fields are released do nothing.
     */
    private var txtHomeLastEdition: TextView?                               = null
    private var txtHomeLastEditionTitleMagazine: TextView?                  = null
    private var txtHomeLastEditionTitleEdition: TextView?                   = null
    private var txtHomeLastEditionTitleEditionNumber: TextView?             = null
    private var txtLastEditionMagazineDescription: TextView?                = null
    private var txtTitleSpecialEditions: TextView?                          = null
    private var txtSeeMore: TextView?                                       = null
    private var txtSeeMoreNews: TextView?                                   = null
    private var txtSeeMoreSpecialEditions: TextView?                        = null
    private var txtNoNews: TextView?                                        = null

    private var recyclerLastEditions: RecyclerView?                         = null
    private var recyclerSpecialEditions: RecyclerView?                      = null
    private var recyclerNews: RecyclerView?                                 = null

    private var btnOpen: Button?                                            = null

    private var layoutMain: ViewGroup?                                      = null
    private var layoutOptions: ViewGroup?                                   = null
    private var layoutSpecialEditions: ViewGroup?                           = null
    private var progressBar: ViewGroup?                                     = null
    private var layoutDownload: ViewGroup?                                  = null
    private var layoutTemp: ViewGroup?                                      = null

    private var imgCoverOptions: ImageButton?                               = null
    private var imgCover: ImageView?                                        = null
    private var imgFavorite: ImageView?                                     = null
    private var imgShare: ImageView?                                        = null
    private var imgDownload: ImageView?                                     = null
    /**
     * imgTemp, layoutTemp, progressTemp and adapterTemp describe one strip row, the one last
     * passed to setDownloadStatus. progressTemp carries that issue's ed in its tag so download
     * events can be matched to the row.
     */
    private var imgTemp: ImageView?                                         = null

    /**
     * progressDownload is the featured cover's progress ring inside its options panel, separate
     * from any strip row.
     */
    private var progressDownload: CircularProgressIndicator?                = null
    private var progressTemp: CircularProgressIndicator?                    = null

    private var adapterTemp: NeoFlipHarpersHorizontalAdapter?               = null

    private var layoutBook: ViewGroup?                                      = null
    private var txtTitleBook: TextView?                                     = null
    private var recyclerBook: RecyclerView?                                 = null
    private var viewLineBook: View?                                         = null

    private var viewLineSpecialEditions: View?                              = null

    /**
     * Holds the divider of the book section plus the divider of each inflated publication strip.
     * It is rebuilt on every setup() and walked by setDarkMode().
     */
    private var listLine: ArrayList<View>?                                  = null

    /**
     * Set by setup() to the first issue of the first publication, only when that publication has
     * issues. Handlers that dereference it with !! are installed inside that same branch, and the
     * event handler checks it for null first.
     */
    internal var modelCover: Issue?                                         = null

    /**
     * Disposes the current language-change subscription. setup() calls it before subscribing again
     * so repeated setups keep a single subscription, and onDestroy calls it for the last time.
     */
    private var disposeLanguage: (() -> Unit)?                              = null

    /**
     * Binds each kept widget from the inflated layout. A missing id leaves its field null, and the
     * later safe calls skip it.
     */
    private fun setObjects(view: View) {
        txtHomeLastEdition                      = view.findViewById(R.id.txtLastEdition)
        txtHomeLastEditionTitleMagazine         = view.findViewById(R.id.txtLastEditionTitleMagazine)
        txtHomeLastEditionTitleEdition          = view.findViewById(R.id.txtLastEditionTitleEdition)
        txtHomeLastEditionTitleEditionNumber    = view.findViewById(R.id.txtLastEditionTitleEditionNumber)
        txtLastEditionMagazineDescription       = view.findViewById(R.id.txtLastEditionMagazineDescription)
        btnOpen                                 = view.findViewById(R.id.btnOpen)
        layoutSpecialEditions                   = view.findViewById(R.id.layoutSpecialEditions)
        txtTitleSpecialEditions                 = view.findViewById(R.id.txtTitleSpecialEditions)
        txtSeeMoreSpecialEditions                 = view.findViewById(R.id.txtSeeMoreSpecialEditions)
        viewLineSpecialEditions                 = view.findViewById(R.id.viewLineSpecialEditions)
        recyclerSpecialEditions                 = view.findViewById(R.id.recyclerSpecialEditions)
        recyclerLastEditions                    = view.findViewById(R.id.recyclerLastEditions)
        recyclerNews                            = view.findViewById(R.id.recyclerNews)
        layoutMain                              = view.findViewById(R.id.layoutMain)
        imgCoverOptions                         = view.findViewById(R.id.imgOptions)
        layoutOptions                           = view.findViewById(R.id.layoutOptions)
        txtSeeMore                              = view.findViewById(R.id.txtSeeMore)
        imgCover                                = view.findViewById(R.id.imgCover)
        txtSeeMoreNews                          = view.findViewById(R.id.txtSeeMoreNews)
        progressBar                             = view.findViewById(R.id.progressBar)
        imgFavorite                             = view.findViewById(R.id.imgFavorite)
        imgShare                                = view.findViewById(R.id.imgShare)
        imgDownload                             = view.findViewById(R.id.imgDownload)
        layoutDownload                          = view.findViewById(R.id.layoutDownload)
        progressDownload                        = view.findViewById(R.id.progress)
        layoutBook                              = view.findViewById(R.id.layoutBook)
        txtTitleBook                            = view.findViewById(R.id.txtTitleBook)
        recyclerBook                            = view.findViewById(R.id.recyclerBook)
        viewLineBook                            = view.findViewById(R.id.viewLineBook)
        txtNoNews                               = view.findViewById(R.id.txtNoNews)
    }

    /**
     * The language subscription is disposed before the references are dropped, so no later
     * language event redraws a released recycler. Widget fields are cleared because a fragment
     * object can outlive its view.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposeLanguage?.invoke()
        disposeLanguage                         = null
        txtHomeLastEdition                      = null
        txtHomeLastEditionTitleMagazine         = null
        txtHomeLastEditionTitleEdition          = null
        txtHomeLastEditionTitleEditionNumber    = null
        txtLastEditionMagazineDescription       = null
        btnOpen                                 = null
        recyclerLastEditions                    = null
        recyclerNews                            = null
        layoutMain                              = null
        imgCoverOptions                         = null
        layoutOptions                           = null
        txtSeeMore                              = null
        imgCover                                = null
        txtSeeMoreNews                          = null
        progressBar                             = null
        imgFavorite                             = null
        imgShare                                = null
        imgDownload                             = null
        layoutDownload                          = null
        progressDownload                        = null
        layoutBook                              = null
        txtTitleBook                            = null
        recyclerBook                            = null
        viewLineBook                            = null
        layoutSpecialEditions                   = null
        txtTitleSpecialEditions                 = null
        txtSeeMoreSpecialEditions               = null
        recyclerSpecialEditions                 = null
        viewLineSpecialEditions                 = null
        txtNoNews                               = null
    }

    /**
     * Inflates without attaching to the container and leaves attachment to the fragment manager.
     * Widgets are bound here so setup() in onViewCreated finds them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_neo_flip_home, container, false)
        setObjects(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup()
    }

    /**
     * Balances the register call in onResume. EventBus rejects registering a subscriber that is
     * already registered, so the two calls must stay paired.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Registration comes first, so sticky events that were already posted are redelivered to the
     * handlers below on every resume. The host must be NeoFlipMainActivity or the cast throws.
     */
    override fun onResume() {
        EventBus.getDefault().register(this)
        val mainActivity = requireActivity() as NeoFlipMainActivity
        mainActivity.hideShowSearch(true)
        mainActivity.setBottomLineToolbar(true)
        super.onResume()
    }

    /**
     * Sticky delivery hands the latest completed-update event to each new registration, so after
     * one has been posted the screen is rebuilt on every resume. The view check skips the rebuild
     * when no view exists, because setup() needs viewLifecycleOwner and the widgets.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: EventUpdatedCompleted?) {
        if (view != null) {
            setup()
        }
    }

    /**
     * Routes progress by edition id. Events for the featured cover drive the cover controls, and
     * events whose ed equals the tracked row's progress tag drive that row. Events for any other
     * edition are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: EventDownloadUpdated?) {
        if (event != null) {
            // At 100 percent the cover reloads its icon through setDownload. A tracked row
            // switches to the remove-edition icon, hides its progress layout and refreshes its
            // adapter's download list, so later binds show the issue as downloaded.
            if (event.percent == 100) {
                if (modelCover != null && event.ed == modelCover!!.ed) {
                    setDownload(event.ed)
                } else {
                    if (progressTemp != null && progressTemp!!.tag as String == event.ed) {
                        imgTemp?.visibility = View.VISIBLE
                        imgTemp?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_neoflip_harpers_remove_edition))
                        layoutTemp?.visibility = View.GONE

                        adapterTemp?.lstDownload = (requireActivity().applicationContext as MavenFlipApp).datasourceReadonly.allIssueDownloads
                    }
                }
            } else {
                // Below 100 the percent is written straight to the matching ring. For example, an
                // event with percent 45 for the cover's ed sets progressDownload to 45.
                if (modelCover != null && event.ed == modelCover!!.ed) {
                    progressDownload?.progress = event.percent
                } else {
                    if (progressTemp != null) {
                        if (progressTemp!!.tag != null && progressTemp!!.tag as String == event.ed) {
                            progressTemp!!.progress = event.percent
                        }
                    }
                }
            }
        }
    }

    /**
     * Wires a horizontal strip for issues of publication cd. A tap opens the edition, and the
     * favorite and download handlers receive the app and this recycler. Starting a download sends
     * the row's views to setDownloadStatus together with this recycler's adapter, and cancelling
     * goes to cancelDownload. Favorites and downloads are read fresh from the datasource on each
     * call.
     */
    private fun createBlock(recycler: RecyclerView, lstIssues: ArrayList<Issue>, cd: String) {
        val app = (requireActivity().applicationContext as MavenFlipApp)
        recycler.adapter = NeoFlipHarpersHorizontalAdapter(
            lstIssues,
            app.datasourceReadonly.getFavorites(true),
            app.datasourceReadonly.allIssueDownloads,
            { model: Issue -> goToEdition(cd, model.ed) },
            NeoFlipHomeFragmentBlockFavoriteToggle(app, recycler),
            NeoFlipHomeFragmentBlockDownloadOrDelete(app, this, recycler),
            { issue: Issue, imgDownload: ImageView, layoutDownload: ViewGroup, progress: CircularProgressIndicator ->
                setDownloadStatus(issue, imgDownload, layoutDownload, progress, recycler.adapter as NeoFlipHarpersHorizontalAdapter)
            },
            { issue: Issue, imgDownload: ImageView, layoutDownload: ViewGroup -> cancelDownload(issue, imgDownload, layoutDownload) },
            { }
        )
        recycler.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * acesso is lowercased with the default locale before the comparison, so only a lowercase
     * type_access_free value can ever match.
     */
    private fun isFree(model: Issue): Boolean {
        return model.acesso.lowercase(Locale.getDefault()) == getString(R.string.type_access_free)
    }

    /**
     * Can run several times on the same view. Each run disposes the previous language
     * subscription, removes the strips inflated last time and restarts listLine, so repeated calls
     * do not stack subscriptions or blocks.
     */
    private fun setup() {
        val app = (requireActivity().applicationContext as MavenFlipApp)
        val lstPublish = app.datasourceReadonly.allPublish
        // The first publication is the cover publication. The datasource must return at least one
        // publication, or this index throws.
        val publishCover = lstPublish[0]

        // When translation is needed, the translator is downloaded if required, and the news list
        // is redrawn once it reports success.
        if (TranslatorUtil.isTranslatorNeeded()) {
            TranslatorUtil.downloadIfNeeded() { status ->
                if (status) {
                    recyclerNews?.adapter?.notifyDataSetChanged()
                }
            }
        }

        // Disposing before subscribing makes a second setup() replace the subscription rather than
        // add another. Each language change redraws the news rows.
        disposeLanguage?.invoke()
        val languageSubscription = EventService.publisher
            .filter { event -> event is EventChangeLanguage }
            .map { event -> event as EventChangeLanguage }
            .subscribe {
                recyclerNews?.adapter?.notifyDataSetChanged()
            }
        disposeLanguage = { languageSubscription.dispose() }

        // Only the news observer below hides the spinner, so it stays up until the first news
        // result arrives, whether or not that result is null.
        progressBar?.visibility = View.VISIBLE
        progressBar?.bringToFront()

        // The first issue becomes modelCover. This list is trimmed in place further down, when
        // special editions and the cover are removed from it.
        val lstEditions =           app.datasourceReadonly.getAllIssue(publishCover.cd)
        if (lstEditions.size > 0) {
            modelCover = lstEditions[0]

            // Tapping the cover opens the featured edition, or the login screen when no user is
            // logged in (see goToEdition). Glide loads capaedicao into the image as a bitmap.
            imgCover?.let {
                it.setOnClickListener {
                    goToEdition(publishCover.cd, modelCover!!.ed)
                }

                Glide.with(requireContext())
                    .asBitmap()
                    .load(modelCover!!.capaedicao)
                    .into(it)
            }

            // Translation is asynchronous, so each text view is filled inside its own callback.
            // The safe calls skip the update if the view has been released in the meantime.
            if (TranslatorUtil.isTranslatorNeeded()) {
                TranslatorUtil.translate(modelCover!!.titulo) { status: String? -> txtHomeLastEdition?.text = status }
                TranslatorUtil.translate(publishCover.sobre)  { status: String? -> txtLastEditionMagazineDescription?.text = status }
                TranslatorUtil.translate(DateUtil.formatMonthExtendedYear(Date(modelCover!!.data))) { status: String? -> txtHomeLastEditionTitleEdition?.text = status }
            } else {
                txtHomeLastEdition?.text = modelCover!!.titulo
                txtLastEditionMagazineDescription?.text = publishCover.sobre
                txtHomeLastEditionTitleEdition?.text = DateUtil.formatMonthExtendedYear(Date(modelCover!!.data))
            }

            // A null publication title shows as empty text.
            txtHomeLastEditionTitleMagazine?.text = if (publishCover.titulo != null) publishCover.titulo else ""
            txtHomeLastEditionTitleEditionNumber?.text = "${getString(R.string.neoflip_number_symbol)}: ${modelCover!!.numero}"

            // The options button toggles the panel between GONE and VISIBLE. If the cover issue is
            // downloading at that moment, the progress layout replaces the download icon, so the
            // panel shows the running download.
            imgCoverOptions?.setOnClickListener {
                layoutOptions?.visibility = if (layoutOptions?.visibility == View.GONE) View.VISIBLE else View.GONE

                if ((app.downloaderController as PdfController).isDownloading(modelCover!!.ed)) {
                    layoutDownload?.visibility = View.VISIBLE
                    imgDownload?.visibility = View.GONE
                }
            }

            // The click re-reads the issue and its publication from the datasource instead of
            // using modelCover, then toggles the favorite. The icon is chosen from the state
            // before the toggle: a former favorite gets the plain star, and a new favorite gets
            // the tinted selected star.
            imgFavorite?.let { favoriteView ->
                favoriteView.setOnClickListener {
                    app.datasourceReadonly.let {
                        val model = it.getIssueByEd(modelCover!!.ed)
                        val publish = it.getPublish(model.idPublish!!)
                        val isFavorite = it.isFavorite(publish.cd, model.ed)

                        if (isFavorite) {
                            it.deleteFavorite(publish.cd, model.ed, -1)
                        } else {
                            it.insertFavorite(publish.cd, model.ed, -1, model.capaedicao, model.data, model.titulo)
                        }

                        val drawable = ContextCompat.getDrawable(requireContext(), if (isFavorite) R.drawable.ic_neoflip_nd_star else R.drawable.ic_neoflip_nd_favorite_selected)
                        if (!isFavorite) DrawableCompat.setTint(drawable!!, Color.parseColor("#c1c334"))
                        favoriteView.setImageDrawable(drawable)
                    }
                }

                // The initial icon applies the same mapping to the current state, so an existing
                // favorite shows the tinted selected star when the screen is built.
                val datasource = app.datasourceReadonly
                val model = datasource.getIssueByEd(modelCover!!.ed)

                val isFavorite = datasource.isFavorite(datasource.getPublish(model.idPublish!!).cd, model.ed)

                val drawable = ContextCompat.getDrawable(requireContext(), if (!isFavorite) R.drawable.ic_neoflip_nd_star else R.drawable.ic_neoflip_nd_favorite_selected)
                if (isFavorite) DrawableCompat.setTint(drawable!!, Color.parseColor("#c1c334"))
                favoriteView.setImageDrawable(drawable)
            }

            // Tapping the background of the open panel closes it.
            layoutOptions?.let { options ->
                options.setOnClickListener {
                    if (options.visibility == View.VISIBLE) options.visibility = View.GONE
                }
            }

            // Tapping the progress layout cancels the cover download by dbId and brings the
            // download icon back. setDownload then picks the icon from the stored download status.
            layoutDownload?.let { downloadLayout ->
                downloadLayout.setOnClickListener {
                    (app.downloaderController as PdfController).cancelDownloadIssue(modelCover!!.dbId)
                    downloadLayout.visibility = View.GONE
                    imgDownload?.visibility = View.VISIBLE
                    setDownload(modelCover!!.ed)
                }
            }

            // setDownload runs once here, so the cover shows the download or remove icon before
            // any tap.
            imgDownload?.let { download ->
                setDownload(modelCover!!.ed)
                download.setOnClickListener {
                    val controller = app.downloaderController as PdfController
                    val model = app.datasourceReadonly.getIssueByEd(modelCover!!.ed)

                    // A downloadStatus of 100 means the issue is fully stored, so the tap asks to
                    // delete it. Any other value queues the download, starts the ring at 0 and
                    // hides the icon until progress events arrive.
                    if (model.downloadStatus == 100) {
                        deleteEdition(model, download, null)
                    } else {
                        layoutDownload?.visibility = View.VISIBLE
                        progressDownload?.progress = 0

                        controller.addIssueForDownload(modelCover!!.dbId)
                        download.visibility = View.GONE
                    }

                    // Refreshes the icon from the datasource. For a queued download this only
                    // changes the drawable of the hidden icon; a confirmed delete calls
                    // setDownload again from the dialog callback.
                    setDownload(modelCover!!.ed)
                }
            }

            // Shares the otherMsg text followed by linkshare through a chooser, then closes the
            // options panel.
            imgShare?.setOnClickListener {
                val link = modelCover!!.linkshare
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.otherMsg) + " " + link)
                startActivity(Intent.createChooser(shareIntent, "Share using generico"))
                layoutOptions?.visibility = View.GONE
            }

            // Each see-more link goes through showSeeMore, which switches the host activity's
            // bottom bar.
            txtSeeMore?.setOnClickListener {
                showSeeMore(publishCover.cd)
            }

            txtSeeMoreSpecialEditions?.setOnClickListener {
                showSeeMore(publishCover.cd)
            }

            txtSeeMoreNews?.setOnClickListener {
                showSeeMoreNews()
            }

            btnOpen?.setOnClickListener {
                goToEdition(publishCover.cd, modelCover!!.ed)
            }

            // The factory's create builds a new IssueViewModel on every setup(), and the
            // observation ends with the view lifecycle.
            val viewModelPages = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application).create(IssueViewModel::class.java)
            viewModelPages.getPages(publishCover.cd, modelCover!!.ed).observe(viewLifecycleOwner) { lstPages: Issue? ->
                if (lstPages != null) {
                    // A non-empty index list fills the book strip, and tapping an entry opens the
                    // edition at that entry's pageId. With no indexes the whole book section is
                    // hidden, and a null result leaves the section unchanged.
                    val adapter                         = lstPages.indexes.size > 0

                    if (adapter) {
                        recyclerBook?.adapter           = NeoFlipHomeBookAdapter(lstPages.indexes, lstPages.pages) {
                            goToEdition(publishCover.cd, modelCover!!.ed, it.pageId.toString())
                        }
                        recyclerBook?.layoutManager     = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
                    } else {
                        layoutBook?.visibility          = View.GONE
                    }
                }
            }

            // Issues whose especial flag equals "S" move to their own strip and are taken out of
            // lstEditions, so they never appear among the recent editions. With none, the special
            // section is hidden.
            val lstSpecialEditions = lstEditions.filter { it.especial == "S" }
            if (lstSpecialEditions.isNotEmpty()) {
                lstEditions.removeAll(lstSpecialEditions.toSet())

                recyclerSpecialEditions?.let { createBlock(
                    it,
                    ArrayList(lstSpecialEditions),
                    publishCover.cd
                ) }
            } else {
                layoutSpecialEditions?.visibility = View.GONE
            }

            // The cover is removed after the special issues. If the cover was special it is
            // already gone, and remove simply returns false.
            lstEditions.remove(modelCover!!)

            // Shows at most six issues, and keeps the see-more link only when seven or more
            // remain. Example: 10 issues with 2 special and a regular cover leave 7, so 6 are
            // shown and the link stays; with 6 left, all 6 show and the link is hidden.
            val lstLastEditions = lstEditions.subList(0, if (lstEditions.size > 6) 6 else lstEditions.size)
            if (lstEditions.size < 7) txtSeeMore?.visibility = View.GONE

            recyclerLastEditions?.let { createBlock(it, ArrayList(lstLastEditions), publishCover.cd) }
        }

        // Page 1 of the news is cut to its first three items, so 5 items give 3 and 2 items give
        // both. A null list shows the no-news text, and in either case the spinner started above
        // is hidden.
        val viewModelNews = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application).create(NewsViewModel::class.java)
        viewModelNews.getListNews(1).observe(viewLifecycleOwner) { lstNews: List<News>? ->
            if (lstNews != null) {
                val lstStripped                         = if (lstNews.size > 2) lstNews.subList(0, 3) else lstNews
                val adapter                             = NeoFlipHarpersListNewsAdapter(ArrayList(lstStripped)) {
                    NeoFlipHarpersNewsFragment.showNews(requireContext(), __data = it, __cd = null)
                }

                recyclerNews?.also {
                    it.adapter                          = adapter
                    it.layoutManager                    = LinearLayoutManager(requireContext())
                }

                txtNoNews?.visibility                   = View.GONE
            } else {
                txtNoNews?.visibility                   = View.VISIBLE
            }

            progressBar?.visibility = View.GONE
        }

        // Favorites and downloads are read once and shared by every inflated strip's adapter. The
        // inflater comes from FacebookSdk's application context.
        val favorites                   = app.datasourceReadonly.getFavorites(true)
        val allDownloads                = app.datasourceReadonly.allIssueDownloads
        val service                     = (FacebookSdk.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)

        // Strips from a previous setup() are removed before new ones are added, and listLine
        // restarts with the book divider.
        removeDynamicViews()

        listLine = ArrayList()
        viewLineBook?.let { listLine?.add(it) }

        // Each publication after the first gets one inflated strip, tagged 1 below so
        // removeDynamicViews can find it. The first publication is shown by the cover block above.
        for (i in 1 until lstPublish.size) {
            val block = service.inflate(R.layout.view_neoflip_harpers_home_editions, null)

            val neoFlipHarpersHomeEditionTagTxt: TextView   = block.findViewById(R.id.txtTitleLastedEditions)
            val neoFlipHarpersHomeEditionTagRecycler: RecyclerView = block.findViewById(R.id.recyclerLastEditions)
            val neoFlipHarpersHomeEditionTagSeeMore: TextView = block.findViewById(R.id.txtSeeMore)
            val neoFlipHarpersHomeEditionTagLine: View = block.findViewById(R.id.viewLine)

            val publish                             = lstPublish[i]
            val lstEditions                         = app.datasourceReadonly.getAllIssue(publish.cd)

            listLine?.add(neoFlipHarpersHomeEditionTagLine)

            neoFlipHarpersHomeEditionTagTxt.text =  publish.titulo
            neoFlipHarpersHomeEditionTagSeeMore.tag = publish.cd

            neoFlipHarpersHomeEditionTagSeeMore.setOnClickListener { showSeeMore(it.tag as String) }

            // Each strip holds up to six issues: more than five gives the first six, otherwise all
            // of them. The see-more link, whose tag carries the publication cd, is hidden below
            // seven issues, so exactly six issues show all six with no link.
            val lstStripped = ArrayList(lstEditions.subList(0, if (lstEditions.size > 5) 6 else lstEditions.size))
            if (lstEditions.size < 7)  {
                neoFlipHarpersHomeEditionTagSeeMore.visibility = View.GONE
            }

            // Same wiring as createBlock, except that the favorite handler also receives the
            // publish and the shared favorites and downloads lists are reused.
            neoFlipHarpersHomeEditionTagRecycler.adapter =
                NeoFlipHarpersHorizontalAdapter(
                    lstStripped,
                    favorites,
                    allDownloads,
                    {
                        goToEdition(publish.cd, it.ed)
                    },
                    NeoFlipHomeFragmentEditionTagFavoriteToggle(app, publish, neoFlipHarpersHomeEditionTagRecycler),
                    NeoFlipHomeFragmentEditionTagDownloadOrDelete(app, this, neoFlipHarpersHomeEditionTagRecycler),
                    { model: Issue, imgDownload: ImageView, layoutDownload: ViewGroup, progress: CircularProgressIndicator ->
                        setDownloadStatus(
                            model,
                            imgDownload,
                            layoutDownload,
                            progress,
                            neoFlipHarpersHomeEditionTagRecycler.adapter as NeoFlipHarpersHorizontalAdapter
                        )
                    },
                    { issue: Issue, imgDownload: ImageView, layoutDownload: ViewGroup ->
                        cancelDownload(issue, imgDownload, layoutDownload)
                    },
                    { }
                )
            neoFlipHarpersHomeEditionTagRecycler.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

            // Marks the block so removeDynamicViews can find it on the next setup
            block.tag = 1
            layoutMain?.addView(block)
        }

        (requireActivity() as NeoFlipMainActivity).setDarkMode()
    }

    /**
     * Applies DarkModeUtil's line styling to each divider in listLine and picks the cover border
     * for the current mode. Dividers are affected only after setup() has filled listLine.
     */
    fun setDarkMode() {
        listLine?.forEach {
            DarkModeUtil.setDarkModeLine(requireContext(), it)
        }

        val isDarkMode = DarkModeUtil.isDarkMode(requireContext())

        imgCover?.background = ContextCompat.getDrawable(requireContext(), if (isDarkMode) R.drawable.bg_neoflip_image_border_dark else R.drawable.bg_neoflip_image_border_normal)
    }

    /**
     * Cancels a strip row's download by dbId and restores that row's download icon without reading
     * the stored download status.
     */
    private fun cancelDownload(issue: Issue, imgDownload: ImageView, layoutDownload: ViewGroup) {
        ((requireActivity().application as MavenFlipApp).downloaderController as PdfController).cancelDownloadIssue(issue.dbId)
        layoutDownload.visibility = View.GONE
        imgDownload.visibility = View.VISIBLE
        imgDownload.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_neoflip_harpers_download))
    }

    /**
     * Remembers one row's views so later EventDownloadUpdated events can find them. The progress
     * tag is set to issue.ed for matching, progress resets to 0, and the icon gives way to the
     * progress layout. A later call replaces these fields, so only the most recent row is tracked.
     */
    internal fun setDownloadStatus(issue: Issue, imgDownload: ImageView, layoutDownload: ViewGroup, progress: CircularProgressIndicator?, adapterTemp: NeoFlipHarpersHorizontalAdapter?) {
        progressTemp                    = progress
        imgTemp                         = imgDownload
        layoutTemp                      = layoutDownload
        this.adapterTemp                = adapterTemp
        progress?.tag                   = issue.ed
        progressTemp?.progress          = 0
        imgTemp?.visibility             = View.GONE
        layoutTemp?.visibility          = View.VISIBLE
    }

    /**
     * Walks the children from last to first, so removeViewAt never shifts an index that is still
     * to be visited. Only children whose tag equals 1 are removed.
     */
    private fun removeDynamicViews() {
        layoutMain?.let {
            for (i in it.childCount - 1 downTo 0) {
                if (it.getChildAt(i).getTag() == 1) {
                    it.removeViewAt(i)
                }
            }
        }
    }

    /**
     * Asks for confirmation in a dialog that cannot be cancelled, and only the positive button
     * deletes the issue by dbId. After deletion it calls setDownload with the deleted ed and sets
     * img to the download icon. When an adapter is given, its download list is also refreshed; the
     * cover path passes null.
     */
    internal fun deleteEdition(model: Issue, img: ImageView, adapter: NeoFlipHarpersHorizontalAdapter?) {
        AlertDialog.Builder(requireContext())
            .setTitle("Edição")
            .setMessage("Deseja remover a edição?")
            .setPositiveButton("Sim") { _, _ ->
                (requireActivity().application as MavenFlipApp).deleteIssue(model.dbId)

                setDownload(model.ed)
                img.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_neoflip_harpers_download))

                adapter?.lstDownload = (requireActivity().application as MavenFlipApp).datasourceReadonly.allIssueDownloads
            }
            .setNegativeButton("Não, vou manter") {_, _ -> }
            .setCancelable(false)
            .show()
    }

    /**
     * Updates only the cover's download controls, using the stored status of ed. A status of 100
     * shows the remove icon and hides the progress layout; any other status sets the download
     * drawable without changing visibility. It returns at once when the cover icon is not bound.
     */
    private fun setDownload(ed: String) {
        if (imgDownload == null) return

        val model = (requireActivity().applicationContext as MavenFlipApp).datasourceReadonly.getIssueByEd(ed)
        if (model != null) {
            if (model.downloadStatus == 100) {
                imgDownload?.visibility = View.VISIBLE
                imgDownload?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_neoflip_harpers_remove_edition))
                layoutDownload?.visibility = View.GONE
            } else {
                imgDownload?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_neoflip_harpers_download))
            }
        }
    }

    private fun showSeeMore(cd: String) {
        (requireActivity() as NeoFlipMainActivity).openBottomBarIndex()
    }

    /**
     * Opens the news list fragment with its "clear" argument set to true, then switches the host
     * activity to back navigation.
     */
    private fun showSeeMoreNews() {
        val activity                                        = (requireActivity() as NeoFlipMainActivity)
        val fragment                                        = NeoFlipHarpersListNewsFragment()
        fragment.arguments                                  = Bundle().also { it.putBoolean("clear", true) }

        activity.showFragment(fragment)
        activity.setNavigationBack()
    }

    /**
     * A logged-in user opens the edition directly, and a non-numeric pageId becomes null there.
     * Otherwise the login screen is started with ed and cd extras, plus pageId as an Int when one
     * is given. CLEAR_TOP closes activities above an existing login activity in the task.
     */
    internal fun goToEdition(cd: String, ed: String, pageId: String? = null) {
        if ((requireActivity().application as MavenFlipApp).isLogin){
            NeoFlipHarpersEditionActivity.openEdition(requireContext(), cd, ed, pageId?.toIntOrNull())
        } else {
            val intent = Intent(requireContext(), NeoFlipLoginActivity::class.java)
            intent.putExtra("ed", ed)
            intent.putExtra("cd", cd)
            if (pageId != null) intent.putExtra("pageId", pageId.toInt())
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }
}
