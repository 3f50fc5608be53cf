/*
 * A bottom sheet that searches one venue's points as the user types, with a text field above a
 * result list. Each edit reports the raw text to the listener, runs the venue search through the
 * Pointr instance, and replaces both the kept results and the shown names. A tapped row sends its
 * point to the listener, wrapped in a PoiContainer, with the SELECTED event.
 */
package com.brabevel.core.map.widget.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Venue
import com.brabevel.core.poi.models.PoiContainer
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Searches the points of a venue as the user types; a tapped result goes to the listener. */
class PTRSearchFragment(private val venue: Venue? = null, private val listener: PTRSearchFragmentListener? = null) :
    BottomSheetDialogFragment() {

    // Neither the venue nor the listener fits in a bundle, so a sheet the system re-created
    // closes instead of finding and delivering nothing.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // Holds the found points in the same order as the adapter's names, so a tapped row's
        // position picks its point; both are replaced together on each edit.
        val results = mutableListOf<Poi>()
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        val list = ListView(context).apply {
            this.adapter = adapter
            setOnItemClickListener { _, _, position, _ ->
                listener?.onSearchRowEvent(this@PTRSearchFragment, PoiContainer(results[position]), SearchResultRowEvent.SELECTED)
            }
        }
        val input = EditText(context).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(text: Editable) {
                    listener?.onSearchInput(text.toString())
                    // A missing venue, Pointr instance or manager gives an empty list, so the rows
                    // clear rather than keep stale results.
                    val found = venue?.let { Pointr.getPointr()?.poiManager?.searchPois(it, text.toString()) }?.poiList.orEmpty()
                    results.clear()
                    results.addAll(found)
                    adapter.clear()
                    adapter.addAll(found.map { it.name })
                }

                override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}
            })
        }
        // The field sits above the list in one vertical column.
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(input)
            addView(list)
        }
    }
}
