/*
 * A vertical LinearLayout that stacks an icon over a centred 11sp dark-grey label. Callers set the
 * image, icon size, label text and anchors, and the icon and label hit rects come back in parent
 * coordinates for tap tests.
 */
package com.brabevel.core.map.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A pin: an icon with its label below. The anchor points place the view against its map point,
 * as fractions of its width and height.
 */
open class PoiView(context: Context) : LinearLayout(context) {
    enum class LabelLocation { bottom }

    private val iconView = ImageView(context)
    private val labelView = TextView(context).apply {
        textSize = 11f
        setTextColor(Color.DKGRAY)
        gravity = Gravity.CENTER
    }
    var labelLocation: LabelLocation? = LabelLocation.bottom
        private set
    var anchorX = -0.5f
        private set
    var anchorY = -0.5f
        private set

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(iconView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(labelView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setLabelText(text: String?) {
        labelView.text = text
    }

    fun setIconViewImage(resId: Int) = iconView.setImageResource(resId)

    fun setIconDimensions(width: Int, height: Int) {
        iconView.layoutParams = LayoutParams(width, height)
    }

    fun setAnchorPoints(x: Float, y: Float) {
        anchorX = x
        anchorY = y
    }

    open fun setIconVisible() {
        visibility = View.VISIBLE
    }

    open fun setIconInvisible() {
        // Acts on the whole view, label included; INVISIBLE still keeps the view's space in
        // layout.
        visibility = View.INVISIBLE
    }

    fun setLabelVisible(location: LabelLocation) {
        labelLocation = location
        labelView.visibility = View.VISIBLE
    }

    /**
     * Returns the label only when location equals labelLocation, which starts as bottom and is
     * only ever set to non-null values, so a null location always gets null.
     */
    fun getLabelView(location: LabelLocation?): View? = if (location == labelLocation) labelView else null

    /** The label's bounds in the parent's coordinates. */
    open fun getLabelHitRect(location: LabelLocation?): Rect = Rect().also { rect ->
        getLabelView(location)?.getHitRect(rect)
        // getHitRect gives bounds in this view's coordinates, and offsetting by left and top moves
        // them into the parent's. With no matching label the rect stays empty, which gives a
        // zero-size rect at (left, top).
        rect.offset(left, top)
    }

    val iconHitRect: Rect
        get() = Rect().also { iconView.getHitRect(it); it.offset(left, top) }
}
