/*
 * Shows the issues downloaded to the device as a grid, lets the user open, favorite or delete each
 * one, and reports how much space the app's downloads folder takes. onCreateView inflates the
 * layout and keeps its two views in fields. onViewCreated and reload both rebuild the grid through
 * createRecycler, which reads issues and favorites from the app's read-only repository and hands
 * an open, a favorite and a delete callback to NeoFlipNDHomeAdapter. After a delete, the callback
 * swaps the adapter's list and recomputes the size label. calculateTotalMB walks the downloads
 * directory with the recursive dirSize.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.db.Repository
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.util.DeviceUtil
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDEditionActivity
import com.maven.mavenflip.view.adapter.neoflipND.NeoFlipNDHomeAdapter

import java.io.File

class NeoFlipNDListEditionDownloadFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroy; createRecycler only builds the grid while
     * recyclerEditions is non-null, and txtTotalMB is updated through safe calls.
     */
    private var recyclerEditions: RecyclerView? = null
    private var txtTotalMB: TextView? = null

    override fun onDestroy() {
        super.onDestroy()
        recyclerEditions = null
        txtTotalMB = null

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Lets the activity rotate freely while this screen is shown; getSpanCount reads the
        // resulting orientation when the grid is built.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        val view: View =
            inflater.inflate(R.layout.fragment_neo_flip_nd_list_edition_download, container, false)
        recyclerEditions = view.findViewById(R.id.recyclerEditions)
        txtTotalMB = view.findViewById(R.id.txtTotalMB)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createRecycler()
    }

    /**
     * Rebuilds the grid with fresh repository data by creating a new adapter rather than updating
     * the existing one.
     */
    fun reload() {
        createRecycler()

    }

    /**
     * Tablets get 7 columns in landscape and 5 in portrait; phones always get 3, whatever the
     * orientation.
     */
    private fun getSpanCount(): Int {
        val tablet: Boolean = DeviceUtil.isTablet(requireContext())
        return if (tablet) {
            val orientation = getResources().getConfiguration().orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) 7 else 5
        } else 3
    }

    private fun createRecycler() {

        val mavenFlipApp = requireActivity().application as MavenFlipApp
        val datasourceReadonly: Repository = mavenFlipApp.getDatasourceReadonly()
        val lstIssue = datasourceReadonly.allIssueDownloads

        val lstFavorites = datasourceReadonly.getFavorites(true)

        val recycler = recyclerEditions
        if (recycler != null) {
            val adapter = NeoFlipNDHomeAdapter(lstIssue!!,
                lstFavorites,
                { issue -> openEdition(issue.ed) },
                { imgFavorite, issue ->
                    val cd: String = if (issue.cd == null || issue.cd.isEmpty()) {
                        // Favorites are keyed by cd plus ed, so an issue without a cd borrows it
                        // from its publication when idPublish is nonzero, otherwise from the
                        // stored issue with the same ed.
                        if (issue.idPublish != 0) datasourceReadonly.getPublish(
                            issue.idPublish
                        ).cd
                        else datasourceReadonly.getIssueByEd(issue.ed).cd
                    } else issue.cd
                    // Acts as a toggle: an existing favorite is removed and the icon reverts to
                    // the unselected drawable, otherwise it is inserted with cover, date and title
                    // and the selected drawable is shown.
                    if (datasourceReadonly.isFavorite(cd, issue.ed)) {
                        datasourceReadonly.deleteFavorite(cd, issue.ed, -1)
                        imgFavorite.setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_neoflip_nd_favorite_imagem
                            )
                        )
                    } else {
                        datasourceReadonly.insertFavorite(
                            cd, issue.ed, -1,
                            issue.capaedicao,
                            issue.data,
                            issue.titulo
                        )
                        imgFavorite.setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_neoflip_nd_favorite_imagem_selected
                            )
                        )
                    }
                },
                { _, issue ->
                    val alertDialog = AlertDialog.Builder(requireContext())
                    // Deletion happens only after the user confirms; the negative button just
                    // closes the dialog.
                    alertDialog
                        .setMessage(getString(R.string.neoflip_wish_delete))
                        .setPositiveButton(getString(R.string.neoflip_delete)) { _, _ ->

                            val mavenFlipApp = requireActivity().application as MavenFlipApp
                            mavenFlipApp.deleteIssue(issue.dbId)

                            // The list is reread from the repository instead of removing one item,
                            // and notifyDataSetChanged redraws every cell; the size label is then
                            // measured again from disk.
                            val adapter = recycler.adapter as NeoFlipNDHomeAdapter
                            val lstIssue: List<Issue> = datasourceReadonly.allIssueDownloads
                            adapter.lstIssue = lstIssue
                            adapter.notifyDataSetChanged()

                            txtTotalMB?.setText(calculateTotalMB())
                        }
                        .setNegativeButton(R.string.cancel) { _, _ ->

                        }
                    alertDialog.create()
                    alertDialog.show()
                })

            recycler.adapter = adapter
            // The column count is fixed when the layout manager is created, so it follows a new
            // orientation only when the grid is rebuilt.
            recycler.layoutManager = GridLayoutManager(requireContext(), getSpanCount())

            txtTotalMB?.setText(calculateTotalMB())
        }
    }

    private fun calculateTotalMB(): String {

        // getExternalFilesDir returns null when external storage is unavailable, and the label
        // then shows 0 B.
        val downloadsDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        val dirSize: Long = if (downloadsDir != null) {
            dirSize(downloadsDir)
        } else 0L
        // Example: 5,000,000 bytes has its highest set bit at index 22, so exp is 22 / 10 = 2, the
        // value is divided by 2^20 to give 4.77, and with letter M the result is "4.8 MB"; the
        // decimal separator follows the default locale.
        if (dirSize < 1024L) return "$dirSize B"
        // Binary unit prefix: each step of 10 bits is one unit up (K, M, G, ...)
        val exp = (63 - java.lang.Long.numberOfLeadingZeros(dirSize)) / 10
        return String.format(
            "%.1f %sB",
            dirSize.toDouble() / (1L shl exp * 10).toDouble(),
            " KMGTPE"[exp]
        )
    }

    private fun openEdition(ed: String) {

        // The edition id travels to NeoFlipNDEditionActivity under the extra key "ed".
        val intent = Intent(requireActivity(), NeoFlipNDEditionActivity::class.java)
        val args = Bundle()
        args.putString("ed", ed)
        intent.putExtras(args)
        activity?.startActivity(intent)
    }

    /**
     * Adds up the lengths of all files below dir, descending into subdirectories; a directory that
     * does not exist counts as 0 bytes.
     */
    private fun dirSize(dir: File): Long {
        var result: Long = 0
        Log.d("Debug", "Dir->" + dir.absolutePath)
        if (dir.exists()) {
            val fileList = dir.listFiles()
            for (i in fileList.indices) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory) {
                    result += dirSize(fileList[i])
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length()
                }
            }
            return result // return the file size
        }
        return 0
    }

}
