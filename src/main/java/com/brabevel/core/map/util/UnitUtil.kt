/*
 * Converts between dp and pixels using the display density; at density 2, 16 dp is 32 px.
 */
package com.brabevel.core.map.util

import android.content.Context

object UnitUtil {
    @JvmStatic
    fun convertDpToPixel(dp: Float, context: Context): Float = dp * context.resources.displayMetrics.density

    @JvmStatic
    fun convertPixelsToDp(px: Float, context: Context): Float = px / context.resources.displayMetrics.density
}
