/*
 * Checks what MainActivity shows once it is up, both signed in and as a guest. Tiles are read by
 * binding each QuickNavAdapter position into a fresh view holder. Drawer entries are read straight
 * from the expandable list's HamburgerMenuItem groups, and the drawer icon's total badge is read
 * from its own view. Each test gets a new AppSession in start and stops it in stop. The signed-in
 * and guest cases differ only in the argument passed to AppSession.main. The proxy test drives the
 * popup that the name button opens.
 */
package com.zennorel.mobile

import android.view.View
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennorel.mobile.activities.MainActivity
import com.zennorel.mobile.adapters.QuickNavAdapter
import com.zennorel.mobile.models.HamburgerMenuItem
import com.zennorel.mobile.services.EpicService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The main screen: its tiles, drawer menu and badges, signed in and as a guest, and the proxy picker. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZennoRelApplication::class)
class MainTest {
    private lateinit var session: AppSession

    @Before
    fun start() {
        session = AppSession()
    }

    @After
    fun stop() {
        session.stop()
    }

    /** Each tile's title, with its badge after a colon where it shows one. */
    private fun tiles(main: MainActivity): List<String> {
        // Binding each position into its own holder reads every tile, whether or not the list has
        // laid it out; view type 0 is used for all positions.
        val list = main.findViewById<RecyclerView>(R.id.horizontal_recycler_view)
        val adapter = list.adapter as QuickNavAdapter
        return (0 until adapter.itemCount).map {
            val tile = adapter.createViewHolder(list, 0)
            adapter.bindViewHolder(tile, it)
            val badge = tile.itemView.findViewById<TextView>(R.id.badge_text)
            // A tile titled Hospital Visit with a visible badge of 2 gives "Hospital Visit:2"; an
            // invisible or gone badge gives just the title.
            tile.itemView.findViewById<TextView>(R.id.item_text).text.toString() + if (badge.visibility == View.VISIBLE) ":" + badge.text else ""
        }
    }

    /** Each drawer entry's title, with its badge after a colon where it has one. */
    private fun menu(main: MainActivity): List<String> {
        val adapter = main.findViewById<ExpandableListView>(R.id.expandable_menu).expandableListAdapter
        // Reads the model objects rather than views, so a badge of 0 or less leaves the title
        // bare: Health Record with badge 1 becomes "Health Record:1", and Sign Out stays "Sign
        // Out".
        return (0 until adapter.groupCount).map { (adapter.getGroup(it) as HamburgerMenuItem).let { g -> g.title + if (g.badge > 0) ":" + g.badge else "" } }
    }

    @Test
    fun signedInTheMainScreenShowsTheUsersTilesMenuAndBadges() {
        // Called without an argument, unlike the guest test's main(null); the menu checked below
        // holds Sign Out rather than Sign In.
        val main = AppSession.main()
        // the drawer's icon shows the badges of her record, questionnaires, appointments and messages and of Tommy Doe's, whom she is proxy for, once all are in
        AppSession.idleUntil { main.findViewById<TextView>(R.id.hamburger_icon_badge).let { it.visibility == View.VISIBLE && it.text.toString() == "6" } }
        assertEquals("Jane", main.findViewById<TextView>(R.id.patient_name_text).text.toString())
        // containsAll pins only a few tiles, and the next line checks that a tile from the guest
        // list is absent.
        assertTrue(tiles(main).containsAll(listOf("Employee Health", "Find Your Way", "Hospital Visit")))
        assertFalse(tiles(main).contains("Find Care"))
        // These per-entry badges, 1 + 1 + 1 + 2 + 1, add up to the 6 the icon was awaited for, so
        // they are read only after all have loaded.
        assertTrue(menu(main).containsAll(listOf("Health Record:1", "Tools:1", "Appointments:1", "Messages:2", "Family Information:1", "Sign Out")))
        assertFalse(menu(main).contains("Sign In"))
    }

    @Test
    fun asAGuestTheMainScreenShowsTheGuestTilesAndMenu() {
        val main = AppSession.main(null)
        // Exact lists, so their order matters: reordering the guest tiles or menu entries breaks
        // this test.
        assertEquals(listOf("Find Care", "COVID-19 Scheduling", "Bill Pay", "Virtual Visit", "Estimates", "Find Your Way", "Test Results", "Medications", "Messages", "Questionnaires"), tiles(main))
        assertEquals(listOf("Appointments", "Find Care", "Billing", "Support", "Sign In", "Version 5.3.542", "ZennoRel Local"), menu(main))
        // With no one signed in, the icon's badge is GONE, not just empty.
        assertEquals(View.GONE, main.findViewById<View>(R.id.hamburger_icon_badge).visibility)
    }

    @Test
    fun theProxyPickerSwitchesTheCurrentPerson() {
        val main = AppSession.main()
        main.findViewById<View>(R.id.patient_name_button).performClick()
        // The picker is a PopupWindow, found through the application shadow's latestPopupWindow;
        // its content is a ListView of people.
        val people = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        // Waits for two rows, the signed-in patient at position 0 and the person she is proxy for
        // at 1, because the rows arrive after the click.
        AppSession.idleUntil { people.childCount == 2 }
        assertEquals("Tommy Doe", people.getChildAt(1).findViewById<TextView>(R.id.proxy_text).text.toString())

        // Position 1 and id 1 run the list's item click listener, which must update both
        // EpicService.epicPerson and the header's first-name text.
        people.performItemClick(people.getChildAt(1), 1, 1)
        assertEquals("Tommy Doe", EpicService.epicPerson?.name)
        assertEquals("Tommy", main.findViewById<TextView>(R.id.patient_name_text).text.toString())
    }
}
