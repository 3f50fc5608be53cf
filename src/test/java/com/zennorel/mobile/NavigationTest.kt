/*
 * Checks where the main screen's tiles and menu lead and how a session ends. Tiles are found by
 * binding each QuickNavAdapter position to a fresh holder and clicking the matching
 * quickNavButton. The menu is driven through ExpandableListView.performItemClick with a group view
 * taken from the adapter. Sign-out is checked both by the start of LoginActivity and by
 * WPAPIUserManager's status, after the menu's logout and after an hour of idle main-looper time.
 * Each test uses its own AppSession, created in start and stopped in stop.
 */
package com.zennorel.mobile

import android.os.Looper
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zennorel.mobile.activities.GenericWebViewActivity
import com.zennorel.mobile.activities.LoginActivity
import com.zennorel.mobile.activities.MainActivity
import com.zennorel.mobile.activities.MyChartNowActivity
import com.zennorel.mobile.adapters.QuickNavAdapter
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.models.HamburgerMenuItem
import com.zennorel.mobile.models.WebActionProperties
import epic.mychart.android.library.api.user.WPAPIUserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Where the main screen's tiles and menu lead (NavigationService), logout and the idle timeout. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZennoRelApplication::class)
class NavigationTest {
    private lateinit var session: AppSession

    @Before
    fun start() {
        session = AppSession()
    }

    @After
    fun stop() {
        session.stop()
    }

    /** Taps the tile with the title. */
    private fun tapTile(main: MainActivity, title: String) {
        val list = main.findViewById<RecyclerView>(R.id.horizontal_recycler_view)
        val adapter = list.adapter as QuickNavAdapter
        val tiles = (0 until adapter.itemCount).map { adapter.createViewHolder(list, 0).also { tile -> adapter.bindViewHolder(tile, it) } }
        // first takes the earliest match and throws when no tile has the title; the click goes to
        // the inner quickNavButton.
        tiles.first { it.itemView.findViewById<TextView>(R.id.item_text).text == title }.itemView.findViewById<View>(R.id.quickNavButton).performClick()
    }

    @Test
    fun aGuestsBillPayTileOpensItsWebPage() {
        tapTile(AppSession.main(null), "Bill Pay")
        val page = AppSession.follow(GenericWebViewActivity::class.java)
        // The target travels as a Serializable extra under Constants.extras.webActionProperties.
        val properties = page.intent.getSerializableExtra(Constants.extras.webActionProperties) as WebActionProperties
        // session.app.url() plus the fixed path, so the page must come from this test's server.
        assertEquals(session.app.url() + "/pages/bill-pay", properties.startUrl)
    }

    @Test
    fun theHospitalVisitTileOpensTheSdksScreenThroughTheDoor() {
        tapTile(AppSession.main(), "Hospital Visit")
        val visit = AppSession.follow(MyChartNowActivity::class.java)
        // Succeeds once the SDK fragment sits in the mychart_now container; follow alone shows
        // only that the activity started.
        AppSession.idleUntil { visit.supportFragmentManager.findFragmentById(R.id.mychart_now) != null }
    }

    @Test
    fun aGuestIsAskedToSignInForTheirTestResults() {
        tapTile(AppSession.main(null), "Test Results")
        // A guest's tap shows a dialog instead of opening results; the latest dialog is cast to
        // the AppCompat AlertDialog type.
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.verify_login_prompt), ask.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // The positive button must start LoginActivity, otherwise follow fails.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppSession.follow(LoginActivity::class.java)
    }

    @Test
    fun logoutFromTheMenuGoesBackToTheLogin() {
        val main = AppSession.main()
        val menu = main.findViewById<ExpandableListView>(R.id.expandable_menu)
        val adapter = menu.expandableListAdapter
        // Matched by the logout string resource, so the entry is found whatever its wording.
        val logout = (0 until adapter.groupCount).first { (adapter.getGroup(it) as HamburgerMenuItem).title == main.getString(R.string.logout) }
        // The flat position passed equals the group position only while no group above it is
        // expanded; the view comes from getGroupView with no convertView.
        menu.performItemClick(adapter.getGroupView(logout, false, null, menu), logout, adapter.getGroupId(logout))

        AppSession.follow(LoginActivity::class.java)
        assertEquals(WPAPIUserManager.AuthenticationStatus.NOT_AUTHENTICATED, WPAPIUserManager.getAuthenticationStatus())
    }

    @Test
    fun theIdleTimeoutGoesBackToTheLogin() {
        AppSession.main()
        // Advances the main looper by an hour, running every task due by then, which must include
        // the idle timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        assertNotNull(AppSession.follow(LoginActivity::class.java))
        assertEquals(WPAPIUserManager.AuthenticationStatus.NOT_AUTHENTICATED, WPAPIUserManager.getAuthenticationStatus())
    }
}
