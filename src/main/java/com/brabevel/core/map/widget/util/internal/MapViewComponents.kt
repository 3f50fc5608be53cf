package com.brabevel.core.map.widget.util.internal

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.brabevel.core.map.widget.mapview.PTRMapFragment

/** Shows again the map's own controls, which a search hides. */
fun PTRMapFragment.showMapViewComponents() {
    (view as? ViewGroup)?.children?.forEach { it.visibility = View.VISIBLE }
}
