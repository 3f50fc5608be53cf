/*
 * Walks through the hospital-stay screen for two people under one sign-in. For the signed-in
 * patient, it checks that loading is hidden and a banner fragment is present. It also checks the
 * features and their order, that the last feature opens a web page, and that the first replaces
 * the banner fragment. It then switches the current person with EpicService.setCurrentPerson and
 * expects the not-enabled message instead. start reloads the config for this test's servers, and
 * stop signs out.
 */
package com.zennorel.mobile

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.zennorel.mobile.activities.FindCareActivity
import com.zennorel.mobile.activities.MyChartNowActivity
import com.zennorel.mobile.enums.EpicActions
import com.zennorel.mobile.services.EpicService
import com.zennorel.mobile.services.NavigationService
import epic.mychart.android.library.components.ComponentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

/** The "now" screen of a hospital stay. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZennoRelApplication::class)
class MyChartNowTest {
    private lateinit var session: AppSession

    @Before
    fun start() {
        session = AppSession()
        loadConfig(session)
    }

    @After
    fun stop() {
        signOut()
        session.stop()
    }

    @Test
    fun aPatientInHospitalSeesItAndOneWhoIsNotIsRefused() {
        signIn("jdoe", "Sunny-Day-42")
        // FindCareActivity is only the context navigation starts from, and it is reused for the
        // second visit.
        val from = Robolectric.buildActivity(FindCareActivity::class.java).setup().get()
        NavigationService.navigate(from, EpicActions.MyChartNow)
        val now = AppSession.follow(MyChartNowActivity::class.java)
        // For an eligible patient the loading view is already GONE when follow returns the screen;
        // for the other person the same view carries the refusal text.
        assertEquals(View.GONE, now.findViewById<View>(R.id.mychart_now_loading).visibility)
        val banner = now.supportFragmentManager.findFragmentById(R.id.mychart_now)
        assertNotNull(banner)
        // the features of her stay that the organization offers her; one opens its component's screen in the banner's place
        AppSession.idleUntil { now.findViewById<ViewGroup>(R.id.wp_mychart_now_features)?.childCount ?: 0 > 0 }
        val features = now.findViewById<ViewGroup>(R.id.wp_mychart_now_features)
        // Exact names in exact order; the last entry is the one clicked next.
        assertEquals(listOf("Problems", "Requests", "Questionnaires", "Medications", "Care Team", "Test Results", "Education", "Schedule", "Order a meal"),
            (0 until features.childCount).map { features.getChildAt(it).findViewById<TextView>(R.id.wp_now_feature_name).text.toString() })
        // her hospital's own tile opens the page the link service returns for her
        features.getChildAt(features.childCount - 1).performClick()
        // Clicking that feature starts a new ComponentActivity, which is followed here.
        val meals = AppSession.follow(ComponentActivity::class.java)
        val page = { meals.findViewById<WebView>(com.brivitra.patientengagement.core.R.id.wp_mychart_webview)?.let { shadowOf(it).lastLoadedUrl } }
        AppSession.idleUntil { page() != null }
        // The page body is fetched from the loaded address and must name the patient.
        assertTrue(URL(page()).readText().contains("<h1>Order a meal</h1><p>For Jane Doe.</p>"))
        // Then the first feature, Problems, is clicked on the now screen itself.
        features.getChildAt(0).performClick()
        // Passes only when the container holds a non-null fragment that differs from the banner by
        // identity (!==), not merely by equality.
        AppSession.idleUntil { now.supportFragmentManager.findFragmentById(R.id.mychart_now).let { it != null && it !== banner } }

        // first throws if no person in epicPersonList has that accountId.
        EpicService.setCurrentPerson(EpicService.epicPersonList.first { it.accountId == "WPR-200" })
        NavigationService.navigate(from, EpicActions.MyChartNow)
        val refused = AppSession.follow(MyChartNowActivity::class.java)
        // The refusal is shown in the loading TextView, compared against the string resource.
        assertEquals(refused.getString(R.string.mychart_now_not_enabled), refused.findViewById<TextView>(R.id.mychart_now_loading).text.toString())
    }
}
