package org.zennorel.maps.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.core.map.util.inflate
import org.zennorel.data.Amenity
import org.zennorel.maps.R

/**
 * This adapter populates the amenity picker. It works by keeping track of the [selectedView].
 * When a view is clicked, it looks if the clicked view is equals to the [selectedView]. If it is, it
 * will clear the [selectedView]. If it isn't, it will update [selectedView] and highlight.
 *
 * This way, only one view can be highlighted at the time.
 */
class AmenitiesAdapter(
    var context: Context,
    val itemClickListener: (Amenity?) -> Unit
) : RecyclerView.Adapter<AmenitiesAdapter.ViewHolder>() {

    private var items = arrayListOf<Amenity>()

    /**
     * Holder currently drawn as selected, or null when none is. Only one holder can be highlighted
     * at a time, since each click clears this one first.
     */
    internal var selectedView: ViewHolder? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.amenity_picker_item, parent, false))
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bind(items[position])

    fun setItems(amenities: List<Amenity>) {
        // Copies the list into a new ArrayList, so later changes to the caller's list do not reach
        // the adapter.
        items = amenities.toCollection(ArrayList())
        notifyDataSetChanged()
    }

    fun clear() {
        selectedView?.clear()
        selectedView = null
        // Reports null so listeners treat the picker as having no amenity chosen.
        itemClickListener(null)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private var amenity: Amenity? = null

        fun bind(amenity: Amenity) {
            this.amenity = amenity

            // Holders are recycled, so the selected state left over from another item is reset
            // here before the icon is chosen.
            itemView.isSelected = false
            itemView.findViewById<TextView>(R.id.title).text = amenity.name
            updateIcon()

            itemView.setOnClickListener {
                // Clears previous view, if any.
                selectedView?.clear()

                // Clicking the selected item again toggles it off and reports null instead of the
                // amenity.
                if (selectedView != this) {
                    selectedView = this
                    selectedView?.highlight()
                    itemClickListener(amenity)
                } else {
                    // If the previously selected view is clicked, clears selectedView.
                    selectedView = null
                    itemClickListener(null)
                }
            }
        }

        fun clear() {
            itemView.isSelected = false
            updateIcon()
        }

        internal fun highlight() {
            itemView.isSelected = true
            updateIcon()
        }

        private fun updateIcon() {
            // Does nothing until bind has set an amenity; the icon variant follows
            // itemView.isSelected.
            amenity?.let {
                itemView.findViewById<ImageView>(R.id.icon).setImageResource(
                    Amenity.getIcon(it.type, itemView.isSelected)
                )
            }
        }
    }
}
