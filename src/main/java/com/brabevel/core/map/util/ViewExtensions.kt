/*
 * Shorthands for inflating a layout, by default against this parent without attaching it, and for
 * setting a formatted string resource on a TextView.
 */
package com.brabevel.core.map.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

fun ViewGroup.inflate(@LayoutRes layout: Int, root: ViewGroup? = this, attach: Boolean = false): View =
    LayoutInflater.from(context).inflate(layout, root, attach)

fun TextView.setResText(@StringRes text: Int, vararg args: Any) {
    this.text = context.getString(text, *args)
}
