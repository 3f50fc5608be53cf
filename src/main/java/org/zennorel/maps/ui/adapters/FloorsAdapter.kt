package org.zennorel.maps.ui.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.core.management.models.Level
import org.zennorel.maps.ui.components.FloorButton
import org.zennorel.utils.displayName

/**
 * This adapter populates the floor picker.
 * FloorsAdapter uses highlightItemIndex to highlight a floor.
 *
 * highlightItemIndex is set through highlightItemAt. In bindViewHolder, if the item at the position equals
 * highlightItemIndex, the floor button associated to that holder will be highlighted. highlightItemIndex
 * is then set to -1 to prevent that floor from being highlighted again. Hiding the items also resets it to -1.
 */
class FloorsAdapter(val itemClickListener: (Level) -> Unit) :
    RecyclerView.Adapter<FloorsAdapter.ViewHolder>() {

    private var items: List<Level> = arrayListOf()
    private var isOpen = false
    /**
     * Position to highlight on its next bind, or -1 for none.
     */
    private var highlightItemIndex = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(FloorButton(parent.context))

    /**
     * While closed the adapter reports zero items, so setItems alone shows nothing until showItems
     * is called.
     */
    override fun getItemCount() = if (isOpen) items.size else 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.bind(items[position])

        if(highlightItemIndex != -1 && highlightItemIndex == position) {
            (holder.itemView as FloorButton).highlight()
            // Reset after one use so a later rebind of this position, such as after scrolling,
            // leaves it unhighlighted.
            highlightItemIndex = -1
        }
    }

    fun setItems(floors: List<Level>) {
        // No notify call here; the items appear through the insert notification in showItems.
        items = floors
    }

    fun showItems() {
        isOpen = true
        notifyItemRangeInserted(0, itemCount)
    }

    fun hideItems() {
        isOpen = false
        // Uses items.size because itemCount is already 0 once isOpen is false.
        notifyItemRangeRemoved(0, items.size)
        highlightItemIndex = -1
    }

    fun highlightItemAt(index: Int) {
        highlightItemIndex = index
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(floor: Level) {
            (itemView as FloorButton).text = floor.displayName()
            itemView.setOnClickListener {
                itemClickListener(floor)
            }

            (itemView as FloorButton).unhighlight()
        }
    }
}
