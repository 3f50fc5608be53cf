/*
 * Shows a custom toast whose text is the receiver's toString(), so any value can be toasted. It
 * inflates the toast layout, tints the frame background, sets the text, stretches the toast across
 * the screen width, shows it and returns it.
 */
package com.zennorel.mobile.extensions

import android.content.Context
import android.graphics.PorterDuff
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.zennorel.mobile.R

/**
 * Allow you to come up with a toast
 */
fun Any.toast(context: Context, duration: Int = Toast.LENGTH_SHORT): Toast {
    val toast = Toast(context)
    toast.duration = duration
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val view = inflater.inflate(R.layout.toast, null)
    val layout = view.findViewById(R.id.toastFrame) as FrameLayout
    // SRC_IN keeps the background's shape but replaces its colour with PopupBackground1.
    layout.background.setColorFilter(ContextCompat.getColor(context, R.color.PopupBackground1), PorterDuff.Mode.SRC_IN)
    val text = view.findViewById(R.id.toastText) as TextView
    text.text = this.toString()

    toast.view = view
    toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0)
    toast.show()
    return toast
}
