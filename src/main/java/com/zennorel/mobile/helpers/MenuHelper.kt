/*
 * Connects the drawer's expandable menu and the horizontal quick-nav strip to their adapters, and
 * reacts to taps on both. updateMenus rebuilds the items from their factories, copies them into
 * the public authorized lists and notifies the adapters. This runs at construction, on each badge
 * LiveData update and on each security list update. Taps log an event, close the drawer and pass
 * the item's action to NavigationService. Logout, account switching and a long press on the
 * version entry are handled specially.
 */
package com.zennorel.mobile.helpers

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.zennorel.mobile.R
import com.zennorel.mobile.activities.EpicEnvironmentActivity
import com.zennorel.mobile.activities.MainActivity
import com.zennorel.mobile.adapters.ExpandableMenuAdapter
import com.zennorel.mobile.adapters.QuickNavAdapter
import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.models.AuthVisible
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.models.HamburgerMenuItem
import com.zennorel.mobile.models.QuickNavItem
import com.zennorel.mobile.models.Version
import com.zennorel.mobile.services.BadgeService
import com.zennorel.mobile.services.EpicSecurityService
import com.zennorel.mobile.services.KeystoreService
import com.zennorel.mobile.services.NavigationService
import com.zennorel.mobile.viewModels.UserViewModel

/**
 * Registers itself as the group-click, child-click, group-expand and long-click listener of the
 * expandable menu passed in.
 */
class MenuHelper(private var mainActivity: MainActivity, private var expandableMenu: ExpandableListView,
                 private var hamburgerIconBadge: TextView, horizontalRecycleView: RecyclerView
) : ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupExpandListener, AdapterView.OnItemLongClickListener {

    private var hamburgerAdapter: ExpandableMenuAdapter = ExpandableMenuAdapter(mainActivity, this)
    var quickNavAdapter: QuickNavAdapter = QuickNavAdapter(mainActivity, this)
    /**
     * These are cleared and refilled in place by updateMenus, so references held elsewhere keep
     * seeing the current items.
     */
    val authorizedHamburgerItems = ArrayList<HamburgerMenuItem>()
    val authorizedQuickNavItems = ArrayList<QuickNavItem>()

    private var hamburgerItems = HamburgerMenuItem.Factory.getFullMenu(mainActivity)
    private var quickNavItems = QuickNavItem.Factory.getFullMenu(mainActivity.userViewModel.isLoggedIn, mainActivity)

    /**
     * Adapters are attached before updateMenus so the first notifyDataSetChanged reaches the
     * views; both observers are bound to mainActivity's lifecycle and stop when it is destroyed.
     */
    init {
        expandableMenu.setAdapter(hamburgerAdapter)
        horizontalRecycleView.setAdapter(quickNavAdapter)

        updateMenus()

        expandableMenu.setOnGroupExpandListener(this)
        expandableMenu.setOnGroupClickListener(this)
        expandableMenu.setOnChildClickListener(this)
        expandableMenu.onItemLongClickListener = this
        BadgeService.liveDataBadges.observe(mainActivity,   { updateMenuBadges(it) } )
        EpicSecurityService.epicSecurityList.observe(mainActivity,  { updateMenus() } )
    }

    /**
     * Logged out maps to unAuth, a primary user to authSelf, and any other logged-in user to
     * authProxy.
     */
    private fun isAuthenticated(): AuthVisible {
        return when {
            !mainActivity.userViewModel.isLoggedIn -> AuthVisible.unAuth
            mainActivity.userViewModel.isPrimary -> AuthVisible.authSelf
            else -> AuthVisible.authProxy
        }
    }

    /**
     * The total comes from the badge field of each freshly rebuilt hamburger item rather than from
     * badgeData; items with 3, 0 and 5 give 8.
     */
    fun updateMenuBadges(badgeData: Map<String, Map<BadgeService.BadgeNames, BadgeService.BadgeItem>>) {
        updateMenus()
        var totalBadges = 0
        for (i in authorizedHamburgerItems) {
            totalBadges += i.badge
        }

        setTotalBadgeCount(totalBadges)
    }

    fun closeAllGroups() {
        val groupCount = hamburgerAdapter.groupCount
        for (i in 0 until groupCount) {
            expandableMenu.collapseGroup(i)
        }
    }

    /**
     * Zero hides the badge. Above 99 shows high_badge_count_text instead of the number, so 150
     * shows that string and 42 shows "42".
     */
    private fun setTotalBadgeCount(count: Int) {
        hamburgerIconBadge.visibility = if (count == 0) View.GONE else View.VISIBLE
        hamburgerIconBadge.text = if (count > 99) hamburgerIconBadge.context.getString(R.string.high_badge_count_text) else count.toString()
    }

    private fun updateQuickNavItems() {
        authorizedQuickNavItems.clear()
        authorizedQuickNavItems.addAll(quickNavItems)
        quickNavAdapter.notifyDataSetChanged()
    }

    private fun updateHamburgerItems() {
        authorizedHamburgerItems.clear()
        authorizedHamburgerItems.addAll(hamburgerItems)
        hamburgerAdapter.notifyDataSetChanged()
    }

    // region Hamburger Menu

    override fun onGroupExpand(groupIdx: Int) {
        // Collapses every other group, so at most one group stays expanded.
        val len = hamburgerItems.size
        for (i in 0 until len) {
            if (i != groupIdx) {
                expandableMenu.collapseGroup(i)
            }
        }
    }

    override fun onGroupClick(p0: ExpandableListView?, p1: View?, groupPosition: Int, p3: Long): Boolean {
        val group = hamburgerAdapter.getGroup(groupPosition)
        // Only groups without children act on a tap. Groups with children reach the false return,
        // so the list expands or collapses them itself.
        if (group.children?.size ?: 0 == 0) {
            LogHelper.event("menu.${group.action}.click")

            mainActivity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.END)
            // Before navigating away, logout overwrites the saved keep-me-logged-in data with an
            // empty password and the flag set to "false".
            if (group.action == AppActions.Logout) {
                val data = HashMap<String, String>()
                data["Password"] = ""
                data["KeepMeLoggedIn"] = "false"
                KeystoreService.put("", Constants.ids.keepMeLoggedInDataKey, data)
            }
            mainActivity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.END)
            
            group.action?.let { NavigationService.navigate(mainActivity, it) }
        }
        return false
    }

    override fun onChildClick(p0: ExpandableListView?, p1: View?, groupPos: Int, childPos: Int, p4: Long): Boolean {
        val child = hamburgerAdapter.getChild(groupPos, childPos)
        LogHelper.event("menu.${child.action}.clicked")

        mainActivity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.END)
        // The child must carry a non-null person, or the !! throws; it switches the current person
        // and skips navigation.
        if (child.action == AppActions.SwitchAccount) {
            LogHelper.event("menu.ProxyAccountSwitch.clicked")
            UserViewModel.setCurrentPerson(child.person!!, mainActivity)

            return false
        }

        NavigationService.navigate(mainActivity, child.action)
        return false
    }

    override fun onItemLongClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long): Boolean {
        // Converts the flat list position into a packed group or child position. Group and child
        // long presses return true to consume the press, and any other position type returns
        // false.
        val packedPos = expandableMenu.getExpandableListPosition(p2)
        val packedPosType = ExpandableListView.getPackedPositionType(packedPos)
        val group = ExpandableListView.getPackedPositionGroup(packedPos)

        if (packedPosType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            onGroupLongClick(group)
            return true
        } else if (packedPosType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            val child = ExpandableListView.getPackedPositionChild(packedPos)
            onChildLongClick(group, child)

            return true
        }

        return false
    }

    private fun onGroupLongClick(groupPosition: Int) {
        val group = hamburgerAdapter.getGroup((groupPosition))
        LogHelper.debug("Menu Long Clicked: ${group.action}")

        // Only the group whose title equals this Version's display name opens
        // EpicEnvironmentActivity; other group long presses just log.
        if (Version("5.3.542").versionDisplayName == group.title) {
            LogHelper.event("menu.Version.clicked")
            mainActivity.startActivity(Intent(mainActivity, EpicEnvironmentActivity::class.java))
            mainActivity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.END)
        }

    }

    private fun onChildLongClick(groupPosition: Int, childPosition: Int) {
    }

    // endregion

    // region Quick Nav

    val quickNavItemClicked = View.OnClickListener {
        // The clicked view's tag must hold a QuickNavItem, or the cast throws ClassCastException.
        val quickNavItem = it.tag as QuickNavItem
        LogHelper.event("quickNav.${quickNavItem.action}.clicked")
        NavigationService.navigate(mainActivity, quickNavItem.action)
    }

    fun updateMenus() {
        hamburgerItems = HamburgerMenuItem.Factory.getFullMenu(mainActivity)
        updateHamburgerItems()
        // Quick-nav items are rebuilt with the login state at the moment of the call.
        quickNavItems = QuickNavItem.Factory.getFullMenu(mainActivity.userViewModel.isLoggedIn, mainActivity)
        updateQuickNavItems()
    }

    // endregion
}
