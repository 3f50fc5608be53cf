/*
 * An edit field that cannot be typed into and opens a DatePickerDialog when tapped. The chosen
 * date is stored as a Date and shown in MM/dd/yyyy form. The selectedDate setter and onDateSet
 * keep the text, the stored date and the dialog's date in step, and only onDateSet calls
 * onValueChanged. dateToStr and strToDate use the same format and return null for null input or
 * text that does not parse.
 */
package com.zennorel.mobile.views

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.DatePicker
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class UCHSelectDate : UCHEditText, DatePickerDialog.OnDateSetListener {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init()
    {
        // With focus off, a tap never opens the keyboard; it only reaches the click listener that
        // shows the picker.
        isFocusable = false
        isFocusableInTouchMode = false
        isClickable = true
        setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                selectionDialog.show()
            }
        })
    }

    /**
     * These initializers run before any constructor body calls init, so the picker already exists
     * when the click listener is attached.
     */
    var selectionDialog: DatePickerDialog = DatePickerDialog(context, this,
        1980, 1, 1)
    var dateFormat: SimpleDateFormat = SimpleDateFormat("MM/dd/yyyy")

    private var _selectedDate: Date? = null

    var selectedDate: Date?
        get() = _selectedDate
        set(value)
        {
            // Setting null is ignored, so the previous date and its text stay as they were.
            if (value != null) {
                _selectedDate = value
                setText(dateFormat.format(value))
                val calendar = Calendar.getInstance()
                calendar.time = _selectedDate
                selectionDialog.updateDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH))
            }
        }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        // The date comes from the picker's zero-based month, and the current time of day is kept
        // in the stored Date.
        calendar.set(year, month, dayOfMonth)
        _selectedDate = calendar.time
        setText(dateFormat.format(_selectedDate))
        onValueChanged()
    }

    fun dateToStr(date: Date?) : String? {
        return if (date != null) dateFormat.format(date) else null
    }

    fun strToDate(str: String?) : Date? {
        if (str != null) {
            try {
                // Text that does not match MM/dd/yyyy throws ParseException, which is swallowed so
                // the method returns null.
                return dateFormat.parse(str)
            } catch (e: ParseException) {
                // expected parse error
            }
        }

        return null
    }
}
