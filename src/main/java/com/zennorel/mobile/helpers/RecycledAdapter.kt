/*
 * Backs a RecyclerView with a fixed array and one row layout. Rows are inflated once per holder,
 * and each bind passes the row view and its array element to the caller's lambda, which fills in
 * the views.
 */
package com.zennorel.mobile.helpers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class RecycledAdapter<T>(
    private val items: Array<T>,
    private val layout: Int,
    private val bind: (View, T) -> Unit): RecyclerView.Adapter<RecycledAdapter.Holder>() {

    class Holder(itemView: View): RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): Holder {
        val inflater = LayoutInflater.from(parent.context)
        /**
         * attachToRoot is false because the RecyclerView adds the row itself. Passing the parent
         * still lets the layout's root read its layout parameters.
         */
        val view = inflater.inflate(layout, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        bind(holder.itemView, items[position])
    }
}
