/*
 * Turns navigation requests (enum actions, optionally with an id, account id, badge flag or deep
 * link) into screen changes, web views, dialogs or service calls. The public navigate entry points
 * first switch the current person if the request targets another account and flag badge and
 * chatbot refreshes. They then dispatch on the action's enum family to one of four private
 * processors. Epic actions and Epic web actions first pass checkEpicAuthentication, which shows a
 * guest login prompt when Epic is not logged in. Requests no processor handles fall back to the
 * Epic deep link, and are logged as errors otherwise.
 */
package com.zennorel.mobile.services

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.zennorel.mobile.R
import com.zennorel.mobile.ZennoRelApplication
import com.zennorel.mobile.activities.FindCareActivity
import com.zennorel.mobile.activities.GenericWebViewActivity
import com.zennorel.mobile.activities.LegalNoticesActivity
import com.zennorel.mobile.activities.LoginActivity
import com.zennorel.mobile.activities.MainActivity
import com.zennorel.mobile.activities.MapPinActivity
import com.zennorel.mobile.activities.TechSupportActivity
import com.zennorel.mobile.activities.UCHActivity
import com.zennorel.mobile.enums.AllowPopups
import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.enums.BaseActionEnum
import com.zennorel.mobile.enums.EpicActions
import com.zennorel.mobile.enums.EpicWebActions
import com.zennorel.mobile.enums.LocationTypes
import com.zennorel.mobile.enums.UrlFilterType
import com.zennorel.mobile.enums.WebActions
import com.zennorel.mobile.extensions.ignoreEmpty
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.helpers.SingleRun
import com.zennorel.mobile.models.ActionWithParams
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.models.WebActionProperties
import com.zennorel.mobile.viewModels.UserViewModel
import java.io.Serializable

// maps d link types to logic
object NavigationService {

    /**
     * One instance shared by every Wayfinding request because this is an object, so all wayfinding
     * starts go through the same startAsync call.
     */
    private val wayfindingLock = SingleRun()

    /**
     * A null action does nothing; otherwise it is wrapped in an ActionWithParams carrying only the
     * action and sent through the full dispatcher.
     */
    fun navigate(activity: FragmentActivity, action: BaseActionEnum?) {
        action?.let {
            navigate(activity, ActionWithParams(it))
        }
    }

    /**
     * Order matters here: the account switch and refresh flags are applied before the handler
     * runs, so the destination sees the right person and counts. The deep-link fallback and error
     * logging run after it, depending on whether a handler claimed the request.
     */
    fun navigate(activity: FragmentActivity, actionWithParams: ActionWithParams) {
        // The block runs only when ignoreEmpty yields a non-null account id and the application
        // currently holds a main activity; without a main activity the switch is skipped silently.
        actionWithParams.accountId?.ignoreEmpty()?.let { accountId ->
            (ZennoRelApplication.instance.mainActivity)?.let { anyActivity ->
                val activeAccountId = UserViewModel().currentEpicPatient?.accountId
                // If no Epic patient is active, activeAccountId is null, so any supplied account
                // id differs and triggers a switch.
                if(accountId != activeAccountId) {
                    UserViewModel.setCurrentPerson(accountId, anyActivity)
                }
            }
        }

        // Only sets flags; the badge and chatbot services are left to act on them later.
        if(actionWithParams.hasBadge()) {
            BadgeService.updateRequired = true
            ChatbotService.updateRequired = true
        }

        // Starts as handled. Web, app and Epic web branches always leave it true, whatever they
        // actually did. The Epic branch takes processEpicAction's result, and any other action
        // family sets it to false.
        var returned = true
        when (val action = actionWithParams.action) {
            is WebActions -> processWebAction(activity, action, actionWithParams.id)
            is AppActions -> processAppAction(activity, action, actionWithParams.id)
            is EpicActions -> returned = processEpicAction(activity, action, actionWithParams.id)
            is EpicWebActions -> processEpicWebAction(activity, action, actionWithParams.id)
            else -> returned = false
        }

        // Only unhandled requests reach the deep link. When Epic is not logged in, the guest
        // prompt has already been shown, so the result is forced to true to skip the error log.
        if (!returned) {
            actionWithParams.epicDeepLink?.let { deepLink ->
                returned = if (checkEpicAuthentication(actionWithParams, activity)) {
                    // Try to deep link
                    EpicService.launchEpicDeepLink(deepLink, activity)
                } else {
                    true
                }
            }
        }

        // Only logs; the caller gets no failure signal, and nothing is shown to the user.
        if (!returned) {
            LogHelper.error(Exception("Missing navigation handler $actionWithParams"))
        }

    }

    /**
     * Handles app-level actions by starting activities or calling services directly; actions not
     * listed fall into the empty else and do nothing.
     */
    private fun processAppAction(activity: FragmentActivity, action: AppActions, detailId: String? = null) {
        when (action) {
            AppActions.ChatbotLaunch -> ChatbotService.launchFullScreenChatbot(activity, detailId)
            // Reuses the full-screen chatbot launch with a fixed detail value, ignoring detailId.
            AppActions.AdvanceCare -> ChatbotService.launchFullScreenChatbot(activity, "acp_open")
            AppActions.ClosePage -> activity.finish()
            AppActions.FindCare -> activity.startActivity(Intent(activity, FindCareActivity::class.java))
            // The three location branches differ only in location type. Fetching is started before
            // the map opens, and detailId becomes the locId extra as a Double, so "12" gives 12.0
            // while null or "abc" gives -1.0.
            AppActions.FindEmergencyRoom -> {
                LocationService.fetchLocations(LocationTypes.EmergencyRoomType.value)
                val intent = Intent(activity, MapPinActivity::class.java)
                intent.putExtra("LOCATION_TYPE_KEY", LocationTypes.EmergencyRoomType.value)
                intent.putExtra("locId", detailId?.toDoubleOrNull() ?: -1.0)
                activity.startActivity(intent)
            }
            AppActions.FindUrgentCare -> {
                LocationService.fetchLocations(LocationTypes.UrgentCareType.value)
                val intent = Intent(activity, MapPinActivity::class.java)
                intent.putExtra("LOCATION_TYPE_KEY", LocationTypes.UrgentCareType.value)
                intent.putExtra("locId", detailId?.toDoubleOrNull() ?: -1.0)
                activity.startActivity(intent)
            }
            AppActions.FindPharmacy -> {
                LocationService.fetchLocations(LocationTypes.PharmacyType.value)
                val intent = Intent(activity, MapPinActivity::class.java)
                intent.putExtra("LOCATION_TYPE_KEY", LocationTypes.PharmacyType.value)
                intent.putExtra("locId", detailId?.toDoubleOrNull() ?: -1.0)
                activity.startActivity(intent)
            }
            // Runs after a 500 ms delay on the main looper. It clears the current patient, then
            // starts login with NEW_TASK and CLEAR_TASK so the existing back stack is discarded,
            // and finishes this activity.
            AppActions.Login -> {
                Handler(activity.mainLooper).postDelayed(
                    {
                        UserViewModel.clearCurrentPatient(activity)
                        val loginIntent = Intent(activity, LoginActivity::class.java)
                        loginIntent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        activity.startActivity(loginIntent)
                        activity.finish()
                    }, 500)
            }
            // Also delayed 500 ms on the main looper; an IndexOutOfBoundsException from doLogout
            // is logged instead of crashing, and other exceptions still propagate.
            AppActions.Logout -> {
                Handler(activity.mainLooper).postDelayed(
                    {
                        try {
                            EpicService.doLogout(activity)
                        } catch (e: IndexOutOfBoundsException) {
                            LogHelper.error(e)
                        }
                    }, 500)
            }
            AppActions.TechSupport -> activity.startActivity(Intent(activity, TechSupportActivity::class.java))
            // Only notifies the chatbot service; no screen is opened.
            AppActions.ReAuthenticate -> ChatbotService.authChange()
            // Compares exact classes, so a subclass of MainActivity would still be restarted. When
            // it does restart, the task is cleared and the current activity finished, as in Login,
            // but without a delay.
            AppActions.MainActivity -> {
                if (activity::class.java != MainActivity::class.java) {
                    val loginIntent = Intent(activity, MainActivity::class.java)
                    loginIntent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    activity.startActivity(loginIntent)
                    activity.finish()
                }
            }
            // Opens the generic web view on a fixed URL with a fixed title, passing true as the
            // third option.
            AppActions.BadSSL -> {
                launchGenericWebView(WebActionProperties("https://badssl.com/", "Bad SSL Test", true), activity)
            }
            AppActions.LegalNotices -> activity.startActivity(Intent(activity, LegalNoticesActivity::class.java))
            // The progress dialog is shown only when the host is a UCHActivity, and it is shown
            // before the async start. startAsync hands startWayfinding its own callback argument
            // together with detailId.
            AppActions.Wayfinding -> {
                if (activity is UCHActivity) {
                    activity.uchDialog?.show(activity.getString(R.string.starting_wayfinding), 0L)
                }
                wayfindingLock.startAsync {
                    WayfindingService.startWayfinding(activity, detailId, it)
                }
            }
            // Two guards end processAppAction early: the geofence display setting must be on and
            // the user must be logged in.
            AppActions.GeofenceTesting -> {
                if(!ConfigurationInfo.displayGeofences()) {
                    return
                }

                if(!UserViewModel().isLoggedIn()) {
                    return
                }

                // Registration happens only when the list loader reports true in its callback; a
                // false result leaves geofences untouched.
                GeofenceService.loadGeofenceList {
                    if(it) {
                        GeofenceService.registerGeofences(activity)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Every branch builds a WebActionProperties from a configured URL and a title and passes it to
     * launchGenericWebView; unlisted actions do nothing.
     */
    private fun processWebAction(activity: FragmentActivity, action: WebActions, detailId: String? = null) {
        when (action) {
            // The AES token flag is set after construction, unlike OpenAesUrl, which passes it as
            // a named argument.
            WebActions.CovidHistory -> {
                val url = UserViewModel().getCovidHistoryUrl()
                val webActionProperties = WebActionProperties(url, null)
                webActionProperties.aesTokenEnabled = true
                launchGenericWebView(webActionProperties, activity)
            }
            // The title switches between the search wording and the find wording by login state,
            // while the URL stays the same.
            WebActions.FindADoctor -> {
                val findDoctorUrl = ConfigurationInfo.findDoctorUrl()
                val title = if (UserViewModel().isLoggedIn())
                    activity.getString(R.string.search_doctors)
                else
                    activity.getString(R.string.find_a_doctor)
                val webActionProperties = WebActionProperties(findDoctorUrl, title, true)
                launchGenericWebView(webActionProperties, activity)
            }
            WebActions.FindALocation -> {
                val findLocationsUrl = ConfigurationInfo.findLocationsUrl()
                val title = if (UserViewModel().isLoggedIn())
                    activity.getString(R.string.search_locations)
                else
                    activity.getString(R.string.find_a_location)
                val webActionProperties = WebActionProperties(findLocationsUrl, title, true)
                launchGenericWebView(webActionProperties, activity)
            }
            WebActions.FrequentlyAskedQuestions -> {
                val faqUrl = ConfigurationInfo.frequentlyAskedQuestionsUrl()
                val webActionProperties = WebActionProperties(faqUrl, activity.getString(R.string.faq_full))
                launchGenericWebView(webActionProperties, activity)
            }
            WebActions.PrivacyPolicy -> {
                val privacyPolicyUrl = ConfigurationInfo.privacyPolicyUrl()
                val webActionProperties = WebActionProperties(privacyPolicyUrl, activity.getString(R.string.privacy_policy))
                launchGenericWebView(webActionProperties, activity)
            }
            WebActions.TermsAndConditions -> {
                val termsAndConditionsUrl = ConfigurationInfo.termsAndConditionsUrl()
                val webActionProperties = WebActionProperties(termsAndConditionsUrl, activity.getString(R.string.terms_and_conditions))
                launchGenericWebView(webActionProperties, activity)
            }
            // The account-recovery and signup pages use a blacklist URL filter from configuration
            // and pass AppActions.Login as the following argument. Signup also adds a trailing
            // true.
            WebActions.ForgotUsername -> {
                val forgotUsernameUrl = ConfigurationInfo.forgotUsernameUrl()
                val webActionProperties = WebActionProperties(forgotUsernameUrl, activity.getString(R.string.forgot_username), UrlFilterType.BlackList, ConfigurationInfo.blacklistForForgotUsername(), AppActions.Login)
                launchGenericWebView(webActionProperties, activity)
            }
            WebActions.ForgotPassword -> {
                val forgotPasswordUrl = ConfigurationInfo.forgotPasswordUrl()
                val webActionProperties = WebActionProperties(forgotPasswordUrl, activity.getString(R.string.forgot_password), UrlFilterType.BlackList, ConfigurationInfo.blacklistForForgotPassword(), AppActions.Login)
                launchGenericWebView(webActionProperties, activity)
            }
            WebActions.Signup -> {
                val signupUrl = ConfigurationInfo.signupUrl()
                val webActionProperties = WebActionProperties(signupUrl,  activity.getString(R.string.sign_up), UrlFilterType.BlackList, ConfigurationInfo.blacklistForSignup(), AppActions.Login, true)
                launchGenericWebView(webActionProperties, activity)
            }
            WebActions.GuestBillPay -> {
                val guestBillPayUrl = ConfigurationInfo.guestBillPayUrl()
                val webActionProperties = WebActionProperties(guestBillPayUrl, activity.getString(R.string.pay_my_bill))
                launchGenericWebView(webActionProperties, activity)
            }
            WebActions.GuestEstimates -> {
                val guestEstimatesUrl = ConfigurationInfo.guestEstimatesUrl()
                val webActionProperties = WebActionProperties(guestEstimatesUrl, activity.getString(R.string.estimates))
                launchGenericWebView(webActionProperties, activity)
            }
            // The URL comes straight from detailId and is empty when none was given. The AES token
            // is requested only for a logged-in user.
            WebActions.OpenAesUrl -> {
                val url = detailId ?: ""
                val webActionProperties = WebActionProperties(url, null, aesTokenEnabled = UserViewModel().isLoggedIn())
                launchGenericWebView(webActionProperties, activity)
            }
            else -> {}
        }
    }

    /**
     * Nothing is built unless Epic is logged in; otherwise checkEpicAuthentication has already
     * shown the prompt. Each branch starts with an empty URL and lets createUrlForMode build it
     * from a mode name and optional parameters, together with the properties and activity.
     */
    private fun processEpicWebAction(activity: FragmentActivity, action: EpicWebActions, detailId: String? = null) {
        if (checkEpicAuthentication(action, activity)) {
            when (action) {
                EpicWebActions.CovidTesting -> {
                    // After the questionnaire, the exit action is set to return to appointments.
                    val params = mutableMapOf("from" to "list", "src" to "sys", "srcid" to "1", "quesid" to "2105811111")
                    val webActionProperties = WebActionProperties("", activity.getString(R.string.covid_testing))

                    webActionProperties.exitAction = EpicActions.Appointments
                    EpicService.createUrlForMode("questionnaire", params, webActionProperties, activity)
                }
                // The employer pin is URL-decoded from detailId before use, so "a%2Bb" becomes
                // "a+b" and a null id becomes an empty pin.
                EpicWebActions.DTESignup -> {
                    val params = mutableMapOf("from" to "list", "src" to "sys", "srcid" to "1",
                        "quesid" to Constants.ids.questionnaireEmployerVerificationId)
                    val webActionProperties = WebActionProperties("", activity.getString(R.string.dte_signup))
                    val pin = Uri.decode(detailId ?: "")

                    // The questionnaire URL is built only if storing the pin reports success; on
                    // failure nothing is opened and no message is shown.
                    PatientDTEService.putEmployerPin(pin) { success ->
                        if (success) {
                            EpicService.createUrlForMode("questionnaire", params, webActionProperties, activity)
                        }
                    }
                }
                // Uses the showform mode with a fixed form name, and exits to appointments like
                // CovidTesting.
                EpicWebActions.EmployeeHealth -> {
                    val params = mutableMapOf("formname" to "zuchEmployeeHealth")
                    val webActionProperties = WebActionProperties("", activity.getString(R.string.employee_health), true)

                    webActionProperties.exitAction = EpicActions.Appointments
                    EpicService.createUrlForMode("showform", params, webActionProperties, activity)
                }
                // The mode alone selects the page, so no parameters are passed.
                EpicWebActions.HealthTrends -> {
                    val webActionProperties = WebActionProperties("", activity.getString(R.string.health_trends), true)


                    EpicService.createUrlForMode("fshreportlist", null, webActionProperties, activity)
                }
                EpicWebActions.MedicalHistory -> {
                    val webActionProperties = WebActionProperties("", activity.getString(R.string.medical_history))
                    EpicService.createUrlForMode("histories", null, webActionProperties, activity)
                }
                // detailId supplies the questionnaire id and becomes empty when absent; the other
                // parameters match the fixed questionnaire branches.
                EpicWebActions.QuestionnaireDetail -> {
                    val questionId = detailId ?: ""
                    val params = mutableMapOf("from" to "list", "src" to "sys", "srcid" to "1", "quesid" to questionId)
                    val webActionProperties = WebActionProperties("", activity.getString(R.string.questionnaires), true)

                    EpicService.createUrlForMode("questionnaire", params, webActionProperties, activity)
                }
                // Opens with no title and with popups set to Never.
                EpicWebActions.ResearchOpportunities -> {
                    val params = mutableMapOf("formname" to "zuchResearchOpportunities")
                    val webActionProperties = WebActionProperties("", null, true, allowPopups = AllowPopups.Never)

                    EpicService.createUrlForMode("showform", params, webActionProperties, activity)
                }
                EpicWebActions.RequestAccountAccess -> {
                    val params = mutableMapOf("formName" to "ProxyHome")
                    val webActionProperties = WebActionProperties("", activity.getString(R.string.request_family_access), false)

                    EpicService.createUrlForMode("showform", params, webActionProperties, activity)
                }
                EpicWebActions.UpcomingOrders -> {
                    val params = mutableMapOf("submode" to "upcomingorders")
                    val webActionProperties = WebActionProperties("", activity.getString(R.string.upcoming_tests))

                    EpicService.createUrlForMode("showrep", params, webActionProperties, activity)
                }
                // Uses a configured blacklist filter and passes EpicActions.Appointments in the
                // position where the recovery pages pass AppActions.Login.
                EpicWebActions.VirtualVisit -> {
                    val params = mutableMapOf("option" to "virtualvisit")

                    val webActionProperties = WebActionProperties("", activity.getString(R.string.virtual_visit), UrlFilterType.BlackList,
                        ConfigurationInfo.blackListForVirtualVisit(), EpicActions.Appointments)

                    EpicService.createUrlForMode("stdredirect", params, webActionProperties, activity)
                }
                // The eyeglass and contact-lens pages share the showrep mode and differ only in
                // submode and title.
                EpicWebActions.EyeglassRX -> {
                    val params = mutableMapOf("submode" to "eyeglassrx")
                    val webActionProperties = WebActionProperties("", activity.getString(R.string.eyeglass))

                    EpicService.createUrlForMode("showrep", params, webActionProperties, activity)
                }
                EpicWebActions.EyeglassContactsRX -> {
                    val params = mutableMapOf("submode" to "contactsrx")
                    val webActionProperties = WebActionProperties("", activity.getString(R.string.contact_lens))

                    EpicService.createUrlForMode("showrep", params, webActionProperties, activity)
                }
                EpicWebActions.ManageMyPharmacy -> {
                    val webActionProperties = WebActionProperties("", activity.getString(R.string.manage_my_pharmacy), true)

                    EpicService.createUrlForMode("pharmacieslist", null, webActionProperties, activity)
                }
                EpicWebActions.ResearchPreferences -> {
                    val webActionProperties = WebActionProperties("", activity.getString(R.string.research_preferences))

                    EpicService.createUrlForMode("researchstudies", null, webActionProperties, activity)
                }
                else -> {}
            }
        }
    }

    /**
     * Returns launchEpicAction's own result when logged in. When not logged in it returns true so
     * navigate neither tries the deep link nor logs an error, since the prompt already covered it.
     */
    private fun processEpicAction(activity: FragmentActivity, action: EpicActions, detailId: String? = null) : Boolean {
        return if(checkEpicAuthentication(action, activity)) {
            EpicService.launchEpicAction(action, activity, detailId)
        }
        else {
            // user not logged in via Epic, bail
            true
        }
    }

    /**
     * Takes Any because it is called with enum actions and with a whole ActionWithParams. On
     * failure it has two side effects: it logs an event named from the action's string form
     * followed by ".AsGuest", so an action printing as Appointments logs "Appointments.AsGuest",
     * and it shows the login prompt.
     */
    private fun checkEpicAuthentication(action: Any, activity: FragmentActivity): Boolean {
        return if (EpicService.isLoggedIn()) {
            true
        } else {
            LogHelper.event("$action.AsGuest")
            showGuestLoginPrompt(activity)
            false
        }
    }

    /**
     * The OK button routes through navigate as a Logout action, so it gets the same 500 ms delay
     * and exception handling; Cancel only closes the dialog.
     */
    private fun showGuestLoginPrompt(activity: FragmentActivity) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(activity.getString(R.string.verify_login_prompt))
        builder.setPositiveButton(activity.getString(R.string.verify_login_prompt_ok)) { _, _ ->
            navigate(activity, AppActions.Logout)
        }
        builder.setNegativeButton(activity.getString(R.string.verify_login_prompt_cancel)) { _, _ ->

        }
        val dialog = builder.create()
        // Button letter spacing is reset in the show listener because the dialog's buttons are
        // only available once it is showing.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).letterSpacing = 0.0f
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).letterSpacing = 0.0f
        }
        dialog.show()
    }

    /**
     * The cast selects the Serializable overload of putExtra, so the properties travel by value
     * under the shared extras key that the web view activity reads.
     */
    fun launchGenericWebView(webActionProperties: WebActionProperties, activity: FragmentActivity) {
        val intent = Intent(activity, GenericWebViewActivity::class.java)
        intent.putExtra(Constants.extras.webActionProperties, webActionProperties as Serializable)
        activity.startActivity(intent)
    }
}
