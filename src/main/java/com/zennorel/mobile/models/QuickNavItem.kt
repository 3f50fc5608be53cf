/*
 * Builds the ordered list of quick-navigation tiles, choosing one of two fixed candidate sets
 * depending on whether the user is logged in. Every candidate goes through the local addItem
 * helper. It drops items whose action is not enabled in ConfigurationInfo and, for logged-in
 * users, items failing EpicService.checkSecurity. It then fills in a badge count from
 * BadgeService's live data for the current EpicService person. The returned order is exactly the
 * order of the addItem calls, so reordering those calls reorders the tiles.
 */
package com.zennorel.mobile.models

import androidx.appcompat.app.AppCompatActivity
import com.zennorel.mobile.R
import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.enums.BaseActionEnum
import com.zennorel.mobile.enums.EpicActions
import com.zennorel.mobile.enums.EpicWebActions
import com.zennorel.mobile.enums.WebActions
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.services.BadgeService
import com.zennorel.mobile.services.EpicService

/**
 * A MenuItem that also carries a drawable resource id; badge is redeclared as a var so the factory
 * can set the count after construction.
 */
class QuickNavItem(
    var imageId: Int,
    title: String,
    action: BaseActionEnum,
    override var badge: Int = 0,
) : MenuItem(title, badge, action) {

    object Factory {

        /**
         * Builds a new list on each call, reading configuration, security and badge state as they
         * are at that moment, so the result is a snapshot rather than something that updates
         * later.
         */
        fun getFullMenu(
            loggedIn: Boolean,
            activity: AppCompatActivity
        ): List<QuickNavItem> {
            val list = mutableListOf<QuickNavItem>()

            // Local helper that appends to list and reads loggedIn from the enclosing call. It
            // adds at most one item per call and adds nothing when a check fails.
            fun addItem(
                imageId: Int,
                title: String,
                action: BaseActionEnum,
                overrideAction: BaseActionEnum? = null,
            ) {

                //Only add if in config and the action is enabled
                val actionToCheck = overrideAction ?: action
                // When overrideAction is given, only the configuration check uses it; the security
                // check and the created item still use action.
                if (ConfigurationInfo.isActionEnabled(actionToCheck)) {
                    // Guests skip the security check entirely, so in the guest branch only the
                    // configuration decides which items appear.
                    if (!loggedIn || (EpicService.checkSecurity(action))) {
                        val item = QuickNavItem(imageId, title, action)

                        //Check badgeCount
                        var count = 0
                        // Guests always get a badge of 0; no badge lookup happens when loggedIn is
                        // false.
                        if (loggedIn) {
                            if (item.badgeKey != BadgeService.BadgeNames.None)
                                // Looks up badges first by the person's accountId, then by the
                                // item's badge key. If the live data, the person, the account
                                // entry or the key is missing, the chain yields null and the count
                                // falls back to 0.
                                count = BadgeService.liveDataBadges.value?.get(EpicService.epicPerson?.accountId)?.get(item.badgeKey)?.count ?: 0
                        }
                        // Assigned after construction because the constructor call above leaves
                        // badge at its default of 0.
                        item.badge = count

                        list.add(item)
                    }
                }
            }

            // Several actions appear in both branches (test results, messages, medications,
            // questionnaires, COVID scheduling, wayfinding), but in a different position in each,
            // so their tile order differs between the two states.
            if (loggedIn) {
                addItem(
                    R.drawable.white_sys_ico_tsres_lns_dkr_cmyk,
                    activity.getString(R.string.test_results),
                    EpicActions.TestResults,
                )
                addItem(
                    R.drawable.white_sys_ico_msgs_lns_dkr_cmyk,
                    activity.getString(R.string.messages),
                    EpicActions.Messages,
                )
                addItem(
                    R.drawable.schedule_white,
                    activity.getString(R.string.appointments),
                    EpicActions.Appointments,
                )
                addItem(R.drawable.white_covid, activity.getString(R.string.covid_scheduling),
                    EpicActions.CovidScheduling,
                )
                addItem(R.drawable.white_employeehealth,
                    activity.getString(R.string.employee_health),
                    EpicWebActions.EmployeeHealth,
                )
                addItem(
                    R.drawable.white_sys_ico_way,
                    activity.getString(R.string.find_your_way),
                    AppActions.Wayfinding,
                )
                addItem(
                    R.drawable.white_bed,
                    activity.getString(R.string.hospital_visit),
                    EpicActions.MyChartNow,
                )
                addItem(
                    R.drawable.white_sys_ico_medpr_lns_dkr_cmyk,
                    activity.getString(R.string.medications),
                    EpicActions.Medications,
                )
                addItem(
                    R.drawable.billing_white,
                    activity.getString(R.string.billing_estimates),
                    EpicActions.Estimates,
                )
                addItem(
                    R.drawable.white_questionnaire,
                    activity.getString(R.string.questionnaires),
                    EpicActions.Questionnaires,
                )
                // Same icon and title as the guest bill-pay entry but a different action,
                // AuthBillPay instead of WebActions.GuestBillPay. Billing estimates likewise
                // switch between EpicActions.Estimates and WebActions.GuestEstimates.
                addItem(
                    R.drawable.white_sys_ico_bill_lns_dkr_cmyk,
                    activity.getString(R.string.bill_pay),
                    EpicActions.AuthBillPay,
                )

            } else {
                addItem(
                    R.drawable.white_sys_ico_fadoc_lns_dkr_cmyk,
                    activity.getString(R.string.find_care),
                    AppActions.FindCare,
                )
                addItem(R.drawable.white_covid, activity.getString(R.string.covid_scheduling),
                    EpicActions.CovidScheduling,
                )
                addItem(
                    R.drawable.white_sys_ico_bill_lns_dkr_cmyk,
                    activity.getString(R.string.bill_pay),
                    WebActions.GuestBillPay,
                )
                addItem(
                    R.drawable.virtual_white,
                    activity.getString(R.string.virtual_visit),
                    EpicWebActions.VirtualVisit,
                )
                addItem(
                    R.drawable.billing_white,
                    activity.getString(R.string.billing_estimates),
                    WebActions.GuestEstimates,
                )
                addItem(
                    R.drawable.white_sys_ico_way,
                    activity.getString(R.string.find_your_way),
                    AppActions.Wayfinding,
                )
                addItem(
                    R.drawable.white_sys_ico_tsres_lns_dkr_cmyk,
                    activity.getString(R.string.test_results),
                    EpicActions.TestResults,
                )
                addItem(
                    R.drawable.white_sys_ico_medpr_lns_dkr_cmyk,
                    activity.getString(R.string.medications),
                    EpicActions.Medications,
                )
                addItem(
                    R.drawable.white_sys_ico_msgs_lns_dkr_cmyk,
                    activity.getString(R.string.messages),
                    EpicActions.Messages,
                )
                addItem(
                    R.drawable.white_questionnaire,
                    activity.getString(R.string.questionnaires),
                    EpicActions.Questionnaires,
                )
            }
            return list
        }
    }

}
