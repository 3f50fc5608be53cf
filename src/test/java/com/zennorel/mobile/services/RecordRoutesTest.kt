/*
 * Checks that an AfterVisitSummary action carrying a visit id opens the library's
 * AppointmentDetailActivity, and that the visit's details load from the portal. The action is
 * passed to NavigationService from a plain FragmentActivity. Setup points the app's environment at
 * the session portal's phonebook and signs in through DoorSession. Teardown clears the signed-in
 * state and stops the portal through DoorSession.stop, then stops the app server.
 */
package com.zennorel.mobile.services

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zennorel.mobile.AppSession
import com.zennorel.mobile.ZennoRelApplication
import com.zennorel.mobile.enums.EpicActions
import com.zennorel.mobile.models.ActionWithParams
import epic.mychart.android.library.DoorSession
import epic.mychart.android.library.R
import epic.mychart.android.library.appointments.AppointmentDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A record screen reached from the app's menu through NavigationService, after Jane Doe signed in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZennoRelApplication::class)
class RecordRoutesTest {
    private lateinit var session: AppSession

    @Before
    fun start() {
        session = AppSession()
        EpicService.setEpicEnvironment(session.portal.url() + "/phonebook")
        DoorSession.signIn("jdoe", "Sunny-Day-42")
    }

    @After
    fun stop() {
        DoorSession.stop(session.portal)
        // The portal was already stopped by DoorSession.stop, so only the app server is stopped
        // here.
        session.app.stop()
    }

    @Test
    fun aVisitSummaryActionOpensThePastVisitsDetails() {
        // A bare FragmentActivity is enough as the host that NavigationService starts from.
        val menu = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        NavigationService.navigate(menu, ActionWithParams(EpicActions.AfterVisitSummary, "C-290"))
        val details = AppSession.follow(AppointmentDetailActivity::class.java)
        // The detail container gets children only once the visit has loaded, so the title is read
        // after that.
        AppSession.idleUntil { details.findViewById<LinearLayout>(R.id.wp_apt_detail_container).childCount > 0 }
        assertEquals("Annual Physical", details.findViewById<TextView>(R.id.wp_visit_title_label).text.toString())
    }
}
