/*
 * Walks through find care's place lists. A button on FindCareActivity starts MapPinActivity for a
 * location type, which fills its list from the app server. Each place's buttons lead either to the
 * urgent-care reservation form or to making a pharmacy the patient's own. Results are checked both
 * on screen, through the dialog message, and in the server's stored data. stop signs out, which
 * matters only for the pharmacy test, the one test that signs in.
 */
package com.zennorel.mobile

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.zennorel.mobile.activities.FindCareActivity
import com.zennorel.mobile.activities.LocationScheduleActivity
import com.zennorel.mobile.activities.MapPinActivity
import com.zennorel.mobile.views.LocationDetailsView
import com.zennorel.mobile.views.UCHSelectDate
import com.zennorel.mobile.views.UCHSelectItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Date

/** Find care's places of a type on the map with their details, the urgent-care reservation and the preferred pharmacy. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZennoRelApplication::class)
class LocationsTest {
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

    /**
     * Clicks the button, optionally checks the type the started intent carries under
     * LOCATION_TYPE_KEY, then waits until the list has rows; peek leaves the intent in place for
     * follow.
     */
    private fun places(button: Int, type: String? = null): LinearLayout {
        Robolectric.buildActivity(FindCareActivity::class.java).setup().get().findViewById<Button>(button).performClick()
        type?.let { assertEquals(it, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("LOCATION_TYPE_KEY")) }
        val list = AppSession.follow(MapPinActivity::class.java).findViewById<LinearLayout>(R.id.location_list)
        AppSession.idleUntil { list.childCount > 0 }
        return list
    }

    @Test
    fun eachTypeShowsItsPlacesWithTheirDetails() {
        for ((button, type, name) in listOf(Triple(R.id.find_urgent_care_button, "uc", "Prospect Urgent Care"),
                Triple(R.id.find_er_button, "er", "Brightvale Emergency Room"), Triple(R.id.find_pharmacy_button, "pharmacy", "Brightvale Outpatient Pharmacy"))) {
            // The list's first child is the first place's details view.
            val details = places(button, type).getChildAt(0) as LocationDetailsView
            assertEquals(name, details.findViewById<TextView>(R.id.name).text.toString())
        }
    }

    /**
     * Opens the select's dialog, then taps an item by position as the user would.
     */
    private fun choose(select: UCHSelectItem, index: Int) {
        select.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, 0)
    }

    @Test
    fun aReservationIsPostedToTheQueueAndAnEmptyNameRefused() {
        (places(R.id.find_urgent_care_button).getChildAt(1) as Button).performClick()
        val form = AppSession.follow(LocationScheduleActivity::class.java)
        // Each input sits inside a TextInputLayout, and the EditText is read from it.
        fun field(id: Int): EditText = form.findViewById<TextInputLayout>(id).editText!!
        // Every required field except the first name is filled, so the error below comes from the
        // empty name.
        form.findViewById<CheckBox>(R.id.review911Checkbox).isChecked = true
        field(R.id.lastNameInput).setText("Lee")
        field(R.id.phoneNumberInput).setText("303-555-0100")
        (field(R.id.dobInput) as UCHSelectDate).selectedDate = Date(0)
        // Index 0 picks the first time slot; reason index 1 is Minor injury, as checked below.
        choose(field(R.id.timeInput) as UCHSelectItem, 0)
        choose(field(R.id.reasonForVisitInput) as UCHSelectItem, 1)
        field(R.id.textMessageInput).setText("30")
        form.findViewById<Button>(R.id.submitButton).performClick()
        // The form is refused before anything is posted, so the queue's only entry is the retry's.
        assertEquals(form.getString(R.string.general_form_error_message), dialogMessage())

        field(R.id.firstNameInput).setText("Ann")
        form.findViewById<Button>(R.id.submitButton).performClick()
        // The reply gives the place in line, and the server's queue then holds the posted fields.
        AppSession.idleUntil { dialogMessage()?.startsWith("You are number 1 in line at Prospect Urgent Care") == true }
        val reservation = session.app.data("queue").asJsonArray[0].asJsonObject
        assertEquals("Ann", reservation["first_name"].asString)
        assertEquals("Minor injury", reservation["reason_for_visit"].asString)
    }

    @Test
    fun aSignedInPatientMakesAPharmacyTheirs() {
        signIn("jdoe", "Sunny-Day-42")
        (places(R.id.find_pharmacy_button).getChildAt(1) as Button).performClick()
        // The list's second child is the button that makes the place the patient's pharmacy; the
        // server saves its id on the patient record.
        AppSession.idleUntil { dialogMessage() == "Brightvale Outpatient Pharmacy is now your pharmacy." }
        assertEquals("PH-31", session.app.data("patients").asJsonObject["WPR-100"].asJsonObject["preferredPharmacy"].asString)
    }
}
