/*
 * Menu of care-finding options in which each button carries its navigation action in its tag, and
 * buttonClicked passes the clicked view's tag to NavigationService. Five buttons are tagged only
 * when ConfigurationInfo reports their action enabled and are otherwise removed with GONE. The
 * location, doctor and appointment buttons are always tagged.
 */
package com.zennorel.mobile.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.zennorel.mobile.R
import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.enums.BaseActionEnum
import com.zennorel.mobile.enums.EpicActions
import com.zennorel.mobile.enums.EpicWebActions
import com.zennorel.mobile.enums.WebActions
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.services.NavigationService

class FindCareActivity : UCHActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_find_care)

    findViewById<LinearLayout>(R.id.generic_back_button_holder).setOnClickListener {
      finish()
    }

    // A disabled button gets no tag, so buttonClicked would find null for it and do nothing.
    if(ConfigurationInfo.isActionEnabled(EpicWebActions.VirtualVisit)) {
      findViewById<Button>(R.id.virtual_visit_button).tag = EpicWebActions.VirtualVisit
    } else {
      findViewById<Button>(R.id.virtual_visit_button).visibility = View.GONE
    }

    if(ConfigurationInfo.isActionEnabled(EpicActions.CovidScheduling)) {
      findViewById<Button>(R.id.find_covid_scheduling_button).tag = EpicActions.CovidScheduling
    } else {
      findViewById<Button>(R.id.find_covid_scheduling_button).visibility = View.GONE
    }

    if(ConfigurationInfo.isActionEnabled(AppActions.FindUrgentCare)) {
      findViewById<Button>(R.id.find_urgent_care_button).tag = AppActions.FindUrgentCare
    } else {
      findViewById<Button>(R.id.find_urgent_care_button).visibility = View.GONE
    }

    if(ConfigurationInfo.isActionEnabled(AppActions.FindEmergencyRoom)) {
      findViewById<Button>(R.id.find_er_button).tag = AppActions.FindEmergencyRoom
    } else {
      findViewById<Button>(R.id.find_er_button).visibility = View.GONE
    }

    if(ConfigurationInfo.isActionEnabled(AppActions.FindPharmacy)) {
      findViewById<Button>(R.id.find_pharmacy_button).tag = AppActions.FindPharmacy
    } else {
      findViewById<Button>(R.id.find_pharmacy_button).visibility = View.GONE
    }

    // These three buttons are tagged without any configuration check.
    findViewById<Button>(R.id.find_location_button).tag = WebActions.FindALocation
    findViewById<Button>(R.id.find_doctor_button).tag = WebActions.FindADoctor
    findViewById<Button>(R.id.make_appointment_button).tag = EpicActions.Scheduling
  }

  /**
   * Has the signature of a View click handler; the safe cast makes views whose tag is missing or
   * not a BaseActionEnum do nothing.
   */
  fun buttonClicked (view: View){
    val action = view.tag as? BaseActionEnum
    if(action != null) {
      NavigationService.navigate(this, action)
    }
  }
}
