/*
 * Wraps the patient-portal library's static WPAPI managers in one singleton. It reads the current
 * user and person, checks authentication, runs login and logout, and launches deep links or
 * custom-mode web URLs. checkSecurity is the main gate. It chains the app configuration check,
 * checkAuthForAction's audience rules and, for logged-in users, a per-action access query to the
 * library. Password and passcode logins share loginTask and start only while it is null.
 * createUrlForMode and createMyChartUrlCallback share urlForModeLock. The lock is taken around the
 * URL request and released by either callback outcome, and a usable URL then goes to
 * NavigationService.
 */
package com.zennorel.mobile.services

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import androidx.fragment.app.FragmentActivity
import com.zennorel.mobile.ZennoRelApplication
import com.zennorel.mobile.activities.MyChartNowActivity
import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.enums.BaseActionEnum
import com.zennorel.mobile.enums.EpicActions
import com.zennorel.mobile.enums.EpicSecurityFeatures
import com.zennorel.mobile.enums.EpicWebActions
import com.zennorel.mobile.enums.WebActions
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.helpers.SingleRun
import com.zennorel.mobile.models.AuthVisible
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.models.WebActionProperties
import epic.mychart.android.library.api.accountsettings.WPAPIAccountSettings
import epic.mychart.android.library.api.accountsettings.WPAPIAccountSettings.WPPushNotificationsStatus
import epic.mychart.android.library.api.authentication.WPAPIAuthentication
import epic.mychart.android.library.api.authentication.WPAPIAuthentication.IWPOnLoginListener
import epic.mychart.android.library.api.extensibility.WPAPIFDILink
import epic.mychart.android.library.api.general.WPAPIDeepLinkManager
import epic.mychart.android.library.api.general.WPAccessResult
import epic.mychart.android.library.api.general.WPError
import epic.mychart.android.library.api.geolocation.IWPAppointment
import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager
import epic.mychart.android.library.api.mychartnow.WPAPIMyChartNow
import epic.mychart.android.library.api.patient.IWPPatient
import epic.mychart.android.library.api.prelogin.WPAPIServer
import epic.mychart.android.library.api.shared.IWPPerson
import epic.mychart.android.library.api.shared.WPAPIActivity
import epic.mychart.android.library.api.shared.WPAPIPersonManager
import epic.mychart.android.library.api.user.IWPUser
import epic.mychart.android.library.api.user.WPAPIUserManager
import epic.mychart.android.library.api.webview.WPAPIWebViewManager

object EpicService {

    /**
     * Holds the task returned by a password or passcode login. doLogin and doLoginWithPasscode
     * start a login only while this is null, so calls made while it is set are ignored. Biometric
     * login neither reads nor sets it.
     */
    var loginTask: AsyncTask<Any, Any, Any>? = null

    /**
     * checkSecurity looks up an action here and asks the library whether the current patient may
     * open that link. An EpicActions value with no entry, such as TestDetail, is denied in that
     * lookup. Scheduling and CovidScheduling share a link, but checkSecurity handles
     * CovidScheduling before reaching this map.
     */
    val deepLinkForAction = mapOf(
        Pair(EpicActions.Appointments, "epichttp://appointments"),
        Pair(EpicActions.AuthBillPay, "epichttp://billing/summary"),
        Pair(EpicActions.ChangePassword, "epichttp://security/changepassword"),
        Pair(EpicActions.Documents, "epichttp://documents"),
        Pair(EpicActions.Estimates, "epichttp://patientestimates"),
        Pair(EpicActions.HealthMaintenance, "epichttp://healthmaint"),
        Pair(EpicActions.Letters, "epichttp://letters"),
        Pair(EpicActions.Medications, "epichttp://medslist"),
        Pair(EpicActions.Messages, "epichttp://messages"),
        Pair(EpicActions.MobilePersonalize, "epichttp://mobilepersonalize"),
        Pair(EpicActions.Questionnaires, "epichttp://questionnaires"),
        Pair(EpicActions.Scheduling, "epichttp://scheduling"),
        Pair(EpicActions.CovidScheduling, "epichttp://scheduling"),
        Pair(EpicActions.Settings, "epichttp://accountsettings"),
        Pair(EpicActions.TestResults, "epichttp://labs"),
        Pair(EpicActions.TrackHealth, "epichttp://trackmyhealth"),
        Pair(EpicActions.EVisit, "epichttp://evisit"),
        Pair(EpicActions.Education, "epichttp://education"),
        Pair(EpicActions.LinkMyAccounts, "epichttp://communitymanage"),
        Pair(EpicActions.ShareEverywhere, "epichttp://shareeverywhere"),
        Pair(EpicActions.HealthSummary, "epichttp://healthsummary"),
        Pair(EpicActions.FamilyAccess, "epichttp://familyaccess"),
        Pair(EpicActions.ToDo, "epichttp://todo"),
        Pair(EpicActions.PersonalInformation, "epichttp://personalinformation"),
        Pair(EpicActions.InsuranceSummary, "epichttp://insurance")
    )

    /**
     * Shared between createUrlForMode, which runs its request through start, and
     * createMyChartUrlCallback, whose success and failure handlers both set locked back to false.
     */
    var urlForModeLock: SingleRun = SingleRun(10 * 1000)

    /**
     * The default empty string is passed unchanged to the library's testing-URL setter.
     */
    fun setEpicEnvironment(server: String = "") {
        WPAPIServer.setInterconnectTestingUrl(server)
    }

    fun getEpicEnvironment(): String = WPAPIServer.getInterconnectTestingUrl(ZennoRelApplication.instance.applicationContext)

    val userHasProxies: Boolean
        get() {
            // A null person list counts as zero, so this is true only when the library reports at
            // least two persons.
            return (WPAPIPersonManager.getPersonList()?.count() ?: 0) > 1
        }

    /**
     * Keeps only the persons that are also IWPPatient and silently drops the rest.
     */
    val epicPatientList: List<IWPPatient>
        get() = epicPersonList.mapNotNull { it as? IWPPatient }

    val epicPersonList: List<IWPPerson>
        get() = WPAPIPersonManager.getPersonList() ?: emptyList()

    /**
     * Null both when no current person is set and when the current person is not an IWPPatient.
     */
    val epicPatient: IWPPatient?
        get() = epicPerson as? IWPPatient

    val epicPerson: IWPPerson?
        get() = WPAPIPersonManager.getCurrentPerson()

    val epicUser: IWPUser
        get() = WPAPIUserManager.getUser()

    val authenticationStatus: WPAPIUserManager.AuthenticationStatus
        get() = WPAPIUserManager.getAuthenticationStatus()

    /**
     * Primary means the signed-in user and the selected person share an account id. A missing user
     * or person returns false, which makes checkAuthForAction classify a logged-in viewer as a
     * proxy.
     */
    fun isCurrentPatientPrimary(): Boolean {

        val user = WPAPIUserManager.getUser()
        val person = WPAPIPersonManager.getCurrentPerson()

        if(user != null && person != null)
            return user.getAccountId() == person.getAccountId()

        return false
    }

    /**
     * Only FULLY_AUTHENTICATED counts. Every other status is treated as logged out by
     * checkSecurity and checkAuthForAction.
     */
    fun isLoggedIn(): Boolean = WPAPIUserManager.getAuthenticationStatus() == WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED

    fun isPasscodeLoginEnabled(): Boolean =
        WPAPIAuthentication.isPasscodeEnabled(ZennoRelApplication.instance.applicationContext)

    fun isBiometricAuthenticationEnabled(): Boolean = WPAPIAuthentication.isBiometricEnabled(ZennoRelApplication.instance.applicationContext)

    fun setCurrentPerson(p: IWPPerson) {
        WPAPIPersonManager.setCurrentPerson(ZennoRelApplication.instance.applicationContext, p)
    }

    /**
     * Requests a monitored-appointment update only when access is allowed, and its callback
     * ignores the result. A disabled feature setting is skipped quietly, other denials are logged
     * at debug level, and exceptions are logged rather than rethrown.
     */
    fun checkForAppointmentArrival() {
        try {
            val accessResultForApptMonitoring = WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(ZennoRelApplication.instance.applicationContext)
            if (accessResultForApptMonitoring == WPAccessResult.ACCESS_ALLOWED) {
                WPAPIAppointmentLocationManager.requestUpdateForMonitoredAppointment(ZennoRelApplication.instance.applicationContext, object : WPAPIAppointmentLocationManager.IWPMonitoredAppointmentUpdateCallback {
                    override fun didFinishUpdate(appointment: IWPAppointment?) {
                    }
                })
            } else if(accessResultForApptMonitoring != WPAccessResult.FEATURE_SETTING_DISABLED) {
                LogHelper.debug("Checking Appointment Arrival - Access: $accessResultForApptMonitoring")
            }
        } catch (ex: Exception) {
            LogHelper.error(ex)
        }
    }

    fun doLogin(username: String, password: String, listener: IWPOnLoginListener) {
        if(loginTask == null)
            loginTask = WPAPIAuthentication.login(listener, username, password, Constants.codes.loginRequestCode)
    }

    /**
     * Does not consult or set loginTask, so it can start even while a password or passcode login
     * is held. It also uses its own request code.
     */
    fun doLoginWithFingerprint(listener: IWPOnLoginListener) {
        WPAPIAuthentication.loginWithBiometric(listener, Constants.codes.fingerPrintLoginRequestCode)
    }

    fun doLoginWithPasscode(passcode: String, listener: IWPOnLoginListener) {
        if(loginTask == null)
            loginTask = WPAPIAuthentication.loginWithPasscode(listener, passcode, Constants.codes.loginRequestCode)
    }

    fun doLogout(activity: Activity) {
        WPAPIAuthentication.logout(activity)
    }

    /**
     * Decides whether an action may be shown or opened. It denies on disabled configuration or a
     * wrong audience, allows any remaining case when logged out, and otherwise asks the library
     * for the current patient's access. Any exception also denies.
     */
    fun checkSecurity(actionObj: BaseActionEnum?): Boolean {

        // If there's no action, assume it's been allowed.
        if (actionObj == null)
            return true

        try {
            // First check if the action itself has been enabled. If it's not enabled at all, nobody gets access.
            if (!ConfigurationInfo.isActionEnabled(actionObj))
                return false

            // Next if they don't have the proper auth, they get no access.
            if (!checkAuthForAction(actionObj))
                return false

            // Now if they're not logged in, they get access regardless.
            if (!EpicService.isLoggedIn())
                return true

            // If they're logged in, we check with Epic to make sure the user has access to the feature.
            val currentPatient = epicPatient
            val accountId = currentPatient?.getAccountId()
            // This EmployeeHealth result is the starting value. It survives only for
            // EpicWebActions.EmployeeHealth, whose branch is Unit, because every other listed case
            // overwrites it.
            var accessResult = EpicSecurityService.hasSecurityFeature(accountId, EpicSecurityFeatures.EmployeeHealth)
            if (actionObj is EpicWebActions) {
                when (actionObj as EpicWebActions?) {
                    EpicWebActions.UpcomingOrders -> accessResult = EpicSecurityService.hasSecurityFeature(accountId, EpicSecurityFeatures.UpcomingOrders)
                    EpicWebActions.ScheduleAppt, EpicWebActions.VirtualVisit -> accessResult = EpicSecurityService.hasSecurityFeature(accountId, EpicSecurityFeatures.MakeAppointment)
                    EpicWebActions.Estimates -> accessResult = EpicSecurityService.hasSecurityFeature(accountId, EpicSecurityFeatures.Estimates)
                    EpicWebActions.FinancialAssistance -> accessResult = EpicSecurityService.hasSecurityFeature(accountId, EpicSecurityFeatures.FinancialAssistance)
                    EpicWebActions.MedicalHistory -> accessResult = EpicSecurityService.hasSecurityFeature(accountId, EpicSecurityFeatures.MedicalHistory)
                    EpicWebActions.EyeglassRX -> accessResult = EpicSecurityService.hasSecurityFeature(accountId, EpicSecurityFeatures.EyeGlassRX)
                    EpicWebActions.EyeglassContactsRX -> accessResult = EpicSecurityService.hasSecurityFeature(accountId, EpicSecurityFeatures.EyeGlassContactsRX)
                    EpicWebActions.ResearchOpportunities -> accessResult = EpicSecurityService.hasSecurityFeature(accountId, EpicSecurityFeatures.Research)
                    EpicWebActions.ManageMyPharmacy -> accessResult = EpicSecurityService.hasSecurityFeature(accountId, EpicSecurityFeatures.ManageMyPharmacy)
                    EpicWebActions.ResearchPreferences -> accessResult = EpicSecurityService.hasSecurityFeature(accountId, EpicSecurityFeatures.ResearchPreferences)
                    EpicWebActions.RequestAccountAccess -> accessResult = EpicSecurityService.hasSecurityFeature(accountId, EpicSecurityFeatures.ProxyForms)
                    EpicWebActions.HealthTrends -> accessResult = EpicSecurityService.hasSecurityFeature(accountId, EpicSecurityFeatures.ShowReport)
                    EpicWebActions.EmployeeHealth -> Unit
                    else -> accessResult = WPAccessResult.MISSING_APP_PERMISSION
                }
            } else if (actionObj is EpicActions) {
                when (actionObj as EpicActions?) {
                    EpicActions.CovidScheduling -> accessResult = EpicSecurityService.hasSecurityFeature(accountId, EpicSecurityFeatures.MakeAppointment)
                    EpicActions.MyChartNow -> accessResult = WPAPIMyChartNow.accessResultForMyChartNow()
                    else -> {
                        val deepLink = deepLinkForAction.get(actionObj)
                        accessResult = if (deepLink?.isNotEmpty() == false || deepLink == null || currentPatient == null)
                            WPAccessResult.MISSING_APP_PERMISSION
                        else
                            WPAPIActivity.accessResultForActivity(deepLink, currentPatient)
                    }
                }
            } else
                accessResult = WPAccessResult.ACCESS_ALLOWED

            return accessResult === WPAccessResult.ACCESS_ALLOWED

        } catch (ex: Exception) {
            return false
        }
    }

    /**
     * Compares who is viewing (logged out, account holder, or proxy) with the audience each action
     * requires. Actions not named in the chain default to AuthVisible.auth.
     */
    fun checkAuthForAction(action: BaseActionEnum?): Boolean {
        // If there's no action, assume it's been allowed.
        if (action == null)
            return true

        // Logged-out users are unAuth. A logged-in user viewing their own account is authSelf, and
        // one viewing another person is authProxy.
        val status = when {
            !isLoggedIn() -> AuthVisible.unAuth
            isCurrentPatientPrimary() -> AuthVisible.authSelf
            else -> AuthVisible.authProxy
        }
        var authVisible: AuthVisible? = null
        // Every branch assigns a value, so authVisible is never null by the return.
        // Account-holder-only actions map to authSelf, public ones to any, and guest-only flows
        // such as GuestBillPay and Login to unAuth.
        authVisible = if (action === AppActions.AdvanceCare)
            AuthVisible.authSelf
        else if (action === EpicActions.AuthBillPay)
            AuthVisible.authSelf
        else if (action === EpicWebActions.EmployeeHealth)
        // Only the account holder, not a proxy, can access the employee health section.
            AuthVisible.authSelf
        else if (action === EpicActions.FamilyAccess)
            AuthVisible.authSelf
        else if (action === EpicActions.ShareEverywhere)
            AuthVisible.authSelf
        else if (action === EpicActions.CovidScheduling)
            AuthVisible.any
        else if (action === WebActions.FindADoctor)
            AuthVisible.any
        else if (action === WebActions.FindALocation)
            AuthVisible.any
        else if (action === AppActions.FindUrgentCare)
            AuthVisible.any
        else if (action === AppActions.FindEmergencyRoom)
            AuthVisible.any
        else if (action === AppActions.FindPharmacy)
            AuthVisible.any
        else if (action === WebActions.FrequentlyAskedQuestions)
            AuthVisible.any
        else if (action === AppActions.LegalNotices)
            AuthVisible.any
        else if (action === AppActions.TechSupport)
            AuthVisible.any
        else if (action === AppActions.Wayfinding)
            AuthVisible.any
        else if (action === WebActions.GuestBillPay)
            AuthVisible.unAuth
        else if (action === WebActions.GuestEstimates)
            AuthVisible.unAuth
        else if (action === AppActions.Login)
            AuthVisible.unAuth
        else
            AuthVisible.auth

        // Infix and binds tighter than !=, so this takes the bitwise AND of the viewer's status
        // value and the required value. Access is granted when the result differs from
        // AuthVisible.none's value.
        return status.value and authVisible?.value!! != AuthVisible.none.value
    }

    /**
     * With no current patient the callback is never invoked, so callers waiting on it get no
     * answer. A library failure reports null, and success reports the URL.
     */
    fun getEpicTokenUrl(fdiId: String, callback: (result: String?) -> Unit) {
        epicPatient?.let {
            WPAPIFDILink.getUrlString(ZennoRelApplication.instance.applicationContext, it, fdiId, object : WPAPIFDILink.IWPOnGetFDILink {
                override fun onFailed(error: WPError) {
                    callback(null)
                }

                override fun onSucceeded(url: String) {
                    callback(url)
                }
            })
        }
    }

    /**
     * Consumes the pending deep link. It is cleared whenever one exists, even when its "url" entry
     * is null, so a second call returns null.
     */
    fun getDeepLinkingUrl(): String? {
        if (WPAPIDeepLinkManager.hasEpicMyChartDeepLink()) {
            val info = WPAPIDeepLinkManager.getEpicMyChartDeepLinkInfo()
            val deepLinkUrl = info["url"] as String?

            WPAPIDeepLinkManager.clearEpicMyChartDeepLink()

            if(deepLinkUrl != null)
                return deepLinkUrl
        }
        return null
    }

    /**
     * MyChartNow opens a local activity. The detail actions build a library link from detailId,
     * using an empty string when it is null, and launch it. Any other action, including null,
     * returns false without starting anything.
     */
    fun launchEpicAction(action: EpicActions?, activity: FragmentActivity, detailId: String? = null): Boolean {

        var intent: Intent? = null

        if (action == EpicActions.MyChartNow)
            intent = Intent(activity, MyChartNowActivity::class.java)
        else {
            val deepLink = when (action) {
                EpicActions.TestDetail -> WPAPIActivity.TestResultDetails(detailId ?: "")
                EpicActions.MessageDetail -> WPAPIActivity.MessageDetails(detailId ?: "")
                EpicActions.AfterVisitSummary -> WPAPIActivity.AppointmentAVS(detailId ?: "")
                EpicActions.FutureAppointment -> WPAPIActivity.FutureAppointmentDetails(detailId ?: "")
                EpicActions.ECheckin -> WPAPIActivity.ECheckIn(detailId ?: "", false)
                else -> null
            }

            // An empty built link falls through with intent still null, so the method returns
            // false.
            if (deepLink != null && deepLink.length > 0)
                return launchEpicDeepLink(deepLink, activity)
        }

        if (intent != null) {
            // setFlags replaces any existing flags with SINGLE_TOP, so an instance already at the
            // top of the stack is reused instead of stacked again.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
            return true
        }

        return false
    }

    /**
     * Requires a current patient. It returns false when there is none or when the library produces
     * no intent for the link.
     */
    fun launchEpicDeepLink(deepLink: String, activity: FragmentActivity): Boolean {

        if (epicPatient != null) {
            val intent = WPAPIActivity.makeIntentForActivity(deepLink, activity)

            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                activity.startActivity(intent)
                return true
            }
        }

        return false
    }

    fun getEpicPushNotificationPermission(callback: (result: Boolean) -> Unit) {
        WPAPIAccountSettings.getPushNotificationsStatus(object : WPAPIAccountSettings.WPAPIPushNotificationsListener {
            override fun onPushNotificationsStatusReturned(status: WPPushNotificationsStatus?) {
                // A null status is treated as NOT_SUPPORTED, so only ON reports true.
                when(status ?: WPPushNotificationsStatus.NOT_SUPPORTED) {
                    WPPushNotificationsStatus.ON -> callback(true)
                    else -> callback(false)
                }
            }

            // Left empty because this method only reads the status and never sets it.
            override fun onSetPushNotificationsStatusResultReturned(result: WPAPIAccountSettings.WPSetPushNotificationsStatusResult?) {
            }

        })
    }

    /**
     * The library's jump-token lock is started before the URL request. A null params map is sent
     * as an empty map, and the callback carries the properties and activity needed to open the
     * result.
     */
    fun createUrlForMode(mode: String, params: Map<String, String>?, webActionProperties: WebActionProperties, activity: FragmentActivity) {
        urlForModeLock.start {
            WPAPIWebViewManager.startJumpTokenLaunchLock()
            WPAPIWebViewManager.createCustomMyChartUrlForMode(ZennoRelApplication.instance.applicationContext, mode, params ?: emptyMap(), createMyChartUrlCallback(webActionProperties, activity))
        }
    }

    /**
     * Both outcomes release urlForModeLock first, so a later createUrlForMode can run even when
     * this request fails.
     */
    class createMyChartUrlCallback(private val webActionProperties: WebActionProperties, private val activity: FragmentActivity): WPAPIWebViewManager.IWPCreateMyChartUrlCallback {

        override fun onUrlCreationFailed(error: WPError?) {
            urlForModeLock.locked = false
            LogHelper.error(Error("${webActionProperties.title} error => ${error?.getMessage()}"))
        }

        override fun onUrlCreated(response: WPAPIWebViewManager.IWPMyChartUrlResponse?) {
            urlForModeLock.locked = false
            // isUrlForMode is set before startUrl is validated, so it stays true even when no
            // usable URL results.
            webActionProperties.isUrlForMode = true
            // An SSO-post response supplies its encoded post data as the start URL, and any other
            // response supplies its plain URL. A null response leaves startUrl null.
            webActionProperties.startUrl = if(response != null && response.isSsoPost()) response.getUriEncodedSsoPostData() else response?.getMyChartUrl()


            // A null or empty start URL is logged and navigation is skipped. The lock has already
            // been released above.
            if(webActionProperties.startUrl.isNullOrEmpty()) {
                LogHelper.error(Error("${webActionProperties.title} error => Could not create StartUrl"))
                return
            }

            NavigationService.launchGenericWebView(webActionProperties, activity)
        }
    }
}
