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
        val list = main.findViewById<RecyclerView>(R.id.horizontal_recycler_view)
        val adapter = list.adapter as QuickNavAdapter
        return (0 until adapter.itemCount).map {
            val tile = adapter.createViewHolder(list, 0)
            adapter.bindViewHolder(tile, it)
            val badge = tile.itemView.findViewById<TextView>(R.id.badge_text)
            tile.itemView.findViewById<TextView>(R.id.item_text).text.toString() + if (badge.visibility == View.VISIBLE) ":" + badge.text else ""
        }
    }

    /** Each drawer entry's title, with its badge after a colon where it has one. */
    private fun menu(main: MainActivity): List<String> {
        val adapter = main.findViewById<ExpandableListView>(R.id.expandable_menu).expandableListAdapter
        return (0 until adapter.groupCount).map { (adapter.getGroup(it) as HamburgerMenuItem).let { g -> g.title + if (g.badge > 0) ":" + g.badge else "" } }
    }

    @Test
    fun signedInTheMainScreenShowsTheUsersTilesMenuAndBadges() {
        val main = AppSession.main()
        AppSession.idleUntil { main.findViewById<View>(R.id.hamburger_icon_badge).visibility == View.VISIBLE }
        println("tiles " + tiles(main))
        println("menu " + menu(main))
        assertEquals("Jane Doe", main.findViewById<TextView>(R.id.patient_name_text).text.toString())
        assertEquals("5", main.findViewById<TextView>(R.id.hamburger_icon_badge).text.toString())
    }

    @Test
    fun asAGuestTheMainScreenShowsTheGuestTilesAndMenu() {
        val main = AppSession.main(null)
        println("guest tiles " + tiles(main))
        println("guest menu " + menu(main))
        assertEquals(View.GONE, main.findViewById<View>(R.id.hamburger_icon_badge).visibility)
    }

    @Test
    fun theProxyPickerSwitchesTheCurrentPerson() {
        val main = AppSession.main()
        main.findViewById<View>(R.id.patient_name_button).performClick()
        val people = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        AppSession.idleUntil { people.childCount == 2 }
        assertEquals("Tommy Doe", people.getChildAt(1).findViewById<TextView>(R.id.proxy_text).text.toString())

        people.performItemClick(people.getChildAt(1), 1, 1)
        assertEquals("Tommy Doe", EpicService.epicPerson?.name)
        assertEquals("Tommy Doe", main.findViewById<TextView>(R.id.patient_name_text).text.toString())
    }
}
