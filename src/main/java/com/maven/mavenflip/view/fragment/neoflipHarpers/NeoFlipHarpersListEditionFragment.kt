/*
 * Shows a grid of issues, either every issue or those of one publication picked by the "cd"
 * argument, and wires open, favorite, download, cancel and delete actions into the adapter as
 * callbacks. Download progress arrives as sticky EventDownloadUpdated events on the main thread
 * while the fragment is resumed. setDownloadStatus stores one row's progress indicator, icon and
 * layout, tagging the indicator with the issue's ed. onEvent updates that row only when an event
 * carries the same ed. When a download completes, and after each favorite toggle or removal, the
 * adapter's download or favorite list is reloaded from the read-only datasource.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.progressindicator.CircularProgressIndicator
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.downloader.pdf.PdfController
import com.maven.mavenflip.events.EventDownloadUpdated
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.util.DeviceUtil
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersEditionActivity
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersMainActivity
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersListEditionAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NeoFlipHarpersListEditionFragment : Fragment() {

    private var recycler: RecyclerView? = null
    private var txtTitle: TextView? = null
    /**
     * These three fields point at the views of a single row; every call to setDownloadStatus
     * replaces them, so only the most recently started row shows live progress.
     */
    private var progressTemp: CircularProgressIndicator? = null
    private var layoutTemp: ViewGroup? = null
    private var imgTemp: ImageView? = null

    override fun onDestroy() {
        super.onDestroy()
        recycler = null
        txtTitle = null
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDownloadUpdated?) {
        event?.let { eventDownloadUpdated ->
            if (eventDownloadUpdated.percent == 100) {
                // Download finished: show the remove icon and refresh the downloaded list
                if (progressTemp != null) {
                    // The tag holds the ed set in setDownloadStatus, so completion events for any
                    // other issue leave the stored row untouched.
                    if (progressTemp?.tag as String == event.ed) {
                        imgTemp?.visibility = View.VISIBLE
                        imgTemp?.setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_neoflip_harpers_remove_edition
                            )
                        )
                        layoutTemp?.visibility = View.GONE

                        // Reassigning lstDownload with a fresh query lets the adapter see the
                        // finished issue as downloaded.
                        recycler?.let { it ->
                            (it.adapter as NeoFlipHarpersListEditionAdapter).lstDownload = (
                                (requireActivity().application as MavenFlipApp).datasourceReadonly.getAllIssueDownloads()
                            )
                        }
                    }
                }
            } else {
                if (progressTemp != null) {
                    // Progress is applied only after checking that the indicator has a tag, so an
                    // indicator that setDownloadStatus has not tagged is skipped.
                    if (progressTemp?.tag != null) {
                        if (progressTemp?.tag as String == event.ed) {
                            // The percent is copied straight into the indicator, e.g. an event
                            // with percent 42 sets progress to 42.
                            progressTemp?.progress = eventDownloadUpdated.percent
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Because the subscription is sticky, registering here immediately delivers the last
        // posted event, so progress that changed while paused is shown on return.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        // Unregistering in onPause keeps events from reaching this fragment while it is not in the
        // foreground.
        EventBus.getDefault().unregister(this)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_neo_flip_harpers_list_edition, container, false)
        setObjects(view)
        return view
    }

    private fun setObjects(view: View){
        recycler = view.findViewById(R.id.recyclerEditions)
        txtTitle = view.findViewById(R.id.txtTitle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup()
    }

    private fun setup(){
        // With no "cd" argument setup does nothing, so the list stays empty. An empty string lists
        // every issue, and any other value lists only that publication's issues.
        val cd: String? = arguments?.getString("cd")
        cd?.let {cd2 ->
            val app = requireActivity().applicationContext as MavenFlipApp
            var lst: List<Issue> = listOf()
            if(cd2.isEmpty()){
                lst = app.datasourceReadonly.getAllIssue()
            }else{
                lst = app.datasourceReadonly.getAllIssue(cd2)
            }
            val lstDon = app.datasourceReadonly.getAllIssueDownloads()
            val lstFav = app.datasourceReadonly.getFavorites(true)
            recycler?.let {rec ->
                rec.adapter = NeoFlipHarpersListEditionAdapter(lst,
                    lstFav,
                    lstDon,
                    {openEdition(cd2.ifEmpty { app.datasourceReadonly.getPublish(it.idPublish).cd }, it)},
                    {is1, isFavorite -> favoriteButtonClick(cd2.ifEmpty { app.datasourceReadonly.getPublish(is1.idPublish).cd }, rec, is1, isFavorite, app)},
                    {is1, img, lay -> downloadButtonClick(is1, img, lay, rec, app)},
                    {is1, img, lay, prog -> setDownloadStatus(is1, img, lay, prog)},
                    {is1, img, lay -> cancelDownload(is1, img, lay) },
                    { })
                rec.layoutManager = GridLayoutManager(
                    requireContext(),
                    if (DeviceUtil.isTablet(context)) 4 else 2
                )
            }

            txtTitle?.let { tv ->
                tv.text = if(cd2.isEmpty()) "Todas as Edições" else app.datasourceReadonly.getPublishByCd(cd2).titulo
            }

            val act = requireActivity() as NeoFlipHarpersMainActivity
            act.setDarkMode()
        }
    }

    private fun cancelDownload(it: Issue, img: ImageView, lay: ViewGroup){
        val downladerController = (requireActivity().application as MavenFlipApp).downloaderController as PdfController
        // Cancellation is keyed by dbId, while progress matching in onEvent uses ed.
        downladerController.cancelDownloadIssue(it.dbId)
        // The progress layout is hidden and the download icon restored without waiting for any
        // event.
        lay.visibility = View.GONE
        img.visibility = View.VISIBLE
        img.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_neoflip_harpers_download
            )
        )
    }

    private fun setDownloadStatus(it: Issue, img: ImageView, layout: ViewGroup, prog: CircularProgressIndicator){
        progressTemp = prog
        imgTemp = img
        layoutTemp = layout
        progressTemp?.tag = it.ed
        // The indicator is reset to 0 so a reused row does not show the previous download's
        // progress.
        progressTemp?.progress = 0
        imgTemp?.visibility = View.GONE
        layoutTemp?.visibility = View.VISIBLE
    }

    private fun openEdition(cd: String, it: Issue){
        NeoFlipHarpersEditionActivity.openEdition(requireContext(), cd, it.ed, null)
    }

    /**
     * isFavorite is the row's current state, so the call flips it. It always returns true, and the
     * favorites list is re-read afterwards so the adapter reflects the change.
     */
    private fun favoriteButtonClick(cd: String, rec: RecyclerView, it: Issue, isFavorite: Boolean, app: MavenFlipApp): Boolean{
        val adapter = rec.adapter as NeoFlipHarpersListEditionAdapter
        if (!isFavorite) {
            app.datasourceReadonly.insertFavorite(
                cd,
                it.ed,
                -1,
                it.capaedicao,
                it.data,
                it.titulo
            )
        } else {
            // The same -1 used on insert is passed here, so the delete targets the entry created
            // above.
            app.datasourceReadonly.deleteFavorite(cd, it.ed, -1)
        }
        val lstFav = app.datasourceReadonly.getFavorites(true)
        adapter.lstFavorite = lstFav
        return true
    }

    private fun removeEdition(img: ImageView, it: Issue, rec: RecyclerView, app: MavenFlipApp){
        // After the issue is deleted, the icon reverts to download and the download list is
        // re-read so the row no longer counts as downloaded.
        app.deleteIssue(it.dbId)
        img.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_neoflip_harpers_download
            )
        )
        (rec.adapter as NeoFlipHarpersListEditionAdapter).lstDownload = (
            (requireActivity().application as MavenFlipApp).datasourceReadonly.getAllIssueDownloads()
        )
    }

    private fun downloadButtonClick(it: Issue, imgDownload: ImageView, layoutDownload: ViewGroup, rec: RecyclerView, app: MavenFlipApp): Boolean{

        // The issue is re-read by ed so the check uses the stored downloadStatus rather than the
        // adapter's copy.
        val issue = app.datasourceReadonly.getIssueByEd(it.ed)
        val pdfController = app.downloaderController as PdfController
        // A status of 100 means the issue is already downloaded, so the button offers deletion
        // behind a confirmation dialog instead of downloading again.
        if (issue.downloadStatus == 100) {
            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage(getString(R.string.neoflip_wish_delete))
                .setPositiveButton(getString(R.string.neoflip_delete)) { _, _ -> removeEdition(imgDownload, it, rec, app) }
                .setNegativeButton(R.string.cancel) { _, _ -> }
            builder.create()
            builder.show()
        } else {
            // Only one download runs at a time. If one is active, the row's progress layout is
            // hidden, a toast is shown and false is returned.
            if(pdfController.hasDownload()){
                Toast.makeText(requireContext(), "Aguarde o download em andamento", Toast.LENGTH_LONG).show()
                layoutDownload.visibility = View.GONE
                return false
            }else{
                // Queuing is done through the downloaderController interface by dbId; progress
                // then arrives through onEvent.
                app.downloaderController.addIssueForDownload(it.dbId)
            }
        }
        return true
    }

}
