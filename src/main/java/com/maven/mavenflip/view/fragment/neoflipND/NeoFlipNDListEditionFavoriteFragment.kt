/*
 * Shows two horizontal lists of favorites read from the app's read-only datasource: whole editions
 * and single pages, each with its own empty-state message. Views are bound in onCreateView, and
 * both lists are rebuilt from scratch on every onResume or reload call, so they reflect favorites
 * changed elsewhere. Tapping an edition favorite opens the reader only when the app reports a
 * login and otherwise opens the login screen. Tapping a page favorite always opens the reader. The
 * adapter's second callback asks for confirmation, deletes the favorite, re-reads that list and
 * updates its empty message.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.model.neoflipND.Favorite
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDEditionActivity
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDLoginCpfActivity
import com.maven.mavenflip.view.adapter.neoflipND.NeoFlipNDHorizontalAdapter

import java.util.Locale

class NeoFlipNDListEditionFavoriteFragment : Fragment() {

    /**
     * Nullable because they exist only between onCreateView and onDestroy; the safe calls in
     * createRecyclers skip a list whose view is gone.
     */
    private var recyclerEdition: RecyclerView? = null
    private var recyclerPages: RecyclerView? = null

    /**
     * txtMessage1 is the empty message for the edition list and txtMessage2 for the page list.
     */
    var txtMessage1: TextView? = null
    var txtMessage2: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(
            R.layout.fragment_neo_flip_nd_list_edition_favorite,
            container,
            false
        )

        txtMessage1 = view.findViewById(R.id.txtMessage1)
        txtMessage2 = view.findViewById(R.id.txtMessage2)

        recyclerEdition = view.findViewById(R.id.recyclerEdition)
        recyclerPages = view.findViewById(R.id.recyclerPages)

        return view
    }

    /**
     * Dropping the view references here means the fragment keeps no views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()

        txtMessage1 = null
        txtMessage2 = null

        recyclerEdition = null
        recyclerPages = null
    }

    /**
     * Rebuilding on each resume picks up favorites added or removed while another activity was on
     * top.
     */
    override fun onResume() {
        super.onResume()
        createRecyclers()
    }

    fun reload() {
        createRecyclers()
    }

    /**
     * fncResultOk runs only from the positive button; the negative button just closes the dialog.
     */
    private fun showAlert(fncResultOk: ()->Unit ) {

        var builder = AlertDialog.Builder(requireContext())
        builder.setMessage(getString(R.string.neoflip_favorite_unmark))
            .setPositiveButton(
                getString(R.string.neoflip_unmark),
                DialogInterface.OnClickListener { dialog, _ ->
                    fncResultOk.invoke()
                })
            .setNegativeButton(
                R.string.cancel,
                DialogInterface.OnClickListener { dialog, _ ->

                })
        builder.create()
        builder.show()
    }

    private fun createRecyclers(){

        val application = requireActivity().application as MavenFlipApp
        val datasource            = application.datasourceReadonly
        // The flag selects the list: true gives edition favorites, which are deleted with page -1
        // below, and false gives page favorites.
        val lstFavoriteEdition    = datasource.getFavorites(true)
        val lstFavoritePages      = datasource.getFavorites(false)

        recyclerEdition?.also {

            val adapter = NeoFlipNDHorizontalAdapter(
                lstFavoriteEdition,
                { model: Favorite ->

                    val application = requireActivity().application as MavenFlipApp

                    // Without a login, only the edition code is passed on to the login screen.
                    if ( application.isLogin ) {
                        openEdition(model)
                    } else {
                        openLogin( model.ed )
                    }
                },
                { model: Favorite  ->
                    showAlert {

                        // Without its own code the favorite uses the code of the edition's publication
                        val cd = if (model.cd.isNullOrEmpty()) {
                            // Fallback: find the issue by its edition code, then take the code of
                            // that issue's publication.
                            val issue = datasource.getIssueByEd(model.ed)
                            datasource.getPublish(issue.idPublish).cd
                        } else {

                            model.cd
                        }

                        // Page -1 marks an edition-level favorite, the same value openEdition
                        // treats as "no page".
                        datasource.deleteFavorite(cd, model.ed, -1)

                        // The list is re-read from the datasource instead of removing one item, so
                        // the adapter shows whatever the datasource now returns.
                        val adapterRecycler = it.adapter as NeoFlipNDHorizontalAdapter

                        adapterRecycler.lstFavorite = (
                            datasource.getFavorites(true)
                        )

                        adapterRecycler.notifyDataSetChanged()
                        // Rechecked here because a deletion can leave the list empty.
                        txtMessage1?.visibility = if (adapterRecycler.lstFavorite.isNotEmpty()) View.GONE else View.VISIBLE
                    }
                }
            )

            it.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

            it.adapter = adapter
        }

        txtMessage1?.visibility = if (lstFavoriteEdition.isEmpty()) View.VISIBLE else View.GONE

        recyclerPages?.also {

            val adapter = NeoFlipNDHorizontalAdapter(
                lstFavoritePages,
                { model: Favorite ->
                    openEdition(model)
                },
                { model: Favorite  ->

                    showAlert {

                        // Without its own code the favorite uses the code of the edition's publication
                        val cd = if (model.cd.isNullOrEmpty()) {
                            val issue = datasource.getIssueByEd(model.ed)
                            datasource.getPublish(issue.idPublish).cd
                        } else {

                            model.cd
                        }

                        // Passing the favorite's own page removes only that page's favorite.
                        datasource.deleteFavorite(cd, model.ed, model.page)

                        val adapterRecycler = it.adapter as NeoFlipNDHorizontalAdapter

                        adapterRecycler.lstFavorite = (
                            datasource.getFavorites(false)
                        )

                        adapterRecycler.notifyDataSetChanged()
                        txtMessage2?.visibility = if (adapterRecycler.lstFavorite.isNotEmpty()) View.GONE else View.VISIBLE
                    }
                }
            )

            it.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

            it.adapter = adapter
        }

        txtMessage2?.visibility = if (lstFavoritePages.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * True only when the issue's access value, lowercased with the default locale, equals the
     * string resource exactly.
     */
    private fun isFree( issue: Issue ): Boolean {
        return (issue.acesso.lowercase( Locale.getDefault() ) == getString(R.string.type_access_free))
    }

    private fun openLogin( ed: String ) {
        val bundle = Bundle()
        bundle.putString("ed", ed)

        val intent = Intent( context, NeoFlipNDLoginCpfActivity::class.java)

        // If the login activity is already in the task, the activities above it are closed and it
        // is brought forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtras(bundle)
        // Goes through activity?, so nothing starts when the fragment is detached.
        activity?.startActivity(intent)
    }

    private fun openEdition( favModel: Favorite){

        var bundle = Bundle()
        bundle.putString("ed", favModel.ed)
        // Page favorites carry their page, for example page 0 gives pageId 0; edition favorites
        // have -1 and get no pageId.
        if ( favModel.page > -1 ) {
            bundle.putInt("pageId", favModel.page)
        }

        // requireActivity throws if the fragment is no longer attached.
        val intent = Intent( requireActivity(), NeoFlipNDEditionActivity::class.java )
        intent.putExtras(bundle)

        startActivity(intent)
    }
}
