/*
 * Shows a paged list of news items inside a nested scroll view and opens a detail screen when one
 * is tapped. Views are bound in onCreateView, then onViewCreated sets the title, applies dark mode
 * and starts the first load. Reaching the bottom of the scroll bumps the page and loads again.
 * loadData either fetches a page from the view model or reads its cached list, and setData builds
 * the adapter from the first list and appends later ones. The scroll view's tag works as a load
 * lock: the scroll listener sets it to 1 and setData resets it to 0.
 */
package com.maven.mavenflip.view.fragment.neoflipHarpers

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.R
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.view.activity.neoflip.NeoFlipMainActivity
import com.maven.mavenflip.view.activity.neoflipHarpers.NeoFlipHarpersMainActivity
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersListNewsAdapter
import com.maven.mavenflip.viewmodel.NewsViewModel
import com.maven.noticias.model.News

class NeoFlipHarpersListNewsFragment : Fragment() {
    private var recyclerNews: RecyclerView? = null
    private var nestedScroll: NestedScrollView? = null
    private var progressBar: ViewGroup? = null
    private var txtTitle: TextView? = null
    /**
     * Stays null until the first non-null list arrives; setData uses it to choose between building
     * the list and appending to it.
     */
    private var adapter: NeoFlipHarpersListNewsAdapter? = null
    /**
     * One-based page number passed to the view model; the scroll listener increments it before
     * each further load.
     */
    private var page = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_neo_flip_harpers_list_news,
            container,
            false
        )

        recyclerNews = view.findViewById(R.id.recyclerNews)
        nestedScroll = view.findViewById(R.id.nestedScroll)
        progressBar = view.findViewById(R.id.progressBar)
        txtTitle = view.findViewById(R.id.txtTitle)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        recyclerNews = null
        nestedScroll = null
        adapter = null
        progressBar = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val nestedScroll = nestedScroll

        if (nestedScroll != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Carrega a próxima página ao chegar ao fim da rolagem
            nestedScroll.setOnScrollChangeListener(View.OnScrollChangeListener { v: View, _: Int, scrollY: Int, _: Int, _: Int ->
                val group = v as ViewGroup
                // The bottom is reached when the scroll offset equals the content height minus the
                // viewport height, e.g. 3000 px of content in a 1000 px view gives 2000.
                if (scrollY == group.getChildAt(
                        0
                    ).measuredHeight - v.measuredHeight
                ) {
                    // The tag is null until setData first sets it to 0, so no extra page loads
                    // before the first result arrives; setting it to 1 blocks repeated triggers
                    // while a load is pending.
                    if (group.tag == 0) {
                        group.tag = 1
                        page++
                        loadData()
                        Log.d("", "LOADED $page")
                    }
                }
            })
        }

        //Atribui o nome da categoria ao título, se houver.
        if (arguments?.getString("menuName", null) != null) {
            txtTitle?.let {
                it.text = arguments?.getString("menuName", null)
            }
        }

        //Aplica o modo dark à tela
        this.setDarkMode()
        //Carrega os dados da tela
        this.loadData()
    }

    fun setDarkMode() {
        view?.let { DarkModeUtil.setDarkMode(requireContext(), it as ViewGroup, emptyList()) }
    }

    //carrega as noticias a serem apresentadas
    private fun loadData() {
        // The factory's create builds a new view model object on each call rather than reusing one
        // from a store.
        val viewModel: NewsViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
            .create(NewsViewModel::class.java)

        progressBar?.visibility = View.VISIBLE

        //Se foi pedido para limpar o cache, busca as noticias novamente
        if (arguments != null && requireArguments().getBoolean("clear", false)) {
            viewModel.clearCache()

            //Traz as noticias com base na categoria, caso seja informada, senão traz todas as noticias.
            val categoryId = requireArguments().getInt("menuId", -1)
            (if (categoryId == -1) viewModel.getListNews(page) else viewModel.getListNews(categoryId, page)).observe(viewLifecycleOwner)
            { listNews: List<News>?  -> this.setData(listNews) }
        } else {
            // A restored list holds every page loaded before: the end of it adds nothing
            this.setData(if (page == 1) viewModel.getCache() else null)
        }
    }

    private fun setData(listNews: List<News>?) {
        if (listNews != null) {
            if (this.adapter == null) {
                val viewModel: NewsViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
                    .create(NewsViewModel::class.java)
                // The adapter gets its own copy of the list; later pages are appended to this
                // copy, and it is the list cached on a tap.
                val adapter = NeoFlipHarpersListNewsAdapter(ArrayList(listNews))
                { news: News ->
                    val adapterNews = this@NeoFlipHarpersListNewsFragment.adapter?.listNews
                    if (adapterNews != null) {
                        viewModel.setCache(adapterNews)
                    }

                    this@NeoFlipHarpersListNewsFragment.nestedScroll?.let {
                        viewModel.setListTop(it.scrollY)
                    }

                    val fragment: Fragment = NeoFlipHarpersNewsDetailFragment()
                    val bundle = Bundle()
                    bundle.putSerializable("news", news)
                    fragment.arguments = bundle

                    val activity = requireActivity()
                    if (activity is NeoFlipHarpersMainActivity) activity.showFragment(fragment)
                    else (activity as NeoFlipMainActivity).showFragment(fragment)
                }

                this.adapter = adapter

                recyclerNews?.let {
                    it.setAdapter(adapter)
                    it.setLayoutManager(LinearLayoutManager(requireContext()))

                    nestedScroll?.let { nestedScroll ->
                        val nestedScrollX: Int = viewModel.getListTop()
                        if (nestedScrollX > 0) {
                            // The scroll is posted so it runs after the restored items have been
                            // laid out; an offset of zero is skipped.
                            nestedScroll.post {
                                nestedScroll.scrollY = nestedScrollX
                            }
                        }
                    }
                }
            } else {
                // Later pages are appended and the whole list is redrawn.
                this@NeoFlipHarpersListNewsFragment.adapter?.listNews?.addAll(listNews)
                this@NeoFlipHarpersListNewsFragment.adapter?.notifyDataSetChanged()
            }
        }

        // Runs even for a null list, releasing the scroll lock and hiding the spinner so paging
        // can trigger again.
        nestedScroll?.tag = 0
        progressBar?.visibility = View.GONE
    }
}
