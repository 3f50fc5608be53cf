/*
 * Wraps a search EditText and a single button, forwarding typed text and focus changes to a
 * Listener. Gaining focus empties the field, turns the button into a close action and calls
 * onSearchViewFocus. Losing focus hides the keyboard, empties the field, restores the search icon
 * and calls onSearchViewFocusClear. The button's click handler is replaced whenever its icon
 * changes: a close tap clears focus and a search tap requests it, and both then run through the
 * focus listener.
 */
package org.zennorel.maps.ui.components

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import org.zennorel.maps.R

class MapSearchView : RelativeLayout {

    /**
     * All three constructors repeat this wiring; listener may still be null here, so each callback
     * checks it only when it fires.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.map_search_view, this)

        // Both branches empty the field through clearSearch, so a query never survives focus
        // entering or leaving, and the TextWatcher reports that emptied text too.
        findViewById<EditText>(R.id.searchView).onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                clearSearch() // Clear the EditText text
                showCloseIcon() // Set the search button to the close icon
                listener?.onSearchViewFocus()
            } else {
                hideKeyboardAndClearFocus(findViewById<EditText>(R.id.searchView))
                clearSearch() // Clear the EditText when losing focus
                showSearchIcon() // Set the search button to the search icon
                listener?.onSearchViewFocusClear()
            }
        }

        findViewById<EditText>(R.id.searchView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Runs on every edit, programmatic ones included, and passes the whole current
                // text rather than just the changed range.
                listener?.onSearchTextChanged(charSequence.toString())
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })

        // Only the search action is consumed with true; other actions get default handling.
        // Clearing focus here runs the focus listener's lost branch, which also empties the field.
        findViewById<EditText>(R.id.searchView).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboardAndClearFocus(findViewById<EditText>(R.id.searchView))
                true
            } else {
                false
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.map_search_view, this)

        findViewById<EditText>(R.id.searchView).onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                clearSearch() // Clear the EditText text
                showCloseIcon() // Set the search button to the close icon
                listener?.onSearchViewFocus()
            } else {
                hideKeyboardAndClearFocus(findViewById<EditText>(R.id.searchView))
                clearSearch() // Clear the EditText when losing focus
                showSearchIcon() // Set the search button to the search icon
                listener?.onSearchViewFocusClear()
            }
        }

        findViewById<EditText>(R.id.searchView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                listener?.onSearchTextChanged(charSequence.toString())
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })

        findViewById<EditText>(R.id.searchView).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboardAndClearFocus(findViewById<EditText>(R.id.searchView))
                true
            } else {
                false
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.map_search_view, this)

        findViewById<EditText>(R.id.searchView).onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                clearSearch() // Clear the EditText text
                showCloseIcon() // Set the search button to the close icon
                listener?.onSearchViewFocus()
            } else {
                hideKeyboardAndClearFocus(findViewById<EditText>(R.id.searchView))
                clearSearch() // Clear the EditText when losing focus
                showSearchIcon() // Set the search button to the search icon
                listener?.onSearchViewFocusClear()
            }
        }

        findViewById<EditText>(R.id.searchView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                listener?.onSearchTextChanged(charSequence.toString())
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })

        findViewById<EditText>(R.id.searchView).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboardAndClearFocus(findViewById<EditText>(R.id.searchView))
                true
            } else {
                false
            }
        }
    }

    interface Listener {
        fun onSearchTextChanged(query: String)
        fun onSearchViewFocus()
        fun onSearchViewFocusClear()
    }

    var listener: Listener? = null

    /**
     * Replaces any earlier click listener, so while focused the button ends the search instead of
     * starting it.
     */
    internal fun showCloseIcon() {
        findViewById<ImageButton>(R.id.searchButton).setImageResource(R.drawable.close)
        findViewById<ImageButton>(R.id.searchButton).setOnClickListener {
            hideKeyboardAndClearFocus(findViewById<EditText>(R.id.searchView))
        }
    }

    /**
     * Requesting focus on tap makes the focus listener empty the field and switch back to the
     * close icon.
     */
    internal fun showSearchIcon() {
        findViewById<ImageButton>(R.id.searchButton).setImageResource(R.drawable.search_icon)
        findViewById<ImageButton>(R.id.searchButton).setOnClickListener {
            findViewById<EditText>(R.id.searchView).requestFocus()
        }
    }

    /**
     * Uses the given view only for its window token; focus is always cleared from the search field
     * itself.
     */
    fun hideKeyboardAndClearFocus(view: View) {
        hideKeyboard(view)
        clearSearchFocus()
    }

    private fun hideKeyboard(focusedView: View) {
        // Flags 0 asks the input method service to hide the keyboard shown for that window token.
        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
    }

    /**
     * setText(null) leaves the field empty and still goes through the TextWatcher.
     */
    fun clearSearch() {
        findViewById<EditText>(R.id.searchView).setText(null)
    }

    /**
     * If the field had focus, this runs the focus listener's lost branch.
     */
    fun clearSearchFocus() {
        findViewById<EditText>(R.id.searchView).clearFocus()
    }

}
