/*
 * Returns the inner field's text, or an empty string when no field exists.
 */
package com.zennorel.mobile.extensions

import com.google.android.material.textfield.TextInputLayout

fun TextInputLayout.value() = this.editText?.text?.toString() ?: ""
