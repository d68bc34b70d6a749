/*
 * Builds a library advanced-search form with free-text fields, a single-day or date-range filter
 * chosen by a radio group, and a spinner of book names loaded from LibraryViewModel. onCreateView
 * binds the views into nullable fields. onViewCreated then wires the listeners, starts loading the
 * books, registers a back handler and applies colors, so the fields must already be bound. On
 * search, sendSearch packs the inputs into a LibraryAdvancedBag and hands it to a new
 * NeoFlipLibraryFragment as the "advancedBag" argument. Every view access uses a safe call, so a
 * view missing from the layout is skipped without any error.
 */
package com.maven.mavenflip.view.fragment.neoflip

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.maven.mavenflip.R
import com.maven.mavenflip.model.neoflipND.LibraryAdvancedBag
import com.maven.mavenflip.util.DarkModeUtil
import com.maven.mavenflip.util.DateUtil
import com.maven.mavenflip.util.NeoFlipArrayAdapter
import com.maven.mavenflip.util.extension.transformIntoDatePicker
import com.maven.mavenflip.view.activity.neoflip.NeoFlipMainActivity
import com.maven.mavenflip.viewmodel.LibraryViewModel

import java.util.Date

class NeoFlipLibraryAdvancedSearchFragment : Fragment() {

    private var txtAllWords: EditText? = null
    private var txtPhraseMatch: EditText? = null
    private var txtAnyWords: EditText? = null
    private var txtNoneWords: EditText? = null

    private var txtDate1: EditText? = null
    private var txtDate2: EditText? = null

    private var txtDay: EditText? = null
    private var txtMonth: EditText? = null
    private var txtYear: EditText? = null

    private var radioGroupPeriod: RadioGroup? = null

    private var radio1: RadioButton? = null
    private var radio2: RadioButton? = null

    private var layoutDay: ViewGroup? = null
    private var layoutPeriod: ViewGroup? = null

    private var spinnerBooks: Spinner? = null

    private var btnSearch: Button? = null

    private var scrollView: NestedScrollView? = null

    /**
     * Kept as a field so onDestroy can detach the back handler this fragment registers in
     * onViewCreated.
     */
    var callback: OnBackPressedCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(
            R.layout.fragment_neo_flip_library_advanced_search, container, false
        )

        btnSearch = view?.findViewById(R.id.btnSearch)

        layoutDay = view?.findViewById(R.id.layoutDay)
        layoutPeriod = view?.findViewById(R.id.layoutPeriod)

        radioGroupPeriod = view?.findViewById(R.id.radioGroupPeriod)

        scrollView = view?.findViewById(R.id.scrollView)

        spinnerBooks = view?.findViewById(R.id.spinnerBooks)

        txtAllWords = view?.findViewById(R.id.txtAllWords)
        txtAnyWords = view?.findViewById(R.id.txtAnyWords)

        txtDate1 = view?.findViewById(R.id.txtDate1)
        txtDate2 = view?.findViewById(R.id.txtDate2)

        txtDay = view?.findViewById(R.id.txtDay)
        txtMonth = view?.findViewById(R.id.txtMonth)

        txtNoneWords = view?.findViewById(R.id.txtNoneWords)
        txtPhraseMatch = view?.findViewById(R.id.txtPhraseMatch)

        txtYear = view?.findViewById(R.id.txtYear)

        radio1 = view?.findViewById(R.id.radio1)
        radio2 = view?.findViewById(R.id.radio2)

        return view

    }

    override fun onDestroy() {
        super.onDestroy()
        // The handler is also tied to viewLifecycleOwner, so the dispatcher already drops it when
        // the view is destroyed; this removes it once more when the fragment itself goes away.
        callback?.remove()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Listeners are attached before loadData starts observing, and both need the views bound
        // in onCreateView.
        setListeners()
        loadData()

        // Back returns to a fresh NeoFlipLibraryFragment with no arguments, so no search filter is
        // carried over, and it hides the keyboard using this fragment's window token.
        callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val currentActivity = requireActivity() as NeoFlipMainActivity
                currentActivity.showFragment(NeoFlipLibraryFragment())
                val imm = requireActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
        val dispatcher = requireActivity().onBackPressedDispatcher
        dispatcher.addCallback(viewLifecycleOwner, callback!!)

        val activity = (requireActivity() as NeoFlipMainActivity)
        activity.setBottomLineToolbar(true)
        activity.setDarkMode()

        // Runs after the activity's own setDarkMode, so these view-level colors are applied last.
        setDarkMode()

    }

    fun setDarkMode() {

        btnSearch?.background = ContextCompat.getDrawable(
            requireContext(), R.drawable.bg_neoflip_button_home_open_edition
        )
        btnSearch?.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.black))


        val isDarkMode = DarkModeUtil.isDarkMode(requireContext())
        // ColorStateList uses the first state set that matches. The empty set matches every state,
        // so it must come last: a checked radio gets the selected tint, and any other gets the
        // dark or normal tint.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        val colors = intArrayOf(
            ContextCompat.getColor(requireContext(), R.color.neoFlipBottomBarTintColorSelected),
            ContextCompat.getColor(
                requireContext(),
                if (isDarkMode) R.color.neoFlipBottomBarTintColorDark else R.color.neoFlipBottomBarTintColor,
            )
        )

        // buttonTintList exists only from API 21; on older devices only the radio text color below
        // is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            radio1?.buttonTintList = ColorStateList(states, colors)
            radio2?.buttonTintList = ColorStateList(states, colors)

        }

        val colorForegroundText = ContextCompat.getColor(
            requireContext(),
            if (isDarkMode) R.color.neoFlipTintColorDark else R.color.neoFlipTintColor
        )

        radio1?.setTextColor(colorForegroundText)
        radio2?.setTextColor(colorForegroundText)

        val bgEditText = "#FFFFFF"
        // In dark mode the spinner popup becomes gray. This same color is later passed to
        // setEditTextColor, so the edit texts share the popup's background and the white value is
        // only used in light mode.
        val bgSpinner = if (isDarkMode) "#3e3e3e" else bgEditText
        val bgSpinnerColor = Color.parseColor(bgSpinner)

        spinnerBooks?.background = ContextCompat.getDrawable(
            requireContext(),
            if (isDarkMode)
                R.drawable.bg_neoflip_spinner_dark
            else
                R.drawable.bg_neoflip_spinner_normal
        )

        spinnerBooks?.setPopupBackgroundDrawable(ColorDrawable(bgSpinnerColor))

        setEditTextColor(
            colorForegroundText,
            bgSpinnerColor,
            listOf(
                txtAllWords, txtAnyWords, txtNoneWords, txtPhraseMatch,
                txtDate1, txtDate2,
                txtDay, txtMonth, txtYear
            )
        )


    }

    private fun setEditTextColor(
        tintColor: Int, backTextColor: Int,
        list: List<EditText?>
    ) {

        // Null entries are skipped. Height 90 and padding 10 are raw pixels, not dp, so they
        // appear smaller on denser screens.
        list.forEach {
            it?.let { txt ->
                txt.background = ColorDrawable(backTextColor)
                txt.layoutParams.height = 90
                txt.setHintTextColor(tintColor)
                txt.setTextColor(tintColor)
                txt.setPadding(10, 0, 10, 0)
            }
        }

    }

    private fun setListeners() {

        // The first touch on the scroll area hides the keyboard and clears focus from the four
        // word fields; the date fields are not in this list.
        scrollView?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val imm = requireActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(requireView().windowToken, 0)

                arrayListOf(txtAllWords, txtPhraseMatch, txtAnyWords, txtNoneWords)
                    .forEach { t -> t?.clearFocus() }

            }
            // Returning false leaves the touch unconsumed, so the view still scrolls normally.
            false
        }

        radioGroupPeriod?.setOnCheckedChangeListener { radioGroup, i ->
            val checkedRadioButton = radioGroup.findViewById<RadioButton>(i);
            // The button tags choose the mode: "1" shows the single-day fields and "0" the date
            // range. sendSearch reads layoutDay's visibility to decide which fields to use.
            layoutDay?.visibility = if (checkedRadioButton.tag == "1") View.VISIBLE else View.GONE
            layoutPeriod?.visibility = if (checkedRadioButton.tag == "0") View.VISIBLE else View.GONE
        }

        // Both pickers write dd/MM/yyyy text, which sendSearch passes as is to DateUtil.getDate.
        txtDate1?.let { txt ->
            txt.transformIntoDatePicker(requireContext(), "dd/MM/yyyy")
        }
        txtDate2?.let { txt ->
            txt.transformIntoDatePicker(requireContext(), "dd/MM/yyyy")
        }

        btnSearch?.let { btn ->
            btn.setOnClickListener { sendSearch() }
            btn.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.neoFlipNDCorHintBotaoPadrao)
            )
        }

    }

    private fun sendSearch() {

        val strings = arrayListOf<String>()
        // Empty strings are kept, so the list holds the fields in a fixed order: all, phrase, any,
        // none.
        arrayListOf(txtAllWords, txtPhraseMatch, txtAnyWords, txtNoneWords)
            .forEach { text -> text?.let { strings.add(it.text.toString()) } }

        // If layoutDay is not bound, the search falls back to range mode.
        val isDay = layoutDay?.isVisible ?: false

        var date1: Date? = null
        var date2: Date? = null

        if (isDay) {

            txtDay?.let { day ->
                txtMonth?.let { month ->
                    txtYear?.let { year ->
                        if (day.text.isNotEmpty() && month.text.isNotEmpty() && year.text.isNotEmpty()) {

                            val dia = day.text.toString().padStart(2, '0')
                            val mes = month.text.toString().padStart(2, '0')
                            val ano = year.text.toString().padStart(2, '0')

                            date1 = DateUtil.getDate("$dia/$mes/$ano")
                            date2 = date1

                        }
                    }
                }
            }

        } else {

            // In range mode each end is independent, so either date can be null, leaving that side
            // of the range open.
            date1 =
                if (
                    txtDate1?.text?.toString().orEmpty().isNotEmpty()
                )
                    DateUtil.getDate(txtDate1?.text.toString())
                else
                    null
            date2 =
                if (
                    txtDate2?.text?.toString().orEmpty().isNotEmpty()
                )
                    DateUtil.getDate(txtDate2?.text.toString())
                else
                    null

        }

        // Position 0 is the "all books" entry that loadData inserts, so it maps to no book. With
        // no adapter, selectedItemPosition is -1, which also maps to null.
        val bookPosition = spinnerBooks?.selectedItemPosition ?: 0
        val bookSelected =
            if (bookPosition > 0) spinnerBooks?.selectedItem as String? else null

        // Joining the four strings is empty only when every word field is blank. In that case,
        // with no date and no book, a toast is shown instead of a search. Whitespace counts as
        // input.
        if (strings.joinToString("").isEmpty() && (date1 == null && date2 == null) && bookSelected == null) {
            Toast.makeText(
                requireContext(),
                getString(R.string.neoflip_fill_at_least_one),
                Toast.LENGTH_LONG
            ).show()
        } else {

            val advancedSearch =
                LibraryAdvancedBag(strings.toList(), "desc", date1, date2, bookSelected)

            val currentActivity = (requireActivity() as NeoFlipMainActivity)
            val fragment = NeoFlipLibraryFragment()
            val arguments = Bundle()
            // Serialized under "advancedBag". The fragment is also stored in the activity's
            // fragmentLibrary before it is shown.
            arguments.putSerializable("advancedBag", advancedSearch)
            fragment.arguments = arguments
            currentActivity?.fragmentLibrary = fragment
            currentActivity.showFragment(fragment)

        }

    }

    private fun loadData() {

        val cd = getString(R.string.cd)

        // factory.create builds a new ViewModel each time, bypassing the activity's
        // ViewModelStore, so nothing is shared with other screens' instances.
        val viewModel = ViewModelProvider.AndroidViewModelFactory
            .getInstance(requireActivity().application)
            .create(LibraryViewModel::class.java)

        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed. Each
        // non-null emission rebuilds the spinner adapter.
        viewModel.getBooks(cd).observe(viewLifecycleOwner) {

            if (it != null) {

                val books = it.map { book ->
                    book.name
                }.toMutableList()

                spinnerBooks?.let { spinner ->
                    books.add(0, getString(R.string.neoflip_all_books))
                    spinner.adapter =
                        NeoFlipArrayAdapter(
                            requireContext(),
                            android.R.layout.simple_spinner_item, books
                        )
                }


            } else {

                // On a null result the spinner keeps whatever adapter it had before, possibly
                // none, and only a toast is shown.
                Toast.makeText(
                    requireContext(),
                    getString(R.string.neoflip_error_default),
                    Toast.LENGTH_LONG
                ).show()

            }

        }

    }


}
