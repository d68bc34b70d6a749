package com.maven.mavenflip.util.extension

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Runs [action] when the keyboard's search/done/go key or Enter is pressed in this field. */
fun EditText.onSubmit(action: () -> Unit) {
    setOnEditorActionListener { _, actionId, event ->
        val submit = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_GO ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
        if (submit) action()
        submit
    }
}

/** Makes the field open a date picker and show the picked date in [format]. */
fun EditText.transformIntoDatePicker(context: Context, format: String) {
    isFocusableInTouchMode = false
    isClickable = true
    isFocusable = false
    val calendar = Calendar.getInstance()
    setOnClickListener {
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            setText(SimpleDateFormat(format, Locale.getDefault()).format(calendar.time))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }
}

/** A rounded background of colour [back] with a 1px [stroke] border. */
fun View.setBack(back: Int, stroke: Int, corner: Float) {
    val gradient = GradientDrawable()
    gradient.setColor(back)
    gradient.cornerRadius = corner
    gradient.setStroke(1, stroke)
    background = gradient
}

fun View.visible(show: Boolean = true) {
    visibility = if (show) View.VISIBLE else View.GONE
}

fun View.gone() {
    visibility = View.GONE
}
