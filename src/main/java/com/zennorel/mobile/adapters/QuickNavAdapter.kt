package com.zennorel.mobile.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zennorel.mobile.R
import com.zennorel.mobile.helpers.MenuHelper
import com.zennorel.mobile.models.QuickNavItem

/**
 * A `RecyclerView.Adapter` for management of data in a
 * `androidx.recyclerview.widget.RecyclerView`.
 * @param menuHelper The instance of the menu helper
 * @param mainActivity The activity hosting the quick nav buttons
 */
class QuickNavAdapter(
        private val mainActivity: AppCompatActivity,
        private val menuHelper: MenuHelper
) : RecyclerView.Adapter<QuickNavAdapter.MyViewHolder>() {

    /**
     * The `androidx.recyclerview.widget.RecyclerView.ViewHolder`
     * constructor.
     *
     * @param   view The inflated quick nav button `View`
     * @constructor   Constructs a ViewHolder
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder in init, so binding avoids repeated findViewById calls.
         */
        internal var imageView: ImageView
        internal var titleTextView: TextView
        internal var badgeTextView: TextView
        internal var buttonView: View

        init {

            // Look up the child views
            imageView = view.findViewById(R.id.item_image)
            titleTextView = view.findViewById(R.id.item_text)
            badgeTextView = view.findViewById(R.id.badge_text)
            buttonView = view.findViewById(R.id.quickNavButton)
        }
    }

    /**
     * Creates a new `MyViewHolder` instance.
     * @param   parent  The view group on which the view holder view will be attached
     * @param   viewType    The view type for the view holder item
     * @return  A new `MyViewHolder` instance
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.quick_nav_button, parent, false)
        return MyViewHolder(itemView)
    }

    /**
     * Binds a `MyViewHolder` instance.
     * @param   holder  The `MyViewHolder` instance to bind
     * @param   position    The position of the view holder in the `RecyclerView`
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Positions index authorizedQuickNavItems directly, and getItemCount reads the same list,
        // so it must not change without notifying the adapter.
        holder.imageView.setImageResource((menuHelper.authorizedQuickNavItems[position] as QuickNavItem).imageId)
        holder.titleTextView.text = (menuHelper.authorizedQuickNavItems[position] as QuickNavItem).title

        // Set the badge count
        if ((menuHelper.authorizedQuickNavItems[position] as QuickNavItem).badge == 0) {
            // INVISIBLE keeps the badge's space so buttons keep the same layout whether or not
            // they have a count.
            holder.badgeTextView.visibility = View.INVISIBLE
        } else {
            holder.badgeTextView.visibility = View.VISIBLE
            if ((menuHelper.authorizedQuickNavItems[position] as QuickNavItem).badge > 99) {
                holder.badgeTextView.text = mainActivity.getString(R.string.high_badge_count_text)
            } else {
                holder.badgeTextView.text = ((menuHelper.authorizedQuickNavItems[position] as QuickNavItem).badge).toString()
            }
        }
        // The tag carries the item so the single shared quickNavItemClicked listener can tell
        // which button was pressed; it is reset on every bind because holders are recycled.
        holder.buttonView.tag = menuHelper.authorizedQuickNavItems[position]
        holder.buttonView.setOnClickListener(menuHelper.quickNavItemClicked)
    }

    /**
     * Returns the size of the array.
     *
     * @return The size of the array.
     */
    override fun getItemCount(): Int {
        return menuHelper.authorizedQuickNavItems.size
    }
}
