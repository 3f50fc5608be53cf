/*
 * Keeps badge counts for the signed-in user and the patients they can see, and publishes them
 * through liveDataBadges for observers. refreshBadgeCounts decides under a lock whether a fetch is
 * due, and it clears the data whenever the account changes. doLoad then fetches the counts with a
 * bearer token and fills a fresh map for each patient. Fetches are throttled through
 * updateRequired, which stores a next-update time rather than a flag. badgeToAction and
 * actionToBadge link each badge type to the screen action it belongs to.
 */
package com.zennorel.mobile.services

import androidx.lifecycle.MutableLiveData

import com.google.gson.annotations.SerializedName
import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.enums.BaseActionEnum
import com.zennorel.mobile.enums.EpicActions
import com.zennorel.mobile.enums.EpicWebActions
import com.zennorel.mobile.extensions.getResponse
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.viewModels.UserViewModel

import epic.mychart.android.library.api.patient.IWPPatient

import java.text.SimpleDateFormat
import java.util.Date

object BadgeService {
    private var nextUpdate: Long = 0
    private val lock = Object()
    private var lastUser = ""

    fun refreshBadgeCounts(patientList: List<IWPPatient>, ignoreCache: Boolean)
    {
        // An empty id stands for no signed-in user; it still passes through the user-change check,
        // so stale badges are cleared after logout.
        val accountId = if(EpicService.isLoggedIn()) EpicService.epicUser.accountId else ""
        synchronized(lock) {
            if (lastUser != accountId) {
                lastUser = accountId
                // LiveData's value setter must run on the main thread, so this method has to be
                // called from there. Resetting nextUpdate to 0 makes the new account's first
                // refresh due at once.
                liveDataBadges.value = HashMap()
                nextUpdate = 0
            }
            if(accountId.isNullOrEmpty()) return
            if (updateRequired || ignoreCache) {
                // Clearing the flag pushes the next allowed fetch out by the throttle interval
                // before the request is even sent, so repeated calls within that window do nothing
                // unless ignoreCache is true.
                updateRequired = false
                doLoad(accountId, patientList)
            }
        }
    }

    fun getTotalBadgeCountForPatient(accountId: String): Int {
        // Sums the counts over all badge types of that account, e.g. Message 2 and Lab_Result 3
        // give 5; an unknown account or no data yet gives 0.
        return liveDataBadges.value?.get(accountId)?.entries?.sumBy{ it.value.count} ?: 0
    }

    private fun doLoad(accountId: String, patients: List<IWPPatient>)
    {
        // Every patient starts with an empty map, so a patient with no badges in the reply still
        // gets an entry that replaces their old counts.
        val results = patients.map { Pair(it.accountId, HashMap<BadgeNames, BadgeItem>()) }.toMap()

        try {
            if(accountId.isNotEmpty()) {
                UserViewModel.getEpicToken {
                    // Patient ids are joined with underscores onto the configured URL, e.g.
                    // patients A and B give the badge URL followed by A_B.
                    val url = "${ConfigurationInfo.badgeCountUrl()}${results.keys.joinToString("_")}"
                    val headers: HashMap<String, String> = hashMapOf("Authorization" to "Bearer $it")
                    val getMessages = APIService
                            .getInstance()
                            ?.getBadgeCounts(url, headers)
                    getMessages?.getResponse("badge counts", 2){ items ->
                        // ignore responses that arrive after the user has changed
                        if (accountId == lastUser && items != null) {
                            items.forEach { item ->
                                if (item.name != BadgeNames.None)
                                    // Items for a patient not in the request are dropped, and a
                                    // later item with the same patient and badge type replaces an
                                    // earlier one.
                                    results[item.patientId]?.set(item.name, item)
                            }
                            liveDataBadges.value = results
                        }
                    }

                }

            }
        }
        catch(e: Exception){
            // Exceptions raised in this block are logged and not rethrown, so a failed refresh
            // leaves the previous badges in place, and the next attempt waits until the throttle
            // interval has passed.
            LogHelper.error(e)
        }
    }


    enum class BadgeNames {None, Message, Appointment, Questionnaire, Lab_Result, Document,
        Medication, Letter, Research, Advanced_Care, Billing, Estimate, Appointment_Ticket,
        Insurance_Summary, UCHResearch, Wayfinding, EmployeeHealth}

    /**
     * None, Research and Insurance_Summary have no action here, so they have no entry in either
     * map.
     */
    val badgeToAction: Map<BadgeNames, BaseActionEnum> = mapOf(
        BadgeNames.Message to EpicActions.Messages,
        BadgeNames.Appointment to EpicActions.Appointments,
        BadgeNames.EmployeeHealth to EpicWebActions.EmployeeHealth,
        BadgeNames.Questionnaire to EpicActions.Questionnaires,
        BadgeNames.Lab_Result to EpicActions.TestResults,
        BadgeNames.Document to EpicWebActions.MedicalRecord,
        BadgeNames.Medication to EpicActions.Medications,
        BadgeNames.Letter to EpicActions.Letters,
        BadgeNames.Advanced_Care to AppActions.AdvanceCare,
        BadgeNames.Billing to EpicActions.AuthBillPay,
        BadgeNames.Estimate to EpicActions.Estimates,
        BadgeNames.Appointment_Ticket to EpicActions.Scheduling,
        BadgeNames.UCHResearch to EpicWebActions.ResearchOpportunities,
        BadgeNames.Wayfinding to AppActions.Wayfinding)
    /**
     * Inverts badgeToAction; every action listed above is distinct, so each one maps back to
     * exactly one badge.
     */
    val actionToBadge: Map<BaseActionEnum, BadgeNames> = badgeToAction.entries.associateTo(mutableMapOf<BaseActionEnum, BadgeNames>()) { (k,v) -> Pair(v,k) }

    var updateRequired: Boolean
    get()= System.currentTimeMillis() >= nextUpdate
    set(value){
        nextUpdate = if(value) 0 else System.currentTimeMillis() + Constants.extras.thirtySecondsInMilliseconds
        // The k pattern prints hours from 1 to 24, so midnight shows as 24.
        val debugStr = if(value) "NOW" else SimpleDateFormat("k:mm:ss").format(Date(nextUpdate))
        LogHelper.debug("next badge update $debugStr")
    }

    var liveDataBadges: MutableLiveData<Map<String, Map<BadgeNames, BadgeItem>>> = MutableLiveData<Map<String, Map<BadgeNames, BadgeItem>>>()

    class BadgeItem()
    {
        // Gson uses this no-argument constructor, so these defaults apply whenever the reply omits
        // a field.
        @SerializedName("PatientId") var patientId: String = ""
        @SerializedName("Type") var type: String = "None"
        @SerializedName("Count") var count: Int = 0
        // derived from the serialized type; unknown types map to None
        var name: BadgeNames = BadgeNames.None
        get() {
            field = try {
                // valueOf is case-sensitive, so "Lab_Result" matches but "lab_result" becomes
                // None; the value is recomputed on every read, so later changes to type are
                // reflected.
                BadgeNames.valueOf(type)
            } catch (e: IllegalArgumentException) {
                BadgeNames.None
            }
            return field
        }
    }
}
