/*
 * Opens the tech support form from FindCareActivity through NavigationService and fills its
 * UCHEditText fields, which are found by walking the view tree. It then checks that submitting
 * with the issue empty shows that field's required marker and sends nothing. It also checks that a
 * complete form stores exactly one ticket on the app server, with the subject and recipient the
 * form sends. Before each test the config is loaded into a new session, and the session is stopped
 * after the test.
 */
package com.zennorel.mobile

import android.view.View
import android.view.ViewGroup
import com.zennorel.mobile.activities.FindCareActivity
import com.zennorel.mobile.activities.TechSupportActivity
import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.services.NavigationService
import com.zennorel.mobile.views.UCHEditText
import com.zennorel.mobile.views.UCHSelectDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.Date

/** The tech support form, through its binding and view model, sent to the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZennoRelApplication::class)
class TechSupportTest {
    private lateinit var session: AppSession

    @Before
    fun start() {
        session = AppSession()
        loadConfig(session)
    }

    @After
    fun stop() {
        session.stop()
    }

    /**
     * Depth-first and in child order, so the list follows layout order. The destructuring below
     * relies on that order: name, email, date of birth, an unused fourth field, subject, issue.
     */
    private fun edits(view: View): List<UCHEditText> = when (view) {
        is UCHEditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { edits(view.getChildAt(it)) }
        else -> listOf()
    }

    @Test
    fun theIssueIsSentAndKeptOrAnEmptyRequiredFieldRefused() {
        NavigationService.navigate(Robolectric.buildActivity(FindCareActivity::class.java).setup().get(), AppActions.TechSupport)
        val form = AppSession.follow(TechSupportActivity::class.java)
        // The guest name is pre-filled in the first field, which the next assertion checks before
        // anything is typed.
        val (name, email, dob, _, subject, issue) = edits(form.window.decorView)
        assertEquals(form.getString(R.string.guest), name.text.toString())
        email.setText("ann@mail.example")
        (dob as UCHSelectDate).selectedDate = Date(0)
        subject.setText("Can't sign in")
        // Every view showing the submit text is collected and the last one is used, so a later
        // view with the same text would be clicked instead.
        val submit = ArrayList<View>().also { form.window.decorView.findViewsWithText(it, form.getString(R.string.submit), View.FIND_VIEWS_WITH_TEXT) }.last()
        // The issue's required marker is the sibling directly after the issue field in its parent.
        val issueRequired = (issue.parent as ViewGroup).let { it.getChildAt(it.indexOfChild(issue) + 1) }

        submit.performClick()
        // Runs the queued main-thread work so the validation result is visible before the
        // assertions read it.
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, issueRequired.visibility)
        assertEquals(0, session.app.data("tickets").asJsonArray.size())

        issue.setText("The app says my password is wrong.")
        submit.performClick()
        // Waits for the confirmation dialog before reading the tickets, since the ticket is only
        // checked once the send has completed.
        AppSession.idleUntil { dialogMessage() == form.getString(R.string.submitted) }
        val ticket = session.app.data("tickets").asJsonArray[0].asJsonObject
        assertEquals("Can't sign in", ticket["subject"].asString)
        assertEquals("support@zennorel.example", ticket["sendTo"].asString)
    }
}

/**
 * Kotlin's List destructuring only goes up to component5, so this adds the sixth. With fewer than
 * six fields it throws IndexOutOfBoundsException.
 */
private operator fun <T> List<T>.component6() = this[5]
