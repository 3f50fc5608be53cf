/*
 * Turns the text field into a tap-to-pick list: assigning items rebuilds an AlertDialog of their
 * toString values, a tap shows it, and picking one stores the index, shows that item's text and
 * calls onValueChanged.
 */
package com.zennorel.mobile.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.app.AlertDialog

class UCHSelectItem : UCHEditText {
    // properties
    var items: List<Any>

        get() = _items
        @Suppress("unused")
        set(itemsIn) {
            _items = itemsIn
            // Clearing the old selection here keeps selectedIndex in range for the new list, so
            // selectedItem's lookup cannot point past its end.
            if (_selectedIndex != null) {
                _selectedIndex = null
                setText("")
            }
            // The dialog exists only after items is assigned, so until then a tap does nothing.
            // The title reads hint at this moment, so a later hint change shows only after items
            // is set again.
            createSelectionDialog()
        }

    private var _items: List<Any> = listOf()

    // outputs
    val selectedIndex: Int?
        get() = _selectedIndex

    private var _selectedIndex: Int? = null

    val selectedItem: Any?
        get() = if (_selectedIndex != null) {
            _items[_selectedIndex!!]
        } else {
            null
        }

    // elements
    private var _selectionDialog: AlertDialog? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    private fun init() {
        isFocusable = false
        isFocusableInTouchMode = false
        isClickable = true

        setOnClickListener {
            _selectionDialog?.show()
        }
    }

    private fun createSelectionDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)

        builder.setTitle(hint)
        builder.setItems(items.map {it.toString()}.toTypedArray()) { _, which ->
            _selectedIndex = which
            setText(items[which].toString())
            onValueChanged()
        }

        _selectionDialog = builder.create()
    }
}
