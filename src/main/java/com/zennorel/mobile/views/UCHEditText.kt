/*
 * Extends the Material text field with a single value-changed callback. A TextWatcher attached in
 * init forwards edits made while the field has focus to onValueChanged(), which subclasses can
 * also call directly.
 */
package com.zennorel.mobile.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/**
 * Text field of the app's forms that tells one listener when its value changes: as the user types
 * in it, or when a subclass reports a value picked another way (onValueChanged).
 */
open class UCHEditText : TextInputEditText {
    /**
     * Only one listener is held, so setting another replaces it. While it is null, changes go
     * unreported.
     */
    private var valueChangedListener: (() -> Unit)? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The init block runs after the super call in every secondary constructor, so each
     * construction path attaches the watcher.
     */
    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Only typing counts here; text set by code on a field without focus does not.
                if (hasFocus()) onValueChanged()
            }
        })
    }

    fun setOnValueChangedListener(listener: () -> Unit) {
        valueChangedListener = listener
    }

    /**
     * Public so a subclass or its owner can report a value set without typing.
     */
    fun onValueChanged() {
        valueChangedListener?.invoke()
    }
}
