/*
 * Builds the app's navigation drawer as a tree of menu items. Each item works out its badge count
 * when it is constructed, and addMenu adds that count into its parent's badge as it attaches the
 * item. The Factory builds the tree under an untitled root: it calls addMenu on the root for
 * top-level sections and on each section for its entries. addMenu drops entries whose title is
 * null or empty or whose action fails EpicService.checkSecurity. The UserViewModel login state
 * decides which sections appear, where the locations section sits and some of the labels, and
 * sections left with no entries are filtered out of the result.
 */
package com.zennorel.mobile.models

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.zennorel.mobile.R
import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.enums.BaseActionEnum
import com.zennorel.mobile.enums.EpicActions
import com.zennorel.mobile.enums.EpicWebActions
import com.zennorel.mobile.enums.WebActions
import com.zennorel.mobile.services.BadgeService
import com.zennorel.mobile.services.EpicEnvironmentOverrideService
import com.zennorel.mobile.services.EpicService
import com.zennorel.mobile.viewModels.UserViewModel

import epic.mychart.android.library.api.shared.IWPPerson

class HamburgerMenuItem(
    title          : String,
    val children   : ArrayList<HamburgerMenuItem>? = null,
    override var badge : Int = 0,
    actionEnum     : BaseActionEnum? = null,
    var parent     : HamburgerMenuItem? = null,
    var person     : IWPPerson? = null
): MenuItem(title, badge, actionEnum){

  /**
   * Only a badge of 0 is recomputed, so a nonzero value passed in is kept. An item with a person
   * gets that account's total count. Otherwise, when badgeKey is not None and the user is logged
   * in, the count is read from liveDataBadges under the current account and then under badgeKey,
   * and a missing level at any step leaves 0. For example, a stored count of 3 under this item's
   * key gives a badge of 3.
   */
  init {
    if (badge == 0){
      // This local shadows the badge property; the assignment to this.badge at the end is what
      // stores the result.
      var badge = 0
      if (person != null){
        val acct = person!!.accountId
        badge = BadgeService.getTotalBadgeCountForPatient(acct)
      }
      else if (badgeKey != BadgeService.BadgeNames.None && EpicService.isLoggedIn()) {
        val badgeList = BadgeService.liveDataBadges.value
        if (badgeList != null) {
          val epicPerson = EpicService.epicPerson
          val badges = badgeList.get(epicPerson?.accountId)
          if (badges != null) {
            val badgeItem = badges.get(badgeKey)
            badge = badgeItem?.count ?: 0
          }
        }
      }
      this.badge = badge
    }
  }

  /**
   * Returns null and adds nothing when the title is null or empty or when checkSecurity rejects
   * the action. hasChildren gives the new item an empty child list, which it needs before addMenu
   * can be called on it in turn.
   */
  fun addMenu(title: String?, actionEnum : BaseActionEnum? = null, hasChildren: Boolean = false, person : IWPPerson? = null ): HamburgerMenuItem?{
    if (title.isNullOrEmpty() || !EpicService.checkSecurity(actionEnum)){
      return null
    }

    val item = HamburgerMenuItem(title, if (hasChildren) { ArrayList() } else null, actionEnum = actionEnum, person = person)
    // Throws if this item was built without a child list. The child's constructor has already
    // computed its badge, so the next step rolls that count into this item's total.
    children!!.add(item)
    badge += item.badge
    return item
  }

  object Factory {
    /**
     * Each call builds a fresh tree from string resources and the current login and proxy state.
     * The returned list holds the root's surviving children in the order they were added, which is
     * the display order.
     */
    fun getFullMenu(activity: AppCompatActivity): List<HamburgerMenuItem> {
      val root = HamburgerMenuItem(
        "",
        ArrayList()
      )
      val userModel = ViewModelProviders.of(activity).get(UserViewModel::class.java)
      val loggedIn = userModel.isLoggedIn()
      // Sections are created with hasChildren so that apply can append their entries; the !!
      // relies on addMenu returning the item.
      val healthRecord = root.addMenu(activity.getString(R.string.health_record), hasChildren = true)!!
      healthRecord.apply {
        addMenu(activity.getString(R.string.advance_care_planning), AppActions.AdvanceCare)
        addMenu(activity.getString(R.string.upcoming_tests), EpicWebActions.UpcomingOrders)
        addMenu(activity.getString(R.string.test_results), EpicActions.TestResults)
        addMenu(activity.getString(R.string.health_summary), EpicActions.HealthSummary)
        addMenu(activity.getString(R.string.letters), EpicActions.Letters)
        addMenu(activity.getString(R.string.medications), EpicActions.Medications)
        addMenu(activity.getString(R.string.manage_my_pharmacy), EpicWebActions.ManageMyPharmacy)
        addMenu(activity.getString(R.string.preventative_care), EpicActions.HealthMaintenance)
        addMenu(activity.getString(R.string.medical_history), EpicWebActions.MedicalHistory)
        addMenu(activity.getString(R.string.contact_lens), EpicWebActions.EyeglassContactsRX)
        addMenu(activity.getString(R.string.eyeglass), EpicWebActions.EyeglassRX)
      }
      root.addMenu(activity.getString(R.string.hospital_visit), EpicActions.MyChartNow)

      val tools = root.addMenu(activity.getString(R.string.tools), hasChildren = true)!!
      tools.apply {
        addMenu(activity.getString(R.string.share_everywhere), EpicActions.ShareEverywhere)
        addMenu(activity.getString(R.string.documents), EpicActions.Documents)
        addMenu(activity.getString(R.string.health_trends), EpicWebActions.HealthTrends)
        addMenu(activity.getString(R.string.questionnaires), EpicActions.Questionnaires)
        addMenu(
          activity.getString(R.string.research_opportunities),
          EpicWebActions.ResearchOpportunities
        )
        addMenu(activity.getString(R.string.track_my_health), EpicActions.TrackHealth)
        addMenu(activity.getString(R.string.reminders_and_goals), EpicActions.ToDo)
        addMenu(activity.getString(R.string.family_access_settings), EpicActions.FamilyAccess)
        addMenu(activity.getString(R.string.education), EpicActions.Education)
        addMenu(activity.getString(R.string.employee_health), EpicWebActions.EmployeeHealth)
        addMenu(
          activity.getString(R.string.research_preferences),
          EpicWebActions.ResearchPreferences
        )
        addMenu(
          activity.getString(R.string.request_family_access),
          EpicWebActions.RequestAccountAccess
        )

      }

      val appointments = root.addMenu(activity.getString(R.string.appointments), hasChildren = true)!!
      appointments.apply {
        addMenu(activity.getString(R.string.schedule_appointment), EpicActions.Scheduling)
        addMenu(activity.getString(R.string.covid_scheduling), EpicActions.CovidScheduling)
        addMenu(activity.getString(R.string.appointments_and_notes), EpicActions.Appointments)
      }

      // The locations section is created in one of two places, so its position changes: before
      // Messages when logged out and after Settings when logged in. Its entries are filled in
      // afterwards in either case.
      var locations: HamburgerMenuItem? = null
      if (!loggedIn) {
        locations = root.addMenu(activity.getString(R.string.find_care),hasChildren = true)
      }
      root.addMenu(activity.getString(R.string.messages), EpicActions.Messages)
      val billing = root.addMenu(activity.getString(R.string.billing), hasChildren = true)!!
      billing.apply {
        addMenu(activity.getString(R.string.billing_summary), EpicActions.AuthBillPay)
        addMenu(activity.getString(R.string.estimates), EpicActions.Estimates)
        addMenu(activity.getString(R.string.insurance_summary), EpicActions.InsuranceSummary)
        addMenu(activity.getString(R.string.pay_as_guest), WebActions.GuestBillPay)
        // This reuses the label of the earlier estimates entry, because addMenu does not check
        // titles for duplicates; each of the two is added if it passes checkSecurity.
        addMenu(activity.getString(R.string.estimates), WebActions.GuestEstimates)
      }

      val settings = root.addMenu(activity.getString(R.string.settings), hasChildren = true)!!
      settings.apply {
        addMenu(activity.getString(R.string.mobile_settings), EpicActions.Settings)
        addMenu(activity.getString(R.string.personal_information), EpicActions.PersonalInformation)
        addMenu(activity.getString(R.string.link_accounts), EpicActions.LinkMyAccounts)
      }
      if (loggedIn) {
        locations = root.addMenu(activity.getString(R.string.locations_and_services), hasChildren = true)
      }

      if (locations != null){
        locations.apply {
          addMenu(activity.getString(R.string.find_your_way), AppActions.Wayfinding)
          addMenu(activity.getString(R.string.find_uc), AppActions.FindUrgentCare)
          addMenu(activity.getString(R.string.find_emergancy_room), AppActions.FindEmergencyRoom)
          addMenu(activity.getString(R.string.find_ph), AppActions.FindPharmacy)
          // Only the labels depend on login state; the actions stay FindALocation and FindADoctor
          // either way.
          addMenu(if (loggedIn) activity.getString(R.string.search_locations)  else activity.getString(R.string.find_a_location), WebActions.FindALocation)
          addMenu(if (loggedIn) activity.getString(R.string.search_doctors)  else activity.getString(R.string.find_a_doctor), WebActions.FindADoctor)

        }
      }

      val support = root.addMenu(activity.getString(R.string.support), hasChildren = true)!!
      support.apply {
        addMenu(activity.getString(R.string.tech_support), AppActions.TechSupport)
        addMenu(
          activity.getString(R.string.terms_and_conditions),
          WebActions.TermsAndConditions
        )
        addMenu(activity.getString(R.string.privacy_policy), WebActions.PrivacyPolicy)
        addMenu(activity.getString(R.string.faq), WebActions.FrequentlyAskedQuestions)
        addMenu(activity.getString(R.string.legal_notices), AppActions.LegalNotices)
      }

      // Adds one SwitchAccount entry per person in personList, skipping the person whose account
      // id matches the current Epic person. Each entry keeps its person, so its constructor sets
      // its badge to that patient's total.
      if (loggedIn && userModel.hasProxies){
        val epicPerson = EpicService.epicPerson
        val epicAcct = epicPerson?.accountId ?: ""
        val familyMenu = root.addMenu(activity.getString(R.string.family_information), hasChildren = true)!!
        for (p in userModel.personList){
          if (p.accountId == epicAcct) {
            continue
          }
          familyMenu.addMenu(p.name, AppActions.SwitchAccount, person = p)
        }
      }

      // Both Logout and Login are offered to addMenu, and checkSecurity decides whether each one
      // stays.
      root.addMenu(activity.getString(R.string.logout), AppActions.Logout)
      root.addMenu(activity.getString(R.string.login), AppActions.Login)
      root.addMenu(Version("5.3.542").versionDisplayName, null)
      // When there is no saved web server the title is null, so addMenu adds nothing.
      root.addMenu(EpicEnvironmentOverrideService().getSavedWebServer()?.name)

      // Drop sections that ended up without any children
      val rawMenu = root.children!!
      // Leaf entries have null children and count as size 1, so they stay; a section whose entries
      // were all rejected has size 0 and is removed. For example, if all three appointment entries
      // fail checkSecurity, Appointments disappears from the result.
      return rawMenu.filter {
        (it.children?.size ?: 1) > 0
      }.toList()
    }
  }
}
