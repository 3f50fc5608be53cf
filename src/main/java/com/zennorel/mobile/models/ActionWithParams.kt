/*
 * Turns a deep link or an in-app action into one object that holds the resolved action, an
 * optional id, an account id and a canonical link. The link constructor first looks for an exact
 * match among the EpicService.deepLinkForAction values. Only when none matches does parseUrl split
 * the URL with the exit or deep-link regex and pass the route, command and query to getExitAction.
 * getExitAction maps the normalised command to an action and pulls id and accountId from the
 * query. The action constructor works the other way, looking up the link by action, and isValid,
 * isGuestOnly, hasBadge and toString read the resolved state afterwards.
 */
package com.zennorel.mobile.models

import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.enums.BaseActionEnum
import com.zennorel.mobile.enums.EpicActions
import com.zennorel.mobile.enums.EpicWebActions
import com.zennorel.mobile.enums.WebActions
import com.zennorel.mobile.extensions.getKeyValue
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.services.BadgeService
import com.zennorel.mobile.services.EpicService
import com.zennorel.mobile.viewModels.UserViewModel

class ActionWithParams {
    /**
     * Null when the link matched neither the deep-link map nor a known command, and also for known
     * commands that have no in-app action.
     */
    var action: BaseActionEnum? = null; private set
    /**
     * Set only by the action constructor or by getExitAction branches that read the query;
     * otherwise it stays null.
     */
    var id: String? = null; private set
    /**
     * Publicly settable; after parsing it holds the wprid query value, or null when the query
     * lacks it.
     */
    var accountId: String? = null
    /**
     * Keeps the raw link unless getExitAction resolves an action that has an entry in
     * EpicService.deepLinkForAction, which then replaces it.
     */
    var link: String? = null; private set

    constructor(link: String) {
        this.link = link
        // Compares the whole lowercased link for equality, so a stored value with uppercase
        // letters, or a link with extra query text, never matches here and falls through to
        // parseUrl.
        action = EpicService.deepLinkForAction.entries.firstOrNull { (_, value) ->
            value == link.lowercase()
        }?.key
        if (action == null)
            parseUrl(link)
    }

    val epicDeepLink: String? get() {
        // Only the epichttp scheme counts, compared case-insensitively; an epicmychart link yields
        // null even though parseUrl accepts it.
        return if(link?.lowercase()?.startsWith("epichttp") == true)
            link
        else
            null
    }

    /**
     * An epichttp link stays valid even when no action was resolved, so it can still be opened as
     * a deep link.
     */
    val isValid: Boolean get() = action != null || epicDeepLink != null

    constructor(action: BaseActionEnum, id: String? = null, accountId: String? = null) {
        this.action = action
        this.id = id
        this.accountId = accountId
        // Null when the map has no entry for the action; toString still prints the action in that
        // case.
        this.link = EpicService.deepLinkForAction[action]
    }

    val isGuestOnly: Boolean get() {
        // With no action there is nothing to check, so a link-only instance is never guest-only.
        val a = action ?: return false
        return p_guestActions.contains(a)
    }

    fun hasBadge(): Boolean {
        val a = action
        val l = link
        // A resolved action decides alone, and the link substrings are checked only when action is
        // null; that substring test is case-sensitive.
        if(a != null) {
            return BadgeService.actionToBadge.keys.any { a == it }
        } else if(l != null) {
            val endpoints = listOf("messagedetail", "labdetail", "visitdetails", "visitsummary")
            return endpoints.any { l.contains(it) }
        }
        return false
    }

    override fun toString(): String {
        // Falls back from action to link to an empty string; getExitAction logs this value as the
        // return action.
        return action?.toString() ?: link ?: ""
    }

    // Splits an exit or Epic deep link into "subsystem/command" and its query arguments
    private fun parseUrl(url: String) {
        // Both patterns run, and the exit pattern wins when both match; find is unanchored, so
        // text before the match, such as a scheme, is allowed.
        val exitMatch = p_exitActionRegex.find(url)
        val deepLinkMatch = p_deepLinkRegex.find(url)
        if(exitMatch == null && deepLinkMatch == null)
            return
        val match = exitMatch ?: deepLinkMatch!!
        // A link with no subsystem segment defaults to "epic", which getExitAction then strips, so
        // "exit.zennorel.org/logout" resolves the command "logout".
        val route = match.groups[1]?.value ?: p_defaultSubsystem
        val command = match.groups[2]?.value ?: ""
        // Everything after the command's '?' (for deep links, after any run of '/', '?' or
        // backslash) up to the end of the string.
        val args = match.groups[3]?.value ?: ""
        getExitAction("$route/$command", args)
    }

    private fun getExitAction(command: String, args: String = "") {
        // Lowercases the path and removes every "epic/" occurrence, not only the leading one; in
        // the example, "epic/messagedetails" becomes "messagedetails" and then "messagedetail".
        val cmd = command.lowercase()
            .replace("epic/", "")
            .let { when {
                // Drops a single trailing 's' so plural and singular commands share a label:
                // "messages" becomes "message" and "visits" becomes "visit".
                // An empty command would throw NoSuchElementException on last(). "estimates"
                // keeps its 's', as the plural is the guest estimates label.
                it.last() == 's' && it != "estimates" -> it.dropLast(1)
                else -> it
            } }
        // Only the first match counts. Singular labels like "guestestimate", "familyacces" and
        // "researchopportunitie" exist because one trailing 's' was already dropped.
        action = when(cmd) {
            "snapshot", "summary" -> EpicActions.HealthSummary
            "apptmake", "apptsched", "scheduleappt", "scheduling" -> EpicActions.Scheduling
            "rxrefill", "prescriptionrefill" -> EpicWebActions.RxRefill
            "authbillpay", "premiumbilling", "accountsummary" -> EpicActions.AuthBillPay
            "guestbillpay", "billpay" -> WebActions.GuestBillPay
            "guestestimate", "estimates" -> WebActions.GuestEstimates
            "estimate", "patientestimate" -> EpicActions.Estimates
            "healthmaint", "reminder", "todo", "healthreminder" -> EpicActions.HealthMaintenance
            "preventivecare" -> EpicWebActions.PreventiveCare
            "recentappt", "note", "visit", "appointment", "upcomingappointment", "cancelappointment" -> EpicActions.Appointments
            "shareeverywhere" -> EpicActions.ShareEverywhere
            "mychartnow" -> EpicActions.MyChartNow
            "healthsummary" -> EpicActions.HealthSummary
            "trackhealth", "pefltlst" -> EpicActions.TrackHealth
            "covidtesting" -> EpicWebActions.CovidTesting
            "familyacces" -> EpicActions.FamilyAccess
            "sharemyaccount" -> EpicWebActions.ShareMyAccount
            "findadoctor" -> WebActions.FindADoctor
            "chatbotlaunch" -> {
                // Branches that read args fall back to "" rather than null, so id is non-null
                // after any of them; other branches leave id as it was.
                id = args.getKeyValue("trigger") ?: ""
                AppActions.ChatbotLaunch
            }
            "insurancesummary" -> EpicActions.InsuranceSummary
            "message", "messaging" -> EpicActions.Messages
            "letter" -> EpicActions.Letters
            "questionnaire", "questionnairelist" -> EpicActions.Questionnaires
            "questionnairedetail" -> {
                id = args.getKeyValue("id") ?: ""
                EpicWebActions.QuestionnaireDetail
            }
            "planofcare" -> EpicWebActions.PlanOfCare
            "mobilepersonalize" -> EpicActions.MobilePersonalize
            "scheduleappointment" -> EpicActions.Scheduling
            "dtesignup" -> {
                id = args.getKeyValue("epin") ?: ""
                EpicWebActions.DTESignup
            }
            "echeckinuch" -> {
                id = args.getKeyValue("csn") ?: ""
                EpicActions.ECheckin
            }
            "evisit" -> EpicActions.EVisit
            // Known commands without an in-app action; not reported as missing
            "mychartnowhome", "onmyway", "onmywayguest", "custsvc", "medadvice" -> null
            "medication" -> EpicActions.Medications
            "preference" -> EpicWebActions.Preferences
            "setting", "communitymanage", "accountsetting" -> EpicActions.Settings
            "linkedapp" -> EpicWebActions.LinkedApps
            "testresult", "lab", "labresult" -> EpicActions.TestResults
            "researchopportunity", "researchopportunitie" -> EpicWebActions.ResearchOpportunities
            "personalinfo" -> EpicActions.PersonalInformation
            "medicalhistory" -> EpicWebActions.MedicalHistory
            "medicalrecord" -> EpicWebActions.MedicalRecord
            "securitysetting" -> EpicWebActions.SecuritySettings
            "transplantinfo" -> EpicWebActions.TransplantInfo
            "pharmacieslist" -> EpicWebActions.ManageMyPharmacy
            "healthtrend" -> EpicWebActions.HealthTrends
            "notification" -> EpicWebActions.Notifications
            "walletcard" -> EpicWebActions.WalletCard
            "fitbit" -> EpicWebActions.FitBit
            "managemyaccount" -> EpicWebActions.ManageMyAccount
            "insightcommunity" -> EpicWebActions.InsightCommunity
            "employeehealth" -> EpicWebActions.EmployeeHealth
            "visitdetail" -> {
                // The csn key is preferred over the generic id key; dat, mid and orderid take
                // precedence over id in the same way below.
                id = args.getKeyValue("csn") ?: args.getKeyValue("id") ?: ""
                EpicActions.FutureAppointment
            }
            "signup" -> WebActions.Signup
            "visitsummary" -> {
                id = args.getKeyValue("dat") ?: args.getKeyValue("id") ?: ""
                EpicActions.AfterVisitSummary
            }
            "requestaccountacces" -> EpicWebActions.RequestAccountAccess
            "forgotusername" -> WebActions.ForgotUsername
            "forgotpassword" -> WebActions.ForgotPassword
            "findalocation" -> WebActions.FindALocation
            "frequentlyaskedquestion" -> WebActions.FrequentlyAskedQuestions
            "covidhistory" -> WebActions.CovidHistory
            "termsandcondition" -> WebActions.TermsAndConditions
            "changepassword" -> EpicActions.ChangePassword
            "advancecare" -> AppActions.AdvanceCare
            "urgentcare" -> {
                id = args.getKeyValue("id") ?: ""
                AppActions.FindUrgentCare
            }
            "emergencyroom" -> {
                id = args.getKeyValue("id") ?: ""
                AppActions.FindEmergencyRoom
            }
            "privacypolicy" -> WebActions.PrivacyPolicy
            "messagedetail" -> {
                id = args.getKeyValue("mid") ?: args.getKeyValue("id") ?: ""
                EpicActions.MessageDetail
            }
            "logout" -> AppActions.Logout
            "labdetail" -> {
                id = args.getKeyValue("orderid") ?: args.getKeyValue("id") ?: ""
                EpicActions.TestDetail
            }
            "unauthorized" -> AppActions.ReAuthenticate
            "ondemandtelehealth", "telehealth", "virtualvisit" -> EpicWebActions.VirtualVisit
            "upcomingorder", "order" -> EpicWebActions.UpcomingOrders
            "medslist" -> EpicActions.Medications
            "sliverclick" -> {
                // Builds a fresh UserViewModel only to read sliverUrlAuthenticated, then appends
                // the raw query after '?'.
                id = "${UserViewModel().sliverUrlAuthenticated}?$args"
                WebActions.OpenAesUrl
            }
            "www.zennorel.org/access-my-health-connection", "zennorel/today", "www.zennorel.org/today" -> AppActions.MainActivity
            else -> {
                // Logs the command as received, before lowercasing and 's' removal, and leaves
                // action null.
                val e = Exception("Missing action: $command")
                LogHelper.errorWithProperties(e, hashMapOf("Missing action" to command))
                null
            }
        }
        // Overwrites accountId on every parse, so an earlier value is lost when wprid is absent.
        accountId = args.getKeyValue("wprid")
        // When action stays null, the incoming link is kept, so epicDeepLink and hasBadge can
        // still work from it.
        link = if(action != null) EpicService.deepLinkForAction[action] ?: link else link
        // Runs for every call, unknown commands included, after action and link are final, so the
        // logged value reflects the end state.
        LogHelper.eventWithProperties("ChatbotService.returnAction", "ChatbotService.getExitAction", hashMapOf(
            "Return Action" to this.toString(),
            "Command" to command
        ))
    }

    companion object {
        /**
         * Substituted for an absent subsystem segment so every command reaches getExitAction as
         * "route/command".
         */
        private val p_defaultSubsystem: String = "epic"
        private val p_exitActionRegex = "exit\\.(?:avaamo\\.com|uchealth\\.org)/(?:([^/]+)/)?([^\\?/]+)(?:/?\\?(.*))?\$".toRegex(RegexOption.IGNORE_CASE)
        /**
         * The first segment is taken as the subsystem only when another '/' segment follows it;
         * otherwise it is the command.
         */
        private val p_deepLinkRegex = "(?:epichttp|epicmychart)://(?:([^/]+)/)?([^\\\\?/]+)(?:[\\\\?/]+(.*))?\$".toRegex(RegexOption.IGNORE_CASE)
        /**
         * Consulted by isGuestOnly, which checks membership by equality with the resolved action.
         */
        private val p_guestActions: List<BaseActionEnum> = listOf(
            AppActions.Login,
            WebActions.GuestBillPay,
            WebActions.GuestEstimates,
            WebActions.ForgotPassword,
            WebActions.ForgotUsername
        )
    }
}
