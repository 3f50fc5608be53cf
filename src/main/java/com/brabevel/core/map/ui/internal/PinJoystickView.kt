/*
 * Adds one button for each direction, in the order left, up, down, right; each click passes a
 * fixed step to onMove.
 */
package com.brabevel.core.map.ui.internal

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout

/** Four buttons that move a debug position a step up, down, left or right. */
class PinJoystickView(context: Context, onMove: (dx: Float, dy: Float) -> Unit) : LinearLayout(context) {
    init {
        // Up uses a negative y step, so y grows downward; each step is 0.01 of the level.
        for ((label, step) in listOf("<" to (-STEP to 0f), "^" to (0f to -STEP), "v" to (0f to STEP), ">" to (STEP to 0f))) {
            addView(Button(context).apply {
                text = label
                setOnClickListener { onMove(step.first, step.second) }
            })
        }
    }

    private companion object {
        const val STEP = 0.01f
    }
}
