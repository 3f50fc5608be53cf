/*
 * A PoiView whose label text is cleared at construction, which leaves only the icon.
 */
package com.brabevel.core.map.ui

import android.content.Context

/** The pin of a portal on the path: an icon without a label. */
class PortalHighlightView(context: Context) : PoiView(context) {
    init {
        setLabelText(null)
    }
}
