/*
 * Holds the reminder preferences parsed from JSON by Gson. There are seven reminder kinds: daily
 * digest, general, medication, questionnaire, flowsheet, education and appointment. Each kind has
 * a supported flag, a can-change flag and a receive flag, and the daily digest also has a UTC time
 * string. Only the receive flags and the digest time have setters. The supported and can-change
 * flags come only from parsing or from the boolean constructor.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * Strongly-typed model for the ReminderPreferences value returned from the endpoint.
 * This should always be instantiated using the default constructor!
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class ReminderSettings {

    // Every field initializer runs before the constructor body, so a missing JSON key leaves its
    // flag false and the digest time empty.
    @SerializedName("IsDailyDigestSupported")
    private boolean dailyDigestSupported                = false;
    @SerializedName("CanChangeDailyDigest")
    private boolean canChangeDailyDigest                = false;
    @SerializedName("ReceiveDailyDigest")
    private boolean receiveDailyDigest                  = false;
    // Neither this field nor its setter checks the time format; whatever string the endpoint or a
    // caller supplies is stored unchanged.
    @SerializedName("DailyDigestTimeUTC")
    private String dailyDigestTimeUTC                   = "";

    // The remaining groups repeat the daily-digest pattern of supported, can-change and receive
    // flags for one reminder kind each.
    @SerializedName("IsGeneralTaskReminderSupported")
    private boolean generalReminderSupported            = false;
    @SerializedName("CanChangeGeneralTaskReminder")
    private boolean canChangeGeneralReminder            = false;
    @SerializedName("ReceiveGeneralTaskReminders")
    private boolean receiveGeneralReminders             = false;

    @SerializedName("IsMedicationTaskReminderSupported")
    private boolean medicationReminderSupported         = false;
    @SerializedName("CanChangeMedicationTaskReminder")
    private boolean canChangeMedicationReminder         = false;
    @SerializedName("ReceiveMedicationTaskReminders")
    private boolean receiveMedicationReminders          = false;

    @SerializedName("IsQuestionnaireTaskReminderSupported")
    private boolean questionnaireReminderSupported      = false;
    @SerializedName("CanChangeQuestionnaireTaskReminder")
    private boolean canChangeQuestionnaireReminder      = false;
    @SerializedName("ReceiveQuestionnaireTaskReminders")
    private boolean receiveQuestionnaireReminders       = false;

    @SerializedName("IsFlowsheetTaskReminderSupported")
    private boolean flowsheetReminderSupported          = false;
    @SerializedName("CanChangeFlowsheetTaskReminder")
    private boolean canChangeFlowsheetReminder          = false;
    @SerializedName("ReceiveFlowsheetTaskReminders")
    private boolean receiveFlowsheetReminders           = false;

    @SerializedName("IsEducationTaskReminderSupported")
    private boolean educationReminderSupported          = false;
    @SerializedName("CanChangeEducationTaskReminder")
    private boolean canChangeEducationReminder          = false;
    @SerializedName("ReceiveEducationTaskReminders")
    private boolean receiveEducationReminders           = false;

    @SerializedName("IsAppointmentTaskReminderSupported")
    private boolean appointmentReminderSupported        = false;
    @SerializedName("CanChangeAppointmentTaskReminder")
    private boolean canChangeAppointmentReminder        = false;
    @SerializedName("ReceiveAppointmentTaskReminders")
    private boolean receiveAppointmentReminders         = false;

    /**
     * Constructor for ReminderSettings. All values will be set to false.
     */
    public ReminderSettings() {
        // Delegates with false, so no flag is switched on and each field keeps its initializer
        // value.
        this(false);
    }

    /**
     * Constructor for ReminderSettings. This should always be called with the default "false" parameter to allow the object to be parsed.
     * If passed "true", this will set all "supported" and "can change" fields to "true".
     * @param spoofableData Whether to enable all "supported" and "can change" fields.
     */
    public ReminderSettings(boolean spoofableData) {
        // When true, only the fourteen supported and can-change flags are set. The seven receive
        // flags and the digest time keep their defaults. For example, new ReminderSettings(true)
        // reports isMedicationReminderSupported() and canChangeMedicationReminder() as true but
        // receiveMedicationReminders() as false.
        if (spoofableData) {
            dailyDigestSupported            = true;
            canChangeDailyDigest            = true;
            generalReminderSupported        = true;
            canChangeGeneralReminder        = true;
            medicationReminderSupported     = true;
            canChangeMedicationReminder     = true;
            questionnaireReminderSupported  = true;
            canChangeQuestionnaireReminder  = true;
            flowsheetReminderSupported      = true;
            canChangeFlowsheetReminder      = true;
            educationReminderSupported      = true;
            canChangeEducationReminder      = true;
            appointmentReminderSupported    = true;
            canChangeAppointmentReminder    = true;
        }
    }

    // Stores the value as given, including null, with no check against isDailyDigestSupported or
    // canChangeDailyDigest.
    public void setDailyDigestTimeUTC(String dailyDigestTimeUTC) {
        this.dailyDigestTimeUTC = dailyDigestTimeUTC;
    }

    // None of the receive setters consults the matching can-change or supported flag; a caller
    // that must respect those flags has to check them first.
    public void setReceiveAppointmentReminders(boolean receiveAppointmentReminders) {
        this.receiveAppointmentReminders = receiveAppointmentReminders;
    }

    // Returns the parsed or constructor-set permission flag; no method in this class can change it
    // after construction.
    public boolean canChangeAppointmentReminder() {
        return canChangeAppointmentReminder;
    }

    public void setReceiveDailyDigest(boolean receiveDailyDigest) {
        this.receiveDailyDigest = receiveDailyDigest;
    }

    public boolean canChangeDailyDigest() {
        return canChangeDailyDigest;
    }

    public void setReceiveEducationReminders(boolean receiveEducationReminders) {
        this.receiveEducationReminders = receiveEducationReminders;
    }

    public boolean canChangeEducationReminder() {
        return canChangeEducationReminder;
    }

    public void setReceiveFlowsheetReminders(boolean receiveFlowsheetReminders) {
        this.receiveFlowsheetReminders = receiveFlowsheetReminders;
    }

    public boolean canChangeFlowsheetReminder() {
        return canChangeFlowsheetReminder;
    }

    public void setReceiveGeneralReminders(boolean receiveGeneralReminders) {
        this.receiveGeneralReminders = receiveGeneralReminders;
    }

    public boolean canChangeGeneralReminder() {
        return canChangeGeneralReminder;
    }

    public void setReceiveMedicationReminders(boolean receiveMedicationReminders) {
        this.receiveMedicationReminders = receiveMedicationReminders;
    }

    public boolean canChangeMedicationReminder() {
        return canChangeMedicationReminder;
    }

    public void setReceiveQuestionnaireReminders(boolean receiveQuestionnaireReminders) {
        this.receiveQuestionnaireReminders = receiveQuestionnaireReminders;
    }

    public boolean canChangeQuestionnaireReminder() {
        return canChangeQuestionnaireReminder;
    }

    // Returns the stored string as is, so an object that was never parsed or set returns its
    // initial value.
    public String dailyDigestTimeUTC() {
        return dailyDigestTimeUTC;
    }

    // The is...Supported getters report only what parsing or the boolean constructor set; no
    // setter exists for them.
    public boolean isAppointmentReminderSupported() {
        return appointmentReminderSupported;
    }

    public boolean isDailyDigestSupported() {
        return dailyDigestSupported;
    }

    public boolean isEducationReminderSupported() {
        return educationReminderSupported;
    }

    public boolean isFlowsheetReminderSupported() {
        return flowsheetReminderSupported;
    }

    public boolean isGeneralReminderSupported() {
        return generalReminderSupported;
    }

    public boolean isMedicationReminderSupported() {
        return medicationReminderSupported;
    }

    public boolean isQuestionnaireReminderSupported() {
        return questionnaireReminderSupported;
    }

    // The receive getters reflect the last setter call, or the parsed value if no setter was
    // called; the boolean constructor always leaves them false.
    public boolean receiveAppointmentReminders() {
        return receiveAppointmentReminders;
    }

    public boolean receiveDailyDigest() {
        return receiveDailyDigest;
    }

    public boolean receiveEducationReminders() {
        return receiveEducationReminders;
    }

    public boolean receiveFlowsheetReminders() {
        return receiveFlowsheetReminders;
    }

    public boolean receiveGeneralReminders() {
        return receiveGeneralReminders;
    }

    public boolean receiveMedicationReminders() {
        return receiveMedicationReminders;
    }

    public boolean receiveQuestionnaireReminders() {
        return receiveQuestionnaireReminders;
    }
}
