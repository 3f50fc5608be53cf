package com.zennorel.mobile.adapters

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.zennorel.mobile.R
import com.zennorel.mobile.helpers.MenuHelper
import com.zennorel.mobile.models.HamburgerMenuItem

/**
 * An `ExpandableListAdapter` for management of data in a
 * `android.widget.ExpandableListView`.
 * @param menuHelper The instance of the menu helper
 * @param mainActivity The activity hosting the menu
 */
class ExpandableMenuAdapter(
        private val mainActivity: AppCompatActivity,
        private val menuHelper: MenuHelper
) : BaseExpandableListAdapter() {

    /**
     * Returns the `HamburgerMenuItem` related to the `listPosition`
     * and the `expandedListPosition`.
     *
     * @param listPosition Required The position of the child array
     * @param expandedListPosition Required The expanded position of the child array
     * @return The `HamburgerMenuItem` related to the `listPosition`
     * and the `expandedListPosition`.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): HamburgerMenuItem {
        // children!! throws for a group with no children, which is why getChildrenCount reports 0
        // for those groups.
        return (menuHelper.authorizedHamburgerItems[listPosition] as HamburgerMenuItem).children!![expandedListPosition] as HamburgerMenuItem
    }

    /**
     * Returns the `expandedListPosition` as the child ID.
     *
     * @param listPosition Required The position of the child array
     * @param expandedListPosition Required The expanded position of the child array
     * @return The `expandedListPosition`.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        // Child IDs repeat across groups (each group's first child is 0); hasStableIds() returning
        // false keeps the list from relying on them.
        return expandedListPosition.toLong()
    }

    /**
     * Returns the `HamburgerMenuItem` corresponding to the
     * `listPosition` and the `expandedListPosition`.
     *
     * @param listPosition Required The position of the child array
     * @param expandedListPosition Required The expanded position of the child array
     * @param isLastChild Required Determines if the child is the last one
     * @param convertView Required The old view to reuse, if possible.
     * @param parent Required The parent that this view will eventually be attached to
     * @return The inflated `View` with the `HamburgerMenuItem`
     * corresponding to the `listPosition` and the `expandedListPosition`.
     */
    override fun getChildView(listPosition: Int, expandedListPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val item = getChild(listPosition, expandedListPosition) as HamburgerMenuItem

        // Inflate child layout
        var rowView = convertView ?: (mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.menu_item, parent, false)
        rowView.findViewById<TextView>(R.id.item_name).text = item.title

        // Set the badge value
        val badgeTextView = rowView.findViewById<TextView>(R.id.badge)
        // Badge 0 hides the view; values above 99 show a fixed string, e.g. 150 shows
        // high_badge_count_text and 42 shows "42".
        if (item.badge == 0) {
            badgeTextView.visibility = View.GONE
        } else {
            badgeTextView.visibility = View.VISIBLE
            if (item.badge > 99) {
                badgeTextView.text = mainActivity.getString(R.string.high_badge_count_text)
            } else {
                badgeTextView.text = item.badge.toString()
            }
        }
        return rowView
    }

    /**
     * Returns number of children for the requested `listPosition`.
     *
     * @param listPosition Required the position of the array to return the count of children for
     * @return The number of children for the requested `listPosition`.
     */
    override fun getChildrenCount(listPosition: Int): Int {
        if (menuHelper.authorizedHamburgerItems.size < listPosition) {
            return 0
        }
        // A group whose children list is null counts as having none.
        return getGroup(listPosition).children?.size ?: 0
    }

    /**
     * Returns the `HamburgerMenuItem` of a group of the group
     * position `listPosition`.
     *
     * @param listPosition Required The position of the array to return from the back
     * @return The `HamburgerMenuItem` of a group of the group
     * position `listPosition`.
     */
    override fun getGroup(listPosition: Int): HamburgerMenuItem {
        // Every entry of authorizedHamburgerItems is cast to HamburgerMenuItem; any other type
        // throws ClassCastException here.
        return menuHelper.authorizedHamburgerItems[listPosition] as HamburgerMenuItem
    }

    /**
     * Returns the size of the array.
     *
     * @return The size of the array.
     */
    override fun getGroupCount(): Int {
        return menuHelper.authorizedHamburgerItems.size
    }

    /**
     * Returns an inflated `View` with the `HamburgerMenuItem`
     * from the `getGroup(` `listPosition` `)` method.
     *
     * @param listPosition Required The position of the child array
     * @param isExpanded Required Determines whether or not a group is expanded
     * @param convertView Required The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type
     * @param parent Required The parent that this view will eventually be attached to
     * @return The inflated `View` with the `HamburgerMenuItem` from
     * the `getGroup(` `listPosition` `)`
     */
    override fun getGroupView(listPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val item = getGroup(listPosition) as HamburgerMenuItem

        // Inflate group layout
        val rowView = convertView ?: (mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.menu_category, parent, false)
        val gapView = rowView.findViewById<View>(R.id.group_seperator)
        val menuNameTextView = rowView.findViewById<TextView>(R.id.category_name)
        var numChildren = item.children?.size ?: 0
        menuNameTextView.text = item.title
        // A group with no children and no action is drawn as a plain label: transparent, 16dp
        // text, no separator. Both branches set all three properties because the row may be
        // recycled from the other style.
        if (numChildren == 0 && item.action == null) {
            rowView.findViewById<LinearLayout>(R.id.group_layout).setBackgroundColor(Color.TRANSPARENT)
            menuNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)
            gapView.setVisibility(View.GONE)
        } else {
            rowView.findViewById<LinearLayout>(R.id.group_layout).setBackgroundColor(ContextCompat.getColor(rowView.getContext(), R.color.MenuBackground1))
            menuNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f)
            gapView.setVisibility(View.VISIBLE)
        }

        // Set the badge value
        val badgeTextView = rowView.findViewById<TextView>(R.id.badge)
        if (item.badge == 0) {
            badgeTextView.visibility = View.GONE
        } else {
            badgeTextView.visibility = View.VISIBLE
            if (item.badge > 99) {
                badgeTextView.text = mainActivity.getString(R.string.high_badge_count_text)
            } else {
                badgeTextView.text = item.badge.toString()
            }
        }
        val openIndicatorView = rowView.findViewById<ImageView>(R.id.group_open_indicator)
        numChildren = item.children?.size ?: 0
        // INVISIBLE rather than GONE keeps the indicator's space, so titles line up across groups
        // with and without children.
        if (numChildren == 0) {
            openIndicatorView.visibility = View.INVISIBLE
        } else {
            // The image is set in both states because a recycled row may still hold the other
            // arrow.
            if (isExpanded) {
                openIndicatorView.setImageResource(R.drawable.sidebar_arrow)
                openIndicatorView.visibility = View.VISIBLE
            } else {
                openIndicatorView.setImageResource(R.drawable.sidebar_downarrow)
                openIndicatorView.visibility = View.VISIBLE
            }
        }
        return rowView
    }

    /**
     * Returns the `listPosition` as the group ID.
     *
     * @param listPosition Required The position of the group
     * @return The `listPosition`.
     */
    override fun getGroupId(listPosition: Int): Long {
        // Group IDs are just positions, so they shift whenever authorizedHamburgerItems changes.
        return listPosition.toLong()
    }

    /**
     * Indicates whether the child and group IDs are stable across changes
     * to the underlying data.
     *
     * @return Whether or not the same ID always refers to the same object.
     */
    override fun hasStableIds(): Boolean {
        // False because both group and child IDs are positions, not identities of the underlying
        // items.
        return false
    }

    /**
     * Indicates whether the child at the specified position is selectable.
     *
     * @param listPosition Required The position of the child array
     * @param expandedListPosition Required The position of the expanded child array
     * @return Whether the child is selectable.
     */
    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        // Returning true lets the ExpandableListView deliver child clicks.
        return true
    }
}
