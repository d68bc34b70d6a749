/*
 * Runs a search screen for issues, with a text field above a tab strip and a pager. Submitting the
 * field queries a web service through IssueViewModel, and completeSearch shows the results on page
 * 0 with the tabs hidden. When the field becomes empty, redoSearch reloads page 0's default list,
 * shows the tabs again and returns to the page saved in lastTabSelected. The pager's tag is set
 * while the code changes pages itself, so onPageSelected reloads a page only when the user changes
 * it. Views are looked up in onCreateView, wired in onViewCreated and released in onDestroy.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.util.CustomViewPager
import com.maven.mavenflip.util.extension.onSubmit
import com.maven.mavenflip.view.adapter.neoflipND.NeoFlipNDEditionPager
import com.maven.mavenflip.viewmodel.IssueViewModel

import java.util.Timer
import java.util.TimerTask

class NeoFlipNDListEditionFragment : Fragment() {

    private var txtSearch: EditText? = null

    private var viewPagerEditions: CustomViewPager? = null

    private var tabEditions: TabLayout? = null

    /**
     * Page index saved by completeSearch before it jumps to page 0, and restored by redoSearch; it
     * stays -1 until a search completes.
     */
    private var lastTabSelected = -1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.fragment_neo_flip_nd_list_edition, container, false)
        txtSearch = v.findViewById(R.id.txtSearch)
        viewPagerEditions = v.findViewById(R.id.viewpagerEditions)
        tabEditions = v.findViewById(R.id.tabEditions)
        return v
    }

    override fun onDestroy() {
        super.onDestroy()
        txtSearch = null
        viewPagerEditions = null
        tabEditions = null
    }

    /**
     * Always puts the grey search icon on the left; the close icon goes on the right only while
     * the field holds text, so clearing the text also removes it.
     */
    private fun setCompoundDrawables() {
        txtSearch?.apply {
            val searchIcon = ResourcesCompat.getDrawable(
                this@NeoFlipNDListEditionFragment.resources,
                R.drawable.ic_neoflip_nd_search,
                null
            )!!

            val textLen = text.length
            DrawableCompat.setTint(searchIcon, Color.parseColor("#838383"))

            var closeIcon: Drawable? = null
            if (textLen > 0) {
                this@NeoFlipNDListEditionFragment.resources?.apply {
                    closeIcon = ResourcesCompat.getDrawable(
                        this,
                        R.drawable.ic_neoflip_nd_close,
                        null
                    )!!
                    DrawableCompat.setTint(
                        closeIcon!!,
                        Color.parseColor("#838383")
                    )
                    var bitmap = closeIcon?.toBitmap()
                    // The close icon is scaled to 84 by 84 pixels, the same width the touch
                    // listener treats as the tap area for clearing the field.
                    bitmap = Bitmap.createScaledBitmap(bitmap!!, 84, 84, true)
                    closeIcon = BitmapDrawable(this, bitmap)
                }
            }

            setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, closeIcon, null)
        }
    }

    /**
     * The tabs are hidden only after a search result is shown, so the GONE check separates
     * clearing a search from simply emptying a field that was never searched. The field is
     * unfocused and the keyboard closed in both cases, as long as the pager and tabs exist.
     */
    private fun redoSearch() {
        viewPagerEditions?.apply {
            tabEditions?.apply {
                if (this.visibility == View.GONE) {
                    // Page 0 of NeoFlipNDEditionPager is cast to the "all editions" fragment; any
                    // other fragment type there would throw here.
                    val fragment = (adapter as NeoFlipNDEditionPager).getItem(0) as NeoFlipNDListEditionAllFragment
                    fragment.reloadDefault()
                    this.visibility = View.VISIBLE
                    viewPagerEditions?.setCurrentItem(lastTabSelected)
                }
                txtSearch?.clearFocus()
                closeKeyboard()
            }
        }
    }

    private fun search() {
        txtSearch?.apply {
            // The factory builds a new IssueViewModel on each search, so no request state is
            // shared between searches.
            val model = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
                .create(IssueViewModel::class.java)

            val baseUrl = this@NeoFlipNDListEditionFragment.resources.getString(R.string.urlWebservicePublish) + "?cd=" +
                    this@NeoFlipNDListEditionFragment.resources.getString(R.string.cd)

            // The query length picks the filter. For example, "05" sends &mes=05; "1234" sends
            // &ano=1234 and then &numero=1234; "123" gets only the toast.
            val textLength = text.toString().length
            if (textLength == 2) {
                model.getIssuesByUrl(baseUrl + "&mes=" + text).observe(viewLifecycleOwner) { issues ->
                    issues?.let {
                        completeSearch(it)
                    }
                }

            } else if (textLength >= 4) {
                val issuesTotal = arrayListOf<Issue>()

                // The number request starts inside the year callback, so the merged list holds
                // year matches first and number matches after them. A null result from either
                // request adds nothing.
                model.getIssuesByUrl(baseUrl + "&ano=" + text).observe(viewLifecycleOwner) { issuesYear ->
                    issuesYear?.let {
                        issuesTotal.addAll(it)
                    }

                    model.getIssuesByUrl(baseUrl + "&numero=" + text).observe(viewLifecycleOwner) { issues ->
                        issues?.let {
                            issuesTotal.addAll(it)
                        }

                        completeSearch(issuesTotal)
                    }
                }

            } else {
                Toast.makeText(requireContext(), "Formato não identificado", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Called once the results are ready. It hides the tab strip, saves the current page and moves
     * to page 0, then loads the list in compact form.
     */
    internal fun completeSearch(list: List<Issue>) {
        viewPagerEditions?.apply {
            val fragment = (adapter as NeoFlipNDEditionPager)
                .getItem(0) as NeoFlipNDListEditionAllFragment

            tabEditions?.visibility = View.GONE
            viewPagerEditions?.apply {
                lastTabSelected = this.currentItem
                tag = 1 //previne evento erroneo de onPageSelected
                this.currentItem = 0
                // The tag is cleared right after the page change, because onPageSelected runs
                // during the currentItem assignment; from then on, pages the user picks reload
                // normally.
                tag = null
            }
            fragment.loadCompactSearch(list)
            txtSearch?.clearFocus()
            closeKeyboard()
        }
    }

    /**
     * Uses the window token of the fragment's root view and does nothing when that view does not
     * exist.
     */
    private fun closeKeyboard() {
        view?.apply {
            val imm = requireContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(this.windowToken, 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCompoundDrawables()
        txtSearch?.apply {
            onSubmit {
                search()
            }

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Runs after every edit so the close icon follows the field's content. An
                    // empty field, whether cleared by hand or by the close icon, restores the list
                    // shown before the search.
                    setCompoundDrawables()
                    if(this@apply.text.toString().isEmpty()) {
                        redoSearch()
                    }
                }
            })

            // On finger up, a touch within 84 pixels of the field's right edge clears the text
            // after 200 ms. Returning false lets the EditText handle the touch normally, so focus
            // and cursor placement still work.
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    val closeSize = 84 // width of the clear icon at the right edge
                    if (event.rawX >= (this.right - closeSize)) {
                        this@apply.postDelayed({
                            // Setting empty text fires afterTextChanged, which refreshes the icons
                            // and calls redoSearch.
                            this@apply.setText("")
                        }, 200)
                    }
                }
                false
            }
        }

        viewPagerEditions?.apply {
            tabEditions?.setupWithViewPager(viewPagerEditions)
            adapter = NeoFlipNDEditionPager(requireContext(), childFragmentManager)
            arguments?.apply {
                // The "pos" argument picks the page to open on; if the key is absent, getInt
                // returns 0.
                setCurrentItem(getInt("pos"), true)
            }
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // A null tag means the user changed the page, so that page's fragment reloads;
                    // completeSearch sets the tag to skip this. Positions other than 0, 1 and 2
                    // are ignored.
                    if (this@apply.tag == null) {
                        val adapter = this@apply.adapter as NeoFlipNDEditionPager
                        when (position) {
                            0 -> adapter.getItem(0).apply {
                                (this as NeoFlipNDListEditionAllFragment).reload()
                            }
                            1 -> adapter.getItem(1).apply {
                                (this as NeoFlipNDListEditionFavoriteFragment).reload()
                            }
                            2 -> adapter.getItem(2).apply {
                                (this as NeoFlipNDListEditionDownloadFragment).reload()
                            }
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }
    }

}
