/*
 * Builds the form for reserving a place in an urgent-care patient queue at one location, and posts
 * it to the server. onCreate fills the header, time list and reason list from the location chosen
 * by the "locationId" extra, prefills the patient's details from stored demographics, and wires
 * every listener. validateField checks single fields as their values change, and validate runs all
 * the checks again when submit is pressed. getFormData turns a valid form into a PatientQueueInfo,
 * and didClickSubmit sends it asynchronously and routes the reply to submitSuccess or submitError.
 * availableDates and hospitalId are set in onCreate and only read later, at submit.
 */
package com.zennorel.mobile.activities

import android.content.res.ColorStateList
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.view.OneShotPreDrawListener

import com.google.android.material.textfield.TextInputLayout
import com.zennorel.mobile.R
import com.zennorel.mobile.enums.EpicWebActions
import com.zennorel.mobile.extensions.makeLinks
import com.zennorel.mobile.extensions.value
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.HtmlHelper
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.models.PatientQueueInfo
import com.zennorel.mobile.models.PatientQueueResponse
import com.zennorel.mobile.models.PatientQueueSettings
import com.zennorel.mobile.models.WebActionProperties
import com.zennorel.mobile.services.APIService
import com.zennorel.mobile.services.LocationService
import com.zennorel.mobile.services.NavigationService
import com.zennorel.mobile.viewModels.UserViewModel
import com.zennorel.mobile.views.UCHEditText
import com.zennorel.mobile.views.UCHSelectDate
import com.zennorel.mobile.views.UCHSelectItem

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LocationScheduleActivity : UCHActivity() {
    // Keeps clicking the touched view while it stays pressed
    class TextMessageLongPressListener : View.OnTouchListener {
        /**
         * A non-null _handler means a repeat is pending. It is also the flag that makes a second
         * ACTION_DOWN be ignored until the matching ACTION_UP.
         */
        private var _handler: Handler? = null
        private var _currentView: View? = null

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (_handler != null) return true
                    _handler = Handler()
                    _currentView = v
                    // The first repeat fires after a 500 ms hold, and postAction then reschedules
                    // every 100 ms. Holding for one second therefore gives about six repeated
                    // clicks, at 500, 600 … 1000 ms.
                    _handler?.postDelayed(_action, 500)
                }
                MotionEvent.ACTION_UP -> {
                    // Only ACTION_UP stops the repeats here. Other actions, such as a cancel, fall
                    // through, and postAction then stops on its own once the view is no longer
                    // pressed.
                    val handler = _handler ?: return true
                    handler.removeCallbacks(_action)
                    _handler = null
                    _currentView = null
                }
            }
            // Returning false leaves the event to the view, so its own pressed state still
            // updates. postAction depends on that pressed state.
            return false
        }

        /**
         * One Runnable instance is kept so that removeCallbacks can find and cancel the exact
         * callback that was posted.
         */
        private val _action = Runnable { postAction() }

        private fun postAction() {
            val view = _currentView
            // The view was released or the listener was reset, so the chain is torn down instead
            // of being rescheduled.
            if (view == null || !view.isPressed) {
                _handler?.removeCallbacks(_action)
                _handler = null
                _currentView = null
                return
            }

            view.callOnClick()

            _handler?.postDelayed(_action, 100)
        }
    }

    /**
     * The setter swaps the large and small header layouts and relabels the toggle. The initial
     * true does not run the setter, so the layout file must already start in the expanded state.
     */
    var isHeaderExpanded: Boolean = true
        set(expanded) {
            if (expanded) {
                findViewById<LinearLayout>(R.id.headerExpandedLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.headerSmallLayout).visibility = View.GONE
                findViewById<TextView>(R.id.lessButton).text = getString(R.string.ls_less)
            }
            else {
                findViewById<LinearLayout>(R.id.headerExpandedLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.headerSmallLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.lessButton).text = getString(R.string.ls_more)
            }

            field = expanded
        }

    /**
     * Clinic id from the location's queue settings. It stays null when no location is found, and
     * getFormData then sends 0.
     */
    var hospitalId: Int? = null
    val additionalPatients = mutableSetOf<AdditionalPatient>()
    /**
     * Bounds in minutes for the text-message field. The max error message divides by 60, so 360 is
     * shown as 6 hours.
     */
    val textMessageMinutesMin = 20
    val textMessageMinutesMax = 360
    /**
     * Kept parallel to the time picker's items: picker index i stands for availableDates[i].
     * getFormData relies on this.
     */
    var availableDates: List<Date>? = null
    /**
     * Each of these fields gets a live validator below, and validate checks all of them on submit.
     */
    var inputFields: List<TextInputLayout> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_schedule)

        inputFields = listOf(
                findViewById(R.id.firstNameInput),
                findViewById(R.id.lastNameInput),
                findViewById(R.id.phoneNumberInput),
                findViewById(R.id.dobInput),
                findViewById(R.id.emailInput),
                findViewById(R.id.timeInput),
                findViewById(R.id.reasonForVisitInput),
                findViewById(R.id.textMessageInput))

        val firstNameInput: TextInputLayout = findViewById(R.id.firstNameInput)
        firstNameInput.setErrorTextColor(ColorStateList.valueOf(resources.getColor(R.color.TextboxText1)))

        // The extra defaults to -1 when absent. The location then stays null, and the header, the
        // time and reason lists, and hospitalId are all left unset.
        val locationId = intent.getIntExtra("locationId", -1)
        val location =
                if (locationId >= 0) LocationService.liveDataLocations.value?.get("uc")?.get(locationId)
                else null

        location?.also {
            val urgentCareName: TextView = findViewById(R.id.urgentCareName)
            urgentCareName.text = it.name

            val urgentCareAddress: TextView = findViewById(R.id.urgentCareAddress)
            urgentCareAddress.text = "${it.address}\n${it.city}, ${it.state} ${it.zip}"

            val urgentCarePhone: TextView = findViewById(R.id.urgentCarePhone)
            urgentCarePhone.text = HtmlHelper.fromHtml("<u>${it.telephone}</ul>")
            urgentCarePhone.setOnClickListener {
                // Reads the view's current text at click time, not the value captured when the
                // listener was set.
                val phone = findViewById<TextView>(R.id.urgentCarePhone).text
                Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:$phone")
                    // The dial screen is started only if some app can handle ACTION_DIAL.
                    // Otherwise the tap does nothing.
                    if (this.resolveActivity(packageManager) != null) {
                        startActivity(this)
                    }
                }
            }

            availableDates = it.queueSettings?.availableTimesAsDates()
            // Times are shown in 12-hour form, for example 14:05 becomes "2:05 PM". The list keeps
            // the order of availableDates.
            val format = SimpleDateFormat("h:mm a")
            val displayTimes = availableDates?.map { time ->
                format.format(time)
            }

            val timeInputSelect = findViewById<TextInputLayout>(R.id.timeInput).editText as? UCHSelectItem
            timeInputSelect?.items = displayTimes ?: listOf()

            val reasonForVisitSelect = findViewById<TextInputLayout>(R.id.reasonForVisitInput).editText as? UCHSelectItem
            reasonForVisitSelect?.items = it.queueSettings?.reasonsForVisit ?: listOf()

            hospitalId = it.queueSettings?.clinicId

            // The bold header line is shown only when the configured text is non-empty; otherwise
            // it keeps its layout visibility.
            var headerText: CharSequence = ConfigurationInfo.patientQueueHeader()
            if (headerText.isNotEmpty()) {
                findViewById<TextView>(R.id.headerBold).text = headerText
                findViewById<TextView>(R.id.headerBold).visibility = View.VISIBLE
            }

            it.queueSettings?.specialNote?.let { note ->
                if (note.isNotEmpty()) {
                    findViewById<TextView>(R.id.specialNote).text = note
                    findViewById<TextView>(R.id.specialNote).visibility = View.VISIBLE
                }
            }
        }

        // When stored demographics exist, names, phone, email and birth date are prefilled, so the
        // user only has to confirm them.
        UserViewModel.patientDemographics?.let {
            findViewById<TextInputLayout>(R.id.firstNameInput).editText?.setText(it.firstName)
            findViewById<TextInputLayout>(R.id.lastNameInput).editText?.setText(it.lastName)
            findViewById<TextInputLayout>(R.id.phoneNumberInput).editText?.setText(it.phonePreferred)
            findViewById<TextInputLayout>(R.id.emailInput).editText?.setText(it.email)
            val dobInput = findViewById<TextInputLayout>(R.id.dobInput).editText as? UCHSelectDate
            dobInput?.selectedDate = it.dobAsDate()
        }

        val phoneInput: TextInputLayout = findViewById(R.id.phoneNumberInput)
        // Reformats the phone number as it is typed, using the platform's formatting for the
        // device locale.
        phoneInput?.editText?.addTextChangedListener(PhoneNumberFormattingTextWatcher())

        val title = getString(R.string.reserve)
        val genericTitle = findViewById<TextView>(R.id.generic_title)
        // Runs once, just before the first draw, when the title's width is known. If the title
        // would be wider than the view, for example 300 px of text in 250 px, the padding view is
        // hidden to give it room.
        OneShotPreDrawListener.add(genericTitle) {
            findViewById<View>(R.id.padding_view).visibility =
                if (genericTitle.paint.measureText(title) > genericTitle.width) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.generic_title).text = title
        }

        findViewById<TextInputLayout>(R.id.firstNameInput).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus)
                validateField(findViewById<TextInputLayout>(R.id.firstNameInput))
        }

        findViewById<LinearLayout>(R.id.generic_back_button_holder).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.addPatientButton).setOnClickListener {
            addAdditionalPatient()
        }

        findViewById<Button>(R.id.submitButton).setOnClickListener {
            didClickSubmit()
        }

        // Submit works only while the 911 review box is checked. At 0.25 alpha the button appears
        // dimmed while it is disabled.
        findViewById<CheckBox>(R.id.review911Checkbox).setOnCheckedChangeListener { _, isChecked ->
            findViewById<Button>(R.id.submitButton).isEnabled = isChecked

            if (isChecked)
                findViewById<Button>(R.id.submitButton).alpha = 1.0f
            else
                findViewById<Button>(R.id.submitButton).alpha = 0.25f
        }

        findViewById<Button>(R.id.textMessageInc).setOnClickListener {
            // Adds one minute only while below the max. Text that is not an integer is ignored, so
            // a click on it does nothing.
            findViewById<TextInputLayout>(R.id.textMessageInput)?.editText?.text.toString().toIntOrNull()?.also {
                if (it < textMessageMinutesMax)
                    findViewById<TextInputLayout>(R.id.textMessageInput)?.editText?.setText((it + 1).toString())

            }
        }

        // Holding the button repeats this click listener through TextMessageLongPressListener.
        findViewById<Button>(R.id.textMessageInc).setOnTouchListener(TextMessageLongPressListener())

        findViewById<Button>(R.id.textMessageDec).setOnClickListener {
            findViewById<TextInputLayout>(R.id.textMessageInput)?.editText?.text.toString().toIntOrNull()?.also {
                if (it > textMessageMinutesMin)
                    findViewById<TextInputLayout>(R.id.textMessageInput)?.editText?.setText((it - 1).toString())

            }
        }

        findViewById<Button>(R.id.textMessageDec).setOnTouchListener(TextMessageLongPressListener())

        findViewById<TextView>(R.id.lessButton).setOnClickListener {
            isHeaderExpanded = !isHeaderExpanded
        }

        findViewById<TextInputLayout>(R.id.textMessageInput)?.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) {
            }
            // Disables − at the minimum (20) and + at the maximum (360). Non-integer text leaves
            // both buttons as they were.
            override fun afterTextChanged(text: Editable?) {
                text.toString().toIntOrNull()?.also {
                    findViewById<Button>(R.id.textMessageDec).isEnabled = it > textMessageMinutesMin
                    findViewById<Button>(R.id.textMessageInc).isEnabled = it < textMessageMinutesMax
                }
            }
        })

        val review911Label = findViewById<TextView>(R.id.review911Label)
        review911Label.makeLinks(
                Pair(getString(R.string.when_to_call_911).toLowerCase(), View.OnClickListener {
                    NavigationService.launchGenericWebView(WebActionProperties(ConfigurationInfo.review911Url(), getString(R.string.when_to_call_911)), this)
        }))

        findViewById<TextView>(R.id.headerExpanded).apply {
            text = HtmlHelper.fromHtmlRaw(R.raw.locationscheduling_fullheader)
            makeLinks(
                Pair(getString(R.string.ls_click_for_more_info), View.OnClickListener {
                    NavigationService.navigate(this@LocationScheduleActivity, EpicWebActions.VirtualVisit)
                    // The screen closes only for a logged-in user, so that a signed-out user who
                    // comes back still finds the form.
                    if(UserViewModel().isLoggedIn)
                        finish()
                }),
                Pair(getString(R.string.ls_zennorel_visitor), View.OnClickListener {
                    NavigationService.launchGenericWebView(
                        WebActionProperties(ConfigurationInfo.visitationPolicyUrl(), getString(R.string.zennorel_visit_policy)),
                        this@LocationScheduleActivity
                    )
                }),
                Pair(getString(R.string.ls_need_911), View.OnClickListener {
                    NavigationService.launchGenericWebView(
                        WebActionProperties(ConfigurationInfo.review911Url(), getString(R.string.when_to_call_911)),
                        this@LocationScheduleActivity
                    )
                } )
            )
        }

        // Every listed field is revalidated on each value change, so its errors appear and clear
        // while the user types.
        inputFields.forEach { field ->
            (field.editText as? UCHEditText)?.setOnValueChangedListener {
                validateField(field)
            }
        }

        // A birth date can be no later than now and no earlier than 1 January 1900.
        val maxDateCalendar = Calendar.getInstance(TimeZone.getDefault())
        findViewById<UCHSelectDate>(R.id.dobInputSelectDate).selectionDialog.datePicker.maxDate = maxDateCalendar.timeInMillis

        // clear() resets every field, time included, so the minimum lands on midnight of that day.
        // Month 0 is January.
        maxDateCalendar.clear()
        maxDateCalendar[1900, 0] = 1

        findViewById<UCHSelectDate>(R.id.dobInputSelectDate).selectionDialog.datePicker.minDate = maxDateCalendar.timeInMillis
    }

    /**
     * One inflated row holding a first and last name for an extra patient. Its name fields
     * validate themselves as they change.
     */
    inner class AdditionalPatient {
        /**
         * Inflated with no parent, so the row only gets margin layout params once it is added to
         * formContainer.
         */
        val view: View = layoutInflater.inflate(R.layout.additional_patient, null)
        val firstNameInput: TextInputLayout = view.findViewById(R.id.firstNameInput)
        val lastNameInput: TextInputLayout = view.findViewById(R.id.lastNameInput)
        val removeButton: Button = view.findViewById(R.id.removeButton)

        val firstName: String
            get() = firstNameInput.editText?.text.toString()

        val lastName: String
            get() = lastNameInput.editText?.text.toString()

        init {
            (firstNameInput.editText as? UCHEditText)?.setOnValueChangedListener {
                validateField(firstNameInput)
            }

            (lastNameInput.editText as? UCHEditText)?.setOnValueChangedListener {
                validateField(lastNameInput)
            }
        }
    }

    private fun addAdditionalPatient() {
        // The row's remove handler deletes it from both the set and the layout, and shows the add
        // button again.
        val additionalPatient = AdditionalPatient()
        additionalPatient.removeButton.setOnClickListener {
            additionalPatients.remove(additionalPatient)
            findViewById<LinearLayout>(R.id.formContainer).removeView(additionalPatient.view)
            findViewById<LinearLayout>(R.id.addPatientButton).visibility = View.VISIBLE
        }

        // The row is inserted just above the add button, so the rows stack in order between the
        // form and the button.
        val index = findViewById<LinearLayout>(R.id.formContainer).indexOfChild(findViewById<LinearLayout>(R.id.addPatientButton))
        findViewById<LinearLayout>(R.id.formContainer).addView(additionalPatient.view, index)
        (additionalPatient.view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            this.setMargins(0, (findViewById<LinearLayout>(R.id.addPatientButton).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0, 0, 0)
        }
        additionalPatients.add(additionalPatient)

        // At most two extra patients are allowed: adding the second hides the add button.
        if (additionalPatients.size >= 2)
            findViewById<LinearLayout>(R.id.addPatientButton).visibility = View.GONE
    }

    /**
     * Every check runs, with no stop at the first failure, so all errors show at once. The result
     * is true only when every field passes.
     */
    private fun validate(): Boolean {
        var valid = true

        for (input in inputFields) {
            if (!validateField(input))
                valid = false
        }

        for (patient in additionalPatients) {
            if (!validateField(patient.firstNameInput))
                valid = false

            if (!validateField(patient.lastNameInput))
                valid = false
        }

        return valid
    }

    /**
     * Chooses the rule by identity of the field. Text-message minutes must be an integer within
     * bounds, the phone must match a pattern, an email is optional but must be well formed, and
     * any other field is required. Fields that pass have their error cleared.
     */
    internal fun validateField(field: TextInputLayout): Boolean {
        if (field == findViewById<TextInputLayout>(R.id.textMessageInput)) {
            val minutes = field?.editText?.text.toString().toIntOrNull()
            val errorMessage = when {
                minutes == null -> getString(R.string.invalid_integer)
                // For example, 15 gives the min message with 20. A value of 400 gives the max
                // message with 6, which is 360 / 60.
                minutes < textMessageMinutesMin ->  String.format(getString(R.string.invalid_min_time), textMessageMinutesMin)
                minutes > textMessageMinutesMax ->  String.format(getString(R.string.invalid_max_time), textMessageMinutesMax / 60)
                else -> null
            }

            if (errorMessage != null) {
                findViewById<TextView>(R.id.textMessageError).text = errorMessage
                findViewById<TextView>(R.id.textMessageError).visibility = View.VISIBLE
            }
            else
                findViewById<TextView>(R.id.textMessageError).visibility = View.INVISIBLE

            return errorMessage == null
        }
        else if (field == findViewById<TextInputLayout>(R.id.phoneNumberInput)) {
            // The whole string must match: ten digits, the area code optionally in parentheses,
            // and an optional space, dash, dot or slash after the first and second groups. For
            // example, "(212) 555-0100" and "212.555.0100" both match.
            val regex = """((\(\d{3}\)?)|(\d{3}))([\s-./]?)(\d{3})([\s-./]?)(\d{4})""".toRegex()
            if (!regex.matches(field.editText?.text.toString())) {
                field.isErrorEnabled = true
                field.error = getString(R.string.invalid_phone)
                return false
            }
            else
                field.isErrorEnabled = false
        }
        else if (field == findViewById<TextInputLayout>(R.id.emailInput)) {
            var valid = true
            // An empty email is accepted. Only non-empty text is trimmed, written back, and then
            // checked.
            if ((field.editText?.text ?: "").isNotEmpty()) {
                field.editText?.setText(field.editText?.text?.trim())

                val regex = """[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\.[A-Za-z]{2,64}""".toRegex()
                if (!regex.matches(field.editText?.text.toString())) {
                    field.isErrorEnabled = true
                    field.error = getString(R.string.invalid_email)
                    valid = false
                }
            }

            if (valid)
                field.isErrorEnabled = false

            return valid
        }
        else if (field != findViewById<TextInputLayout>(R.id.emailInput))
            if ((field.editText?.text ?: "").isEmpty()) {
                field.isErrorEnabled = true
                // The message is the field's hint plus the required suffix. When the field has no
                // hint, a generic "field" string is used instead.
                field.error = "${field.hint ?: getString(R.string.field)} ${getString(R.string.is_required)}"
                return false
            }
            else
                field.isErrorEnabled = false

        return true
    }

    /**
     * Returns null whenever validate fails. Otherwise it returns a fully filled PatientQueueInfo,
     * which depends on the checks having passed.
     */
    private fun getFormData(): PatientQueueInfo? {
        if (!validate())
            return null

        val patientQueueInfo = PatientQueueInfo()
        patientQueueInfo.hospitalId = hospitalId ?: 0
        patientQueueInfo.firstName = findViewById<TextInputLayout>(R.id.firstNameInput).value()
        patientQueueInfo.lastName = findViewById<TextInputLayout>(R.id.lastNameInput).value()

        val timeInputSelect = findViewById<TextInputLayout>(R.id.timeInput).editText as? UCHSelectItem
        // The picker's selected index looks up the real Date in availableDates, which runs
        // parallel to the picker's display strings.
        val selectedTime = availableDates?.get(timeInputSelect?.selectedIndex!!)
        patientQueueInfo.aptTime = PatientQueueSettings.dateFormat.format(selectedTime)

        patientQueueInfo.phoneNumber = findViewById<TextInputLayout>(R.id.phoneNumberInput).value()
        patientQueueInfo.email = findViewById<TextInputLayout>(R.id.emailInput).value()

        // Age in whole 365-day years
        val age = (findViewById<TextInputLayout>(R.id.dobInput).editText as? UCHSelectDate)?.selectedDate?.let {dob ->
            (Date().time - dob.time) / 1000.0 / (365 * 24 * 60 * 60)
        }
        // For example, a birth date 3,653 days ago gives about 10.008, and toInt truncates that to
        // 10.
        if (age != null)
            patientQueueInfo.age = age.toInt()

        patientQueueInfo.reasonForVisit = (findViewById<TextInputLayout>(R.id.reasonForVisitInput).editText as? UCHSelectItem)?.selectedItem as String
        // Already checked by validateField to be an integer between 20 and 360.
        patientQueueInfo.pagerMinutes = findViewById<TextInputLayout>(R.id.textMessageInput).value().toInt()

        additionalPatients.forEach {
            // Each extra patient is sent as a single "first last" string.
            patientQueueInfo.additionalPatients.add("${it.firstName} ${it.lastName}")
        }

        return patientQueueInfo
    }

    private fun didClickSubmit() {
        val patientQueueInfo = getFormData()
        if (patientQueueInfo == null) {
            submitError(
                getString(R.string.general_form_error_header),
                getString(R.string.general_form_error_message)
            )

            return
        }

        // The progress dialog stays up until the callback dismisses it on either path.
        uchDialog.show(getString(R.string.ls_submitting), 0L)

        // enqueue runs the request in the background and delivers onFailure or onResponse later.
        // The activity may already be closing by then, which is why the result handlers check
        // isFinishing.
        APIService.getInstance()?.submitPatientQueue(ConfigurationInfo.patientQueueAddUrl(), patientQueueInfo)?.enqueue(object: Callback<PatientQueueResponse> {
            override fun onFailure(call: Call<PatientQueueResponse>, t: Throwable) {
                uchDialog.dismiss()
                submitError(
                    getString(R.string.general_Network_Header),
                    getString(R.string.general_unable_to_contact_server)
                )
            }

            override fun onResponse(call: Call<PatientQueueResponse>, response: Response<PatientQueueResponse>) {
                uchDialog.dismiss()
                val patientQueueResponse = response.body()

                // Retrofit gives a null body for non-2xx replies or for a body that cannot be
                // read, and that case is reported as an invalid server response.
                if (patientQueueResponse != null) {
                    if (patientQueueResponse.isSuccess)
                        submitSuccess(patientQueueResponse.message)
                    else {
                        submitError(
                            getString(R.string.general_server_error_header),
                            patientQueueResponse.message
                        )
                    }
                }
                else {
                    submitError(
                            getString(R.string.general_Network_Header),
                            getString(R.string.general_invalid_server_response)
                    )
                }
            }
        })
    }

    private fun submitSuccess(message: String?) {
        // The event is logged before the lifecycle check, so it is recorded even when no dialog
        // can be shown.
        LogHelper.eventWithProperties("LocationSchedule.SubmitSuccess", "LocationScheduleActivity.submitSuccess", hashMapOf("message" to (message ?: "")))
        // A dialog needs the activity's live window, so nothing is shown once the activity is
        // finishing or destroyed.
        if (isFinishing || isDestroyed)
            return

        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.success))
            setMessage(message)
            // Confirming the success message closes the screen.
            setPositiveButton(R.string.ok) { _, _ ->
                finish()
            }

        }.create().show()
    }

    private fun submitError(title: String, message: String?) {
        LogHelper.eventWithProperties("LocationSchedule.SubmitError", "LocationScheduleActivity.submitError", hashMapOf("message" to (message ?: "")))
        if (isFinishing || isDestroyed)
            return

        AlertDialog.Builder(this).apply {
            setTitle(title)
            setMessage(message)
            // A null listener only dismisses the dialog, so the form stays open for the user to
            // correct and resubmit.
            setPositiveButton(R.string.ok, null)

        }.create().show()
    }
}
