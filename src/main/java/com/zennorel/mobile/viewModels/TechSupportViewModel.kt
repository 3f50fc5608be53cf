/*
 * Holds the tech support form's values as LiveData. submit() checks the required ones and shows or
 * hides each one's marker. Only when all are filled does it build a memo and hand it to
 * TechSupportService, together with the submitSuccess and isProcessing LiveData.
 */
package com.zennorel.mobile.viewModels

import android.view.View
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zennorel.mobile.services.TechSupportService

/**
 * The tech support form: its fields (bound two-way to the layout), the "required" markers and the
 * submission's state.
 */
class TechSupportViewModel : ViewModel() {
    val name = MutableLiveData<String>()
    val email = MutableLiveData<String>()
    val dob = MutableLiveData<String>()
    val phone = MutableLiveData<String>()
    val subject = MutableLiveData<String>()
    val issue = MutableLiveData<String>()

    val nameRequiredVisibility = ObservableField(View.GONE)
    val emailRequiredVisibility = ObservableField(View.GONE)
    val dobRequiredVisibility = ObservableField(View.GONE)
    val subjectRequiredVisibility = ObservableField(View.GONE)
    val issueRequiredVisibility = ObservableField(View.GONE)

    /**
     * These are passed on to TechSupportService with the request.
     */
    val submitSuccess = MutableLiveData<Boolean>()
    val isProcessing = MutableLiveData<Boolean>()

    /** Marks each empty required field; sends the issue only when none is empty. */
    fun submit(view: View) {
        // Phone is not in this list, so it is the one optional field.
        val required = listOf(name to nameRequiredVisibility, email to emailRequiredVisibility,
            dob to dobRequiredVisibility, subject to subjectRequiredVisibility, issue to issueRequiredVisibility)
        var complete = true
        // The loop does not stop at the first gap, so every marker is updated in one tap.
        for ((field, visibility) in required) {
            // A value of only spaces counts as missing, the same as null.
            val missing = field.value.isNullOrBlank()
            visibility.set(if (missing) View.VISIBLE else View.GONE)
            complete = complete && !missing
        }
        if (!complete) return

        // With phone null, the line reads "Phone: " followed by nothing, and the issue text
        // follows after a blank line.
        val memo = "Email: ${email.value}\nDate of birth: ${dob.value}\nPhone: ${phone.value ?: ""}\n\n${issue.value}"
        // The loop returned early for a null or blank name or subject, so the !! here relies on
        // that check.
        TechSupportService.submitTechSupportIssue(name.value!!, subject.value!!, memo, submitSuccess, isProcessing)
    }
}
