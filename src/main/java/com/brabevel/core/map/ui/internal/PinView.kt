/*
 * A custom View measured as a 48dp square. From back to front it draws the accuracy circle, an
 * optional heading dot near the top, a white ring and the blue centre.
 */
package com.brabevel.core.map.ui.internal

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * The user's dot: a blue dot in a ring showing how accurate the position is, with a mark for the
 * heading when asked.
 */
open class PinView(context: Context) : View(context) {
    var shouldShowPinHeading = false
    var staticAccuracyCircleColor = Color.argb(60, 0, 120, 255)
    private var accuracyCircleColor = staticAccuracyCircleColor
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Converts dp to pixels: on a density-2 screen, 48 × 2 = 96 px.
     */
    private val size = (48 * resources.displayMetrics.density).toInt()

    fun resetVariables() {
        shouldShowPinHeading = false
        accuracyCircleColor = staticAccuracyCircleColor
    }

    fun setAccuracyCircleColor(color: Int) {
        accuracyCircleColor = color
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(size, size)

    override fun onDraw(canvas: Canvas) {
        // In a 96 px view c is 48: the accuracy circle fills the view, the heading dot sits at y
        // 16.8 with radius 7.2, the white ring has radius 19.2 and the blue centre 14.4.
        val c = width / 2f
        paint.color = accuracyCircleColor
        canvas.drawCircle(c, c, c, paint)
        if (shouldShowPinHeading) {
            paint.color = Color.rgb(0, 90, 200)
            canvas.drawCircle(c, c * 0.35f, c * 0.15f, paint)
        }
        paint.color = Color.WHITE
        canvas.drawCircle(c, c, c * 0.4f, paint)
        paint.color = Color.rgb(0, 120, 255)
        canvas.drawCircle(c, c, c * 0.3f, paint)
    }
}
