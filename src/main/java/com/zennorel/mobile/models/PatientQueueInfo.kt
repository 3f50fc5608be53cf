/*
 * Patient queue entry mapped to snake_case JSON keys, with preset defaults for the pager time,
 * alert permission, entry type and reason.
 */
package com.zennorel.mobile.models

import com.google.gson.annotations.SerializedName

class PatientQueueInfo {
    @SerializedName("age")
    var age: Int = 0

    @SerializedName("hospital_id")
    var hospitalId: Int = 0

    @SerializedName("is_staff_added")
    var isStaffAdded: Boolean = false

    @SerializedName("first_name")
    var firstName: String = ""

    @SerializedName("last_name")
    var lastName: String = ""

    @SerializedName("apt_time")
    var aptTime: String = ""

    @SerializedName("phone_number")
    var phoneNumber: String = ""

    /**
     * The JSON key keeps the literal "_(optional)" suffix, so it must match exactly.
     */
    @SerializedName("email_address_(optional)")
    var email: String = ""

    @SerializedName("reason_for_visit")
    var reasonForVisit: String = ""

    @SerializedName("pager_minutes")
    var pagerMinutes: Int = 30

    /**
     * Starts as an empty mutable list so names can be appended without a null check.
     */
    @SerializedName("additional_patients")
    var additionalPatients: MutableList<String> = mutableListOf<String>()

    @SerializedName("can_send_alert_sms")
    var canSendAlertSMS: Boolean = true

    /**
     * Unless the caller overwrites them, these defaults mark the entry as online urgent care.
     */
    @SerializedName("type")
    var type: String = "online";

    @SerializedName("reason_description")
    var reasonDescription: String = "Urgent Care"
}
