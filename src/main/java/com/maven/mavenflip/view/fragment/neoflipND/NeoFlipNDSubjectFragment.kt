/*
 * Shows one Subject taken from the "model" argument: its text, its title and an author line built
 * from author and email. Before filling each TextView, it saves that view's layout text size in sp
 * in the view's tag, and changeSize sets every view to that saved size plus an offset.
 * onViewCreated applies the "sizePlus" argument once, and later changeSize calls reuse the same
 * saved base, so offsets never add up. getIndexEdition turns the subject's page into a zero-based
 * index.
 */
package com.maven.mavenflip.view.fragment.neoflipND

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.maven.mavenflip.R
import com.maven.mavenflip.model.neoflipND.Subject

class NeoFlipNDSubjectFragment : Fragment() {
    private var txtText: TextView? = null
    private var txtTitle: TextView? = null
    private var txtAuthor: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_neo_flip_nd_subject, container, false)

        // These references stay null until the view is inflated, so every later use goes through
        // safe calls.
        txtText = view.findViewById(R.id.txtText)
        txtTitle = view.findViewById(R.id.txtTitle)
        txtAuthor = view.findViewById(R.id.txtAuthor)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the references makes changeSize do nothing on this fragment from here on.
        txtText = null
        txtTitle = null
        txtAuthor = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val model: Subject? = arguments?.getParcelable("model")

        if (model != null) {
            txtText?.let { txt ->
                txt.tag =
                    txt.textSize / resources.displayMetrics.scaledDensity
                txt.text = model.text
            }
            txtTitle?.let { txt ->
                txt.tag =
                    txt.textSize / resources.displayMetrics.scaledDensity
                txt.text = model.title
            }
            txtAuthor?.let { txt ->
                var arr = mutableListOf<String>()
                txt.tag =
                    txt.textSize / resources.displayMetrics.scaledDensity
                // Each part is added only when it is non-empty, so the list holds zero, one or two
                // entries.
                if (!model.author.isNullOrEmpty()) {
                    arr.add(model.author!!)
                }
                if (!model.email.isNullOrEmpty()) {
                    arr.add(model.email!!)
                }
                // Both parts give "author - email", one part is shown alone, and neither leaves
                // the line blank.
                txt.text = if (arr.size == 2) {
                    arr.joinToString(" - ")
                } else if (arr.size == 1) {
                    arr[0]
                } else {
                    ""
                }
            }

        }

        // If the key is absent, getInt returns 0, so the layout sizes are simply set again.
        arguments?.getInt("sizePlus")?.let { changeSize(it) }
    }

    fun getIndexEdition(): Int? {
        // A page of 5 gives index 4; null means there are no arguments or no Subject in them.
        return (arguments?.getParcelable("model") as? Subject)
            ?.let { it.page.toInt() - 1 }
    }

    fun changeSize(sizePlus: Int) {
        changeSize(txtAuthor, sizePlus)
        changeSize(txtTitle, sizePlus)
        changeSize(txtText, sizePlus)
    }

    private fun changeSize(txt: TextView?, sizePlus: Int) {
        txt?.let {
            it.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                (it.tag as Float) + sizePlus
            )

        }
    }
}
