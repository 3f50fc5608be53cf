/*
 * Turns a reminder-settings reply into one ReminderSettings object. The reply carries both a
 * nested "Setting" object and three flat fields. getSettings returns the nested object when
 * ParcelableDates.shouldUseServerSettings says so for the patient context, and otherwise builds
 * one from the flat fields.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.utilities.ParcelableDates;
import com.google.gson.annotations.SerializedName;

public class ReminderSettingsResponse {
    @SerializedName("ReceiveTaskReminders")
    private boolean receiveTaskReminders = false;

    @SerializedName("UseDailyDigest")
    private boolean useDailyDigest = false;

    @SerializedName("DailyDigestTimeUTC")
    private String dailyDigestTimeUTC = "";

    @SerializedName("Setting")
    private com.brivitra.patientengagement.todo.models.ReminderSettings setting = new com.brivitra.patientengagement.todo.models.ReminderSettings();

    /**
     * The single ReceiveTaskReminders flag fans out to all five reminder categories: true switches
     * general, education, medication, questionnaire and flowsheet reminders on together, and false
     * switches them all off.
     */
    private com.brivitra.patientengagement.todo.models.ReminderSettings buildSettings(){
        com.brivitra.patientengagement.todo.models.ReminderSettings settings = new com.brivitra.patientengagement.todo.models.ReminderSettings(true);
        settings.setReceiveDailyDigest(useDailyDigest);
        settings.setDailyDigestTimeUTC(dailyDigestTimeUTC);
        settings.setReceiveGeneralReminders(receiveTaskReminders);
        settings.setReceiveEducationReminders(receiveTaskReminders);
        settings.setReceiveMedicationReminders(receiveTaskReminders);
        settings.setReceiveQuestionnaireReminders(receiveTaskReminders);
        settings.setReceiveFlowsheetReminders(receiveTaskReminders);
        return settings;
    }

    public com.brivitra.patientengagement.todo.models.ReminderSettings getSettings(PatientContext patientContext){
        if(ParcelableDates.shouldUseServerSettings(patientContext)){
            return setting;
        }
        // Built fresh on each call, unlike the nested setting, which is the same instance every
        // time.
        return buildSettings();
    }
}
