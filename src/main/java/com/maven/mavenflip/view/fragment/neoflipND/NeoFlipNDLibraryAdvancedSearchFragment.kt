/*
 * Builds an advanced search form for the library: users enter word filters, choose either a single
 * day or a date range, pick an order and optionally a book, and the search button packs these into
 * a LibraryAdvancedBag passed to a new NeoFlipNDLibraryFragment. Views are looked up in
 * onCreateView, then onViewCreated attaches listeners, starts loading the book list and registers
 * a back handler. View fields are nullable and cleared in onDestroy, so every use goes through
 * safe calls and does nothing once they are gone.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.maven.mavenflip.R
import com.maven.mavenflip.model.neoflipND.LibraryAdvancedBag
import com.maven.mavenflip.util.DateUtil
import com.maven.mavenflip.util.extension.transformIntoDatePicker
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDMainActivity
import com.maven.mavenflip.viewmodel.LibraryViewModel

class NeoFlipNDLibraryAdvancedSearchFragment : Fragment() {
    /**
     * Kept so onDestroy can remove it; it is registered against viewLifecycleOwner in
     * onViewCreated.
     */
    var callback: OnBackPressedCallback? = null
    private var btnSearch: Button? = null
    private var layoutDay: ViewGroup? = null
    private var layoutPeriod: ViewGroup? = null
    private var radioGroupPeriod: RadioGroup? = null
    private var scrollView: NestedScrollView? = null
    private var spinnerBooks: Spinner? = null
    private var spinnerOrder: Spinner? = null
    private var txtAllWords: EditText? = null
    private var txtAnyWords: EditText? = null
    private var txtDate1: EditText? = null
    private var txtDate2: EditText? = null
    private var txtDay: EditText? = null
    private var txtMonth: EditText? = null
    private var txtNoneWords: EditText? = null
    private var txtPhraseMatch: EditText? = null
    private var txtYear: EditText? = null


    /**
     * Only inflates the layout and caches view references. Listeners are attached later in
     * onViewCreated because setListeners reads these fields and skips any that are still null.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
                R.layout.fragment_neo_flip_nd_library_advanced_search,
                container,
                false
        )

        btnSearch = view.findViewById(R.id.btnSearch)
        layoutDay = view.findViewById(R.id.layoutDay)
        layoutPeriod = view.findViewById(R.id.layoutPeriod)
        radioGroupPeriod = view.findViewById(R.id.radioGroupPeriod)
        scrollView = view.findViewById(R.id.scrollView)
        spinnerBooks = view.findViewById(R.id.spinnerBooks)
        spinnerOrder = view.findViewById(R.id.spinnerOrder)
        txtAllWords = view.findViewById(R.id.txtAllWords)
        txtAnyWords = view.findViewById(R.id.txtAnyWords)
        txtDate1 = view.findViewById(R.id.txtDate1)
        txtDate2 = view.findViewById(R.id.txtDate2)
        txtDay = view.findViewById(R.id.txtDay)
        txtMonth = view.findViewById(R.id.txtMonth)
        txtNoneWords = view.findViewById(R.id.txtNoneWords)
        txtPhraseMatch = view.findViewById(R.id.txtPhraseMatch)
        txtYear = view.findViewById(R.id.txtYear)

        return view
    }

    /**
     * Removes the back handler and drops every cached view, so later safe calls on these fields
     * become no-ops.
     */
    override fun onDestroy() {
        super.onDestroy()

        callback?.remove()

        btnSearch = null
        layoutDay = null
        layoutPeriod = null
        radioGroupPeriod = null
        scrollView = null
        spinnerBooks = null
        spinnerOrder = null
        txtAllWords = null
        txtAnyWords = null
        txtDate1 = null
        txtDate2 = null
        txtDay = null
        txtMonth = null
        txtNoneWords = null
        txtPhraseMatch = null
        txtYear = null
    }

    /**
     * setListeners runs before loadData, so the order spinner has its adapter at once, while the
     * book spinner gets its adapter only when the observed book list arrives.
     */
    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        setListeners()
        loadData()

        callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                (requireActivity() as NeoFlipNDMainActivity).setContainer(NeoFlipNDLibraryFragment(), false)
                val imm =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner,
                callback as OnBackPressedCallback
        )
    }

    private fun setListeners() {
        // On ACTION_DOWN anywhere in the scroll area, hides the keyboard and clears focus from the
        // four word fields. Returning false leaves the event unconsumed, so scrolling still works.
        scrollView?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val imm =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(requireView().windowToken, 0)

                for (view in arrayListOf(
                        txtAllWords,
                        txtPhraseMatch,
                        txtAnyWords,
                        txtNoneWords
                )) {
                    view?.clearFocus()
                }
            }

            return@setOnTouchListener false
        }

        // A button tagged "1" shows the day/month/year inputs and one tagged "0" shows the date
        // range; any other tag hides both. sendSearch picks its date mode from layoutDay's
        // visibility, so this listener decides which inputs are read.
        radioGroupPeriod?.setOnCheckedChangeListener { group, checkedId ->
            val radioButton = group.findViewById<RadioButton>(checkedId)

            layoutDay?.visibility = if (radioButton.tag == "1") View.VISIBLE else View.GONE
            layoutPeriod?.visibility = if (radioButton.tag == "0") View.VISIBLE else View.GONE
        }

        // Both range fields use dd/MM/yyyy, the same pattern that the day branch of sendSearch
        // builds by hand.
        txtDate1?.transformIntoDatePicker(requireContext(), "dd/MM/yyyy")
        txtDate2?.transformIntoDatePicker(requireContext(), "dd/MM/yyyy")

        btnSearch?.let {
            it.setOnClickListener { sendSearch() }
            it.setTextColor(
                    ContextCompat.getColor(
                            requireContext(),
                            R.color.neoFlipNDCorHintBotaoPadrao
                    )
            )
        }

        // The order of these entries matters: sendSearch maps position 0 to "asc" and any other
        // position to "desc".
        spinnerOrder?.adapter = ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_item,
                listOf("Mais antigas", "Mais Recentes")
        )
    }

    private fun sendSearch() {
        // Text from the four word fields, in the order all, phrase, any, none; empty strings are
        // kept, and only a field whose view is null is dropped.
        val allTxtFields = arrayListOf(
                txtAllWords,
                txtPhraseMatch,
                txtAnyWords,
                txtNoneWords
        ).mapNotNull { view -> view?.text?.toString() }

        var idate1 = null as java.util.Date?
        var idate2 = null as java.util.Date?

        val isDayPeriod = layoutDay?.visibility == View.VISIBLE

        // Day mode needs day, month and year all non-empty; otherwise both dates stay null.
        // Example: day "5", month "3", year "2024" becomes "05/03/2024"; a year of "7" becomes
        // "07".
        if (isDayPeriod) {
            txtDay?.let {
                txtMonth?.let {
                    txtYear?.let {
                        if (txtDay?.text?.isNotEmpty() == true
                                && txtMonth?.text?.isNotEmpty() == true
                                && txtYear?.text?.isNotEmpty() == true) {
                            val day = txtDay!!.text.padStart(2, '0')
                            val month = txtMonth!!.text.padStart(2, '0')
                            val year = txtYear!!.text.padStart(2, '0')
                            idate1 = DateUtil.getDate("$day/$month/$year")
                            // A single day searches from and to the same date
                            idate2 = idate1
                        }
                    }
                }
            }
        } else {
            // Range mode parses each bound on its own, so either one can stay null and leave that
            // side of the range open.
            txtDate1?.let {
                if (it.text.toString().isNotEmpty()) idate1 =
                        DateUtil.getDate(it.text.toString())
            }
            txtDate2?.let {
                if (it.text.toString().isNotEmpty()) idate2 =
                        DateUtil.getDate(it.text.toString())
            }
        }

        // Position 0 is the all-books entry that loadData inserts, so it gives no book filter. A
        // spinner without an adapter reports a negative position, which also gives null.
        val book = if (spinnerBooks?.selectedItemPosition ?: 0 > 0) spinnerBooks?.selectedItem as String else null

        // Example: all four word fields empty, no dates and position 0 in the book spinner; the
        // user gets a toast and no navigation happens.
        if (allTxtFields.joinToString("") { it }.isEmpty() && idate1 == null && idate2 == null && book == null) {
            Toast.makeText(requireContext(), "Preencha algum filtro", Toast.LENGTH_LONG)
                    .show()
            return
        }

        // Order is "" when the order spinner is gone, and "asc" or "desc" otherwise.
        val filter = LibraryAdvancedBag(
                allTxtFields,
                spinnerOrder?.let { if (it.selectedItemPosition == 0) "asc" else "desc" } ?: "",
                idate1,
                idate2,
                book
        )

        (requireActivity() as NeoFlipNDMainActivity).setContainer(
                NeoFlipNDLibraryFragment().apply {
                    arguments = Bundle().apply {
                        // The library fragment gets the filter under the "advancedBag" key.
                        putSerializable("advancedBag", filter)
                    }
                },
                false
        )
    }

    private fun loadData() {
        // Calling create on the factory builds the view model directly instead of fetching it from
        // a ViewModelProvider store. The book list is observed for the view's lifetime.
        ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application).create(
                LibraryViewModel::class.java
        ).getBooks(getString(R.string.cd)
        ).observe(viewLifecycleOwner, {
            // A null result only shows an error toast and leaves the spinner without an adapter,
            // so sendSearch then sends no book filter.
            if (it != null) {
                spinnerBooks?.adapter = ArrayAdapter(
                        requireContext(),
                        android.R.layout.simple_spinner_item,
                        it.map { item -> item.name }
                                .toMutableList()
                                .apply {
                                    // Inserted at index 0 so position 0 means no book filter in
                                    // sendSearch, and positions 1 onward map to the book names.
                                    add(0, "Todos os Cadernos/Editorias")
                                }
                )
            } else {
                Toast.makeText(
                        requireContext(),
                        "Não foi possível buscar os cadernos",
                        Toast.LENGTH_LONG
                )
                        .show()
            }
        })
    }
}
