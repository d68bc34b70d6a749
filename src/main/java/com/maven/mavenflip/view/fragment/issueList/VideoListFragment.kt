/*
 * Shows a paged, category-filtered list of videos. The category spinner loads from one URL, and
 * pages of videos load from another. fragmentType picks both URLs and what a tap opens. The first
 * page's result creates the adapter, and later pages are appended to it. When the adapter reports
 * the end of the list, page advances and the next request goes out. Picking a category clears the
 * list and restarts from page 1. page, paginationEnd and categorySelect are shared by these paths
 * and decide what is requested next.
 */
package com.maven.mavenflip.view.fragment.issueList

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Videoteca
import com.maven.mavenflip.model.VideotecaCategory
import com.maven.mavenflip.view.activity.VideoActivity
import com.maven.mavenflip.view.activity.issueList.Panel360WebViewActivity
import com.maven.mavenflip.view.adapter.IssueListVideoAdapter
import com.maven.mavenflip.viewmodel.IssueViewModel

open class VideoListFragment() : Fragment() {

    /**
     * Subclasses override this default when they are constructed.
     */
    protected var fragmentType: VideoListFragmentType = VideoListFragmentType.ByVideo

    protected var adapter: IssueListVideoAdapter? = null
    protected var recyclerView: RecyclerView? = null
    protected var dropdownCategory: Spinner? = null

    private var spinnerAdapter: ArrayAdapter<String>? = null
    /**
     * Holds the category objects, so the name chosen in the spinner can be resolved back to an id
     * for filtering.
     */
    internal var listCategory: List<VideotecaCategory>? = null
    internal var categorySelect: VideotecaCategory? = null
    /**
     * Any response shorter than this is taken to be the last page. For example, 15 items means
     * more may follow, and 9 means stop.
     */
    private val paginationSize = 15
    /**
     * A 1-based page number, used by the next loadData request.
     */
    internal var page = 1
    /**
     * Set when a page comes back short or null, which stops further end-of-list loads. Only a
     * category change clears it.
     */
    internal var paginationEnd = false
    /**
     * Advances on each category change, so replies to requests made before it are ignored.
     */
    private var loadGeneration = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_issue_list_video, container, false)

        recyclerView = root.findViewById(R.id.recycler_issue_list_video)
        dropdownCategory = root.findViewById(R.id.dropdown_issue_category_list_video)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.new_layout_issue_back_color))

        createDropdownCategory()
        if (adapter != null) {
            recyclerView?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.new_layout_issue_back_color))
            recyclerView?.adapter = adapter
            recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        } else {
            loadData()
        }
    }

    private fun createDropdownCategory() {
        val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application).create(IssueViewModel::class.java)
        // Adds an extra first entry, so spinner positions are one ahead of listCategory. That is
        // why the selection is resolved by name, not by index. If two categories share a name, the
        // first one found wins.
        val observer = Observer<List<VideotecaCategory>?>{
            if (it != null) {
                val categoryName = ArrayList(it.map {it.name})
                categoryName.add(0, "Todas as categorias")
                listCategory = it
                spinnerAdapter = ArrayAdapter(requireContext(), R.layout.it_issue_list_category, categoryName).apply {
                    setDropDownViewResource(R.layout.it_issue_list_category_dropdown)
                }
                dropdownCategory?.adapter = spinnerAdapter
                dropdownCategory?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        val selectedName = dropdownCategory?.selectedItem as String
                        // Selecting the "all categories" entry matches no category, so no filter is applied
                        val selected = listCategory?.find {
                            it.name == selectedName
                        }
                        // The spinner also reports the entry it shows when it is filled: that list is
                        // already loading, and loading it again would show each video twice.
                        if (selected == categorySelect) {
                            return
                        }
                        categorySelect = selected
                        // The adapter is notified at once, so the cleared list is redrawn before
                        // the new page arrives.
                        adapter?.listVideo?.clear()
                        adapter?.notifyDataSetChanged()
                        loadGeneration += 1
                        page = 1
                        paginationEnd = false
                        loadData()
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }

                }
            } else {
                Toast.makeText(requireContext(), "Erro ao carregar as categorias", Toast.LENGTH_LONG).show()
            }
        }
        // Both branches share one observer; only the category URL differs by type.
        if (fragmentType == VideoListFragmentType.ByVideo){
            val url = requireActivity().resources.getString(R.string.newLayoutIssueVideotecaCategoryUrl)
            viewModel.getVideotecaCategory(url).observe(this, observer)
        } else {
            val url = requireActivity().resources.getString(R.string.newLayoutIssueVideoteca360CategoryUrl)
            viewModel.getVideotecaCategory(url).observe(this, observer)
        }
    }

    private fun createRecycler(listVideo: List<Videoteca>) {

        // The items are copied into a new ArrayList, so the adapter holds a mutable list that
        // later pages can be appended to.
        adapter = IssueListVideoAdapter(ArrayList(listVideo), fragmentType, { video ->
            if (fragmentType == VideoListFragmentType.ByVideo){
                // The video id is the text after "v=". For example, "x?v=abc" splits into ["x?",
                // "abc"], giving "abc". A URI without "v=" gives one piece, and the tap is
                // ignored.
                val split = video.uri.split("v=")
                if (split.size > 1){
                    val intent = Intent(context, VideoActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("href", video.uri)
                    bundle.putInt("online", 1)
                    bundle.putString("video_id", split[1])
                    intent.putExtras(bundle)
                    context?.startActivity(intent)
                }
            } else {
                val intent = Intent(context, Panel360WebViewActivity::class.java)
                intent.putExtra("url", video.uri)
                context?.startActivity(intent)
            }
        }){
            // Load the next page when the end of the list is reached
            if (!paginationEnd){
                // Every end-of-list call made before paginationEnd is set requests one more page.
                page += 1
                loadData()
            }
        }
        recyclerView?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.new_layout_issue_back_color))
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(
            requireContext()
        )
    }

    /**
     * Asks for the current page, filtered by the selected category's id. The id is null when no
     * category matches, which means no filter. Each call observes a new LiveData tied to this
     * fragment's lifecycle.
     */
    internal fun loadData(){
        val url: String
        val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application).create(IssueViewModel::class.java)
        if (fragmentType == VideoListFragmentType.ByVideo){
            url = requireActivity().resources.getString(R.string.newLayoutIssueVideotecaUrl)
        } else {
            url = requireActivity().resources.getString(R.string.newLayoutIssueVideoteca360Url)
        }
        val generation = loadGeneration
        viewModel.getVideoteca(page, categorySelect?.id, url).observe(this, Observer {

            if (generation != loadGeneration) {
                return@Observer
            }
            if (it != null){
                // Only the first non-null result builds the RecyclerView. Later results extend the
                // same list.
                if (adapter == null){
                    createRecycler(it)
                } else {
                    adapter?.listVideo?.addAll(it)
                    adapter?.notifyDataSetChanged()
                }
                if (it.size < paginationSize){
                    paginationEnd = true
                }
            } else {
                // A null result is treated as the end, so paging stops instead of retrying.
                paginationEnd = true
            }

        })
    }

    companion object {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        @JvmStatic
        fun newInstance(sectionNumber: Int): VideoListFragment {
            return VideoListFragment().apply {
                arguments = Bundle().apply { putInt(ARG_SECTION_NUMBER, sectionNumber) }
            }
        }
    }

}
