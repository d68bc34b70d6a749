/*
 * Runs a text search inside one edition and lists the results. The edition comes from the "ed"
 * argument and the app's read-only datasource, which supplies the text matches, pages and index
 * links for the adapter. onCreateView binds the views. onViewCreated then registers the submit and
 * back listeners, sets the host's toolbar date and favorite state, and reruns the search when a
 * "keyword" argument is present. Tapping a result or pressing back replaces the host container
 * with a NeoFlipNDEditionFragment for the same "ed", and the cast to NeoFlipNDEditionActivity
 * throws if the host is any other activity.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import android.os.Bundle
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Page
import com.maven.mavenflip.util.DateUtil
import com.maven.mavenflip.util.extension.onSubmit
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDEditionActivity
import com.maven.mavenflip.view.adapter.neoflipND.NeoFlipNDEditionSearchAdapter

import java.util.Date

class NeoFlipNDEditionSearchFragment : Fragment() {
    private var txtSearch: EditText? = null
    private var recyclerSearch: RecyclerView? = null
    private var txtNotFound: TextView? = null
    /**
     * Kept in a field so onDestroy can detach it from the dispatcher.
     */
    private var callback: OnBackPressedCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_neo_flip_nd_edition_search, container, false)
        txtSearch = view.findViewById(R.id.txtSearch)
        recyclerSearch = view.findViewById(R.id.recyclerSearch)
        txtNotFound = view.findViewById(R.id.txtNotFound)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        txtSearch = null
        recyclerSearch = null
        txtNotFound = null
        // The callback is also bound to viewLifecycleOwner, so the dispatcher drops it when the
        // view is destroyed; remove() detaches it explicitly as well.
        callback?.remove()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        val datasource = (requireActivity().application as MavenFlipApp).datasourceReadonly
        // A missing or unknown "ed" skips the toolbar and favorite setup instead of failing here,
        // unlike the other methods, which use !!.
        val edition = datasource.getIssueByEd(arguments?.getString("ed"))
        if (edition != null) {
            val idPublish = edition.idPublish
            val isFav = datasource.isFavorite(datasource.getPublish(idPublish).cd, edition.ed)
            (requireActivity() as NeoFlipNDEditionActivity).setToolbarStyle(
                false,
                DateUtil.formatFullDate(Date(edition.data))
            )
            (requireActivity() as NeoFlipNDEditionActivity).setFavorite(isFav)
        }

        val bundle = arguments?.getString("keyword")
        if (bundle != null && txtSearch != null) {
            txtSearch?.setText(bundle)
            search()
            // getInt returns 0 when the key is absent, so without "indexSearch" the list scrolls
            // to the top.
            val index = arguments?.getInt("indexSearch")
            index?.let { recyclerSearch?.scrollToPosition(it) }
        }
    }

    /**
     * isFavorite is the current state and the call toggles it: true deletes the favorite and sets
     * favority to 0, false inserts it and sets favority to 1.
     */
    fun setFavorite(isFavorite: Boolean) {
        val datasource = (requireActivity().application as MavenFlipApp).datasourceReadonly
        // Throws if "ed" is missing or matches no issue.
        val edition = datasource.getIssueByEd(arguments?.getString("ed"))!!
        val idPublish = edition.idPublish
        val publish = datasource.getPublish(idPublish)
        edition.favority = if (!isFavorite) 1 else 0
        if (isFavorite) {
            datasource.deleteFavorite(publish.cd, edition.ed, -1)
        } else {
            datasource.insertFavorite(
                publish.cd,
                edition.ed,
                -1,
                edition.capaedicao,
                edition.data,
                edition.titulo
            )
        }
    }


    /**
     * Sends the otherMsg string and the edition's linkshare as one plain-text message through a
     * system chooser.
     */
    fun openShare() {
        val ed = arguments?.getString("ed")
        val edition = (requireActivity().application as MavenFlipApp).datasourceReadonly
            .getIssueByEd(ed)!!

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(
            Intent.EXTRA_TEXT,
            resources.getString(R.string.otherMsg) + " " + edition.linkshare
        )
        startActivity(Intent.createChooser(intent, "Share using generico"))
    }

    private fun setListener() {
        // After searching, hides the keyboard using the fragment view's window token and moves
        // focus to the list so the field gives it up.
        txtSearch?.onSubmit {
            search()
            val view = view
            if (view != null) {
                val imm =
                    requireContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
            recyclerSearch?.requestFocus()
        }
        // Created enabled, so it consumes every back press while registered, even when "ed" is
        // null and nothing is replaced.
        callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val act = requireActivity() as NeoFlipNDEditionActivity
                val ed = arguments?.getString("ed")
                if (ed != null) {
                    val bundle = Bundle().apply { putString("ed", ed) }
                    val editionFragment = NeoFlipNDEditionFragment().apply { arguments = bundle }
                    act.setContainer(editionFragment)
                }
            }
        }
        requireActivity().onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, callback!!)
    }

    /**
     * Each call builds a new adapter from the current text, so a repeated search replaces the
     * previous results rather than appending to them.
     */
    private fun search() {
        if (txtSearch != null) {
            val datasource = (requireActivity().application as MavenFlipApp).datasourceReadonly
            val edition = datasource.getIssueByEd(arguments?.getString("ed"))!!
            val listSearch =
                datasource.searchWordInTextContent(txtSearch!!.text.toString(), edition.dbId)
            val listPage = datasource.getAllPage(edition.dbId, false)
            val links = datasource.getAllIndex(edition.dbId)
            val adapter = NeoFlipNDEditionSearchAdapter(
                edition,
                listSearch,
                listPage,
                links,
                txtSearch!!.text.toString()
            ) { page, indexClick ->
                openEdition(page, indexClick)
            }
            if (recyclerSearch != null) {
                recyclerSearch?.adapter = adapter
                recyclerSearch?.layoutManager = LinearLayoutManager(requireContext())
                // With no matches, only the not-found label shows; with one or more, only the list
                // shows.
                txtNotFound?.visibility = if (listSearch.isEmpty()) View.VISIBLE else View.GONE
                recyclerSearch?.visibility = if (listSearch.isEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    private fun openEdition(page: Page, indexClick: Int) {
        val ed = arguments?.getString("ed")
        if (ed != null) {
            val datasource = (requireActivity().application as MavenFlipApp).datasourceReadonly
            val edition = datasource.getIssueByEd(ed)!!
            val listPage = datasource.getAllPage(edition.dbId, false)

            // position of the first page with the clicked page id, -1 if absent
            var position = -1
            // return@forEachIndexed only skips to the next item, so the position == -1 check is
            // what keeps the first match; for page ids [5, 7, 7] and a click on 7 the position is
            // 1.
            listPage.forEachIndexed { index, pageItem ->
                if (position == -1 && pageItem.pageId == page.pageId) {
                    position = index
                    return@forEachIndexed
                }
            }

            // Carries the keyword and indexSearch along with the target page, the same keys
            // onViewCreated reads to restore a search.
            val bundle = Bundle().apply {
                putString("ed", ed)
                putInt("position", position)
                putInt("pageId", page.pageId)
                txtSearch?.let { putString("keyword", it.text.toString()) }
                putInt("indexSearch", indexClick)
            }
            val editionFragment = NeoFlipNDEditionFragment().apply { arguments = bundle }
            (requireActivity() as NeoFlipNDEditionActivity).setContainer(editionFragment)
        }
    }
}
