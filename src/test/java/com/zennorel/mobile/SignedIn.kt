/*
 * Shared helpers for the test classes: reloading config, signing in and out without the login
 * screen, and reading what the app shows or starts. signIn follows the login path without its UI
 * and then checks the result. signOut clears the SDK's stored session and the current
 * organization. dialogMessage and awaitStart read Robolectric's shadows.
 */
package com.zennorel.mobile

import com.brivitra.patientengagement.core.session.ContextProvider
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.services.ConfigService
import com.zennorel.mobile.services.EpicEnvironmentOverrideService
import com.zennorel.mobile.services.EpicService
import epic.mychart.android.library.DoorSession
import epic.mychart.android.library.utilities.SessionStore

/** The app's config read again from this test's stand-in (the cache outlives a test's servers). */
fun loadConfig(session: AppSession) {
    // true forces a fetch; the wait ends only when the tech-support address starts with this
    // session's server address.
    ConfigService.fetchConfigEntries(true)
    AppSession.idleUntil { ConfigurationInfo.techSupportApiUrl().startsWith(session.app.url()) }
}

/** Signs in as LoginActivity does: the saved environment, then EpicService's login through the SDK's door. */
fun signIn(username: String, password: String) {
    EpicService.setEpicEnvironment(EpicEnvironmentOverrideService().getSavedWebServer().url)
    val listener = DoorSession.LoginListener()
    EpicService.doLogin(username, password, listener)
    // The listener's resultCode stays null until the login answers.
    AppSession.idleUntil { listener.resultCode != null }
    EpicService.loginTask = null
    // check throws IllegalStateException with the result code and the login result when the login
    // did not take.
    check(EpicService.isLoggedIn()) { "not signed in: " + listener.resultCode + " " + epic.mychart.android.library.api.authentication.WPAPIAuthentication.getLoginResult(listener.data) }
}

/** Forgets the signed-in session, as the next test expects none. */
fun signOut() {
    SessionStore.clear()
    // Also clears the current organization, so neither the stored session nor the organization is
    // left.
    ContextProvider.get().updateOrganization(null)
}

/** The message of the dialog shown last (the app's dialogs are AppCompat's). */
fun dialogMessage(): CharSequence? =
    org.robolectric.shadows.ShadowDialog.getLatestDialog()?.findViewById<android.widget.TextView>(android.R.id.message)?.text

/** Waits until the app starts an activity of the type (without creating it). */
fun awaitStart(type: Class<*>) = AppSession.idleUntil {
    // nextStartedActivity removes the intent it returns from the queue, so each poll consumes one
    // start and an earlier start of another type is dropped.
    org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className == type.name
}
