/*
 * Collects a tech support request through a form bound to TechSupportViewModel. onCreate fills the
 * name, email, date of birth and phone fields from values saved in the companion object when they
 * exist, and otherwise from the logged-in user and the patient demographics. It then observes the
 * view model so that submission results show a dialog, processing state shows or hides the shared
 * progress dialog, and date of birth changes move the date picker. onPause writes back only the
 * fields that differ from those defaults, or clears them all after a successful submit, so a draft
 * outlives this activity instance.
 */
package com.zennorel.mobile.activities

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zennorel.mobile.R
import com.zennorel.mobile.databinding.ActivityTechSupportBinding
import com.zennorel.mobile.extensions.ignoreEmpty
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.services.EpicService
import com.zennorel.mobile.viewModels.TechSupportViewModel
import com.zennorel.mobile.viewModels.UserViewModel
import kotlinx.android.synthetic.main.activity_tech_support.*
import java.util.Calendar
import java.util.TimeZone

class TechSupportActivity : UCHActivity() {
    private var techSupportViewModel: TechSupportViewModel? = null
    private var binding: ActivityTechSupportBinding? = null
    
    /**
     * Recomputed on every read: the logged-in Epic user's name, or the guest string. onPause
     * compares against it, so a name equal to this default is never saved.
     */
    private val defaultName: String
        get() {
            return if (EpicService.isLoggedIn()) {
                EpicService.epicUser.name
            } else getString(R.string.guest)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tech_support)
        techSupportViewModel = ViewModelProviders.of(this).get(TechSupportViewModel::class.java)
        binding?.viewmodelTechSupport = techSupportViewModel
        // Keeps the picker in step with the string value. A string that strToDate cannot parse
        // gives null and is ignored, and an equal date is not reassigned.
        techSupportViewModel?.dob?.observe(this, Observer<String> { dobStr ->
            val dob = dob_edit.strToDate(dobStr)
            if (dob != null && dob != dob_edit.selectedDate) {
                dob_edit.selectedDate = dob
            }
        })
        // Name is seeded only when the view model has none yet, so a view model kept across a
        // configuration change keeps what the user typed.
        if (techSupportViewModel?.name?.value == null) {
            if (savedNameText != null) {
                techSupportViewModel?.name?.value = savedNameText
            } else {
                techSupportViewModel?.name?.value = defaultName
            }
        }
        val demographics = UserViewModel.getPatientDemographics()
        // A saved draft value wins; when it is null the demographics value is used instead.
        techSupportViewModel?.email?.value = savedEmailText?.ignoreEmpty() ?: demographics?.email
        techSupportViewModel?.dob?.value = savedDobText?.ignoreEmpty() ?: dob_edit.dateToStr(demographics?.dobAsDate())
        techSupportViewModel?.phone?.value = savedPhoneText?.ignoreEmpty() ?: demographics?.phonePreferred
        // Non-empty saved values are applied again here. Subject and issue have no demographics
        // fallback, so this is the only place they are restored.
        if (!savedEmailText.isNullOrEmpty()) {techSupportViewModel?.email?.value = savedEmailText}
        if (!savedDobText.isNullOrEmpty()) {techSupportViewModel?.dob?.value = savedDobText}
        if (!savedPhoneText.isNullOrEmpty()) {techSupportViewModel?.phone?.value = savedPhoneText}
        if (!savedSubjectText.isNullOrEmpty()) {techSupportViewModel?.subject?.value = savedSubjectText}
        if (!savedIssueText.isNullOrEmpty()) {techSupportViewModel?.issue?.value = savedIssueText}

        toolbar.requestFocus()

        generic_back_button_holder.setOnClickListener { finish() }
        // On true a non-cancelable confirmation appears and its OK button finishes the activity.
        // On false an error appears and the form stays open so the user can retry.
        techSupportViewModel?.submitSuccess?.observe(this, Observer<Boolean> { b ->
            if (b) {
                AlertDialog.Builder(this@TechSupportActivity)
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.submitted)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok) { dialogInterface, i -> finish() }
                    .show()
            } else {
                AlertDialog.Builder(this@TechSupportActivity)
                    .setTitle(R.string.error)
                    .setMessage(R.string.unable_to_submit)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .show()
            }
        })
        // uchDialog is created in UCHActivity.onCreate, so these callbacks rely on super.onCreate
        // having run first.
        techSupportViewModel?.isProcessing?.observe(this, Observer<Boolean> { processing ->
            if (processing) {
                uchDialog.show(R.string.processing, 0)
            } else {
                uchDialog.dismiss()
            }
        })

        //set the datepicker to only accept dates up to today
        val cal = Calendar.getInstance(TimeZone.getDefault())
        // The current moment becomes the latest selectable date.
        dob_edit.selectionDialog.datePicker.maxDate = cal.timeInMillis
        //set the min date to 1/1/1900
        cal.clear()
        // Month is zero-based, so 0 is January. The clear() above resets the time fields, so the
        // minimum is midnight on that day in the default time zone.
        cal.set(1900, 0, 1)
        dob_edit.selectionDialog.datePicker.minDate = cal.timeInMillis
        LogHelper.event("TechSupport.clicked")
    }

    override fun onPause() {
        super.onPause()
        val demographics = UserViewModel.getPatientDemographics()
        // Only an explicit true counts as submitted; null or false leaves the draft saved.
        val wasSubmitted = techSupportViewModel?.submitSuccess?.value == true
        // Each field is kept only when unsent and different from its default. For example, an
        // email equal to demographics.email is saved as null, so the next onCreate refills it from
        // demographics.
        savedNameText = if (!wasSubmitted && techSupportViewModel?.name?.value != defaultName) techSupportViewModel?.name?.value else null
        savedEmailText = if (!wasSubmitted && techSupportViewModel?.email?.value != demographics?.email) techSupportViewModel?.email?.value else null
        savedDobText = if (!wasSubmitted && techSupportViewModel?.dob?.value != dob_edit.dateToStr(demographics?.dobAsDate())) techSupportViewModel?.dob?.value else null
        savedPhoneText = if (!wasSubmitted && techSupportViewModel?.phone?.value != demographics?.phonePreferred) techSupportViewModel?.phone?.value else null
        savedSubjectText = if (!wasSubmitted) techSupportViewModel?.subject?.value else null
        savedIssueText = if (!wasSubmitted) techSupportViewModel?.issue?.value else null
    }

    /**
     * These fields are static: every instance shares them, and they persist after finish() for as
     * long as the process lives.
     */
    companion object {

        //save values between lifecycle state changes - null if no longer needed
        private var savedNameText: String? = null
        private var savedEmailText: String? = null
        private var savedDobText: String? = null
        private var savedPhoneText: String? = null
        private var savedSubjectText: String? = null
        private var savedIssueText: String? = null
    }
}
