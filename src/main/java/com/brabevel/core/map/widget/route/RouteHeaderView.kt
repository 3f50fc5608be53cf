/*
 * Its only event, CLOSE, reaches listeners through PTRMapFragmentListener.onRouteHeaderViewEvent.
 */
package com.brabevel.core.map.widget.route

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

/** The header shown above a route. */
class RouteHeaderView(context: Context) : AppCompatTextView(context) {
    enum class Event { CLOSE }
}
