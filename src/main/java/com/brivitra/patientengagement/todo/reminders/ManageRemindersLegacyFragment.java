/*
 * Replaces the parent's seven switches with two that are always shown and changeable. When saving,
 * it spreads the one task switch over all six reminder types, while loading, saving and the host
 * callback stay the parent's.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ReminderSettings;

/**
 * Task reminders where the organization keeps no settings per type of task: one switch for all
 * task reminders, and the daily digest.
 */
public class ManageRemindersLegacyFragment extends ManageRemindersFragment {
    /**
     * These private fields leave the parent's switch fields null, which works because both parent
     * methods that read them are overridden.
     */
    private Switch tasks;
    private Switch digest;

    public static Fragment newInstance(PatientContext patientContext) {
        return withPatient(new ManageRemindersLegacyFragment(), patientContext);
    }

    @Override
    protected void bindSettings(ReminderSettings settings) {
        // Starts from the general reminder setting only, whatever the other types hold.
        tasks = addSwitch(R.string.wp_todo_reminders_tasks, true, true, settings.receiveGeneralReminders());
        digest = addSwitch(R.string.wp_todo_reminders_daily_digest, true, true, settings.receiveDailyDigest());
    }

    @Override
    protected void applyTo(ReminderSettings settings) {
        settings.setReceiveDailyDigest(digest.isChecked());
        // One switch writes all six types, so the parent's save sends an any-reminder flag equal
        // to this switch's state.
        settings.setReceiveGeneralReminders(tasks.isChecked());
        settings.setReceiveMedicationReminders(tasks.isChecked());
        settings.setReceiveQuestionnaireReminders(tasks.isChecked());
        settings.setReceiveFlowsheetReminders(tasks.isChecked());
        settings.setReceiveEducationReminders(tasks.isChecked());
        settings.setReceiveAppointmentReminders(tasks.isChecked());
    }
}
