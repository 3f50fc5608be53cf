/*
 * Builds the reminder switches from the settings the server returns. On save it writes the switch
 * states back into that same settings object, sends it with the finished-task filter, and tells
 * the target fragment before closing. The Activity must implement IComponentHost, and the target
 * fragment must implement HostCallbacks. Save stays disabled until the settings arrive, because
 * applyTo reads switches that bindSettings creates. Subclasses change which switches exist by
 * overriding bindSettings and applyTo together.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.TaskWebService;
import com.brivitra.patientengagement.todo.host.HostCallbacks;
import com.brivitra.patientengagement.todo.models.ReminderSettings;
import com.brivitra.patientengagement.todo.models.RequestCode;
import com.brivitra.patientengagement.todo.models.ResultCode;
import com.brivitra.patientengagement.todo.models.TimeZoneChoice;
import com.brivitra.patientengagement.todo.models.ToDoDataHolder;

/**
 * The patient's task reminders, one switch for each type of task the organization reminds of and a
 * daily digest; a switch the patient may not change is shown but off limits. Saved on the server.
 */
public class ManageRemindersFragment extends Fragment {
    /**
     * withPatient writes the patient under this key for this class and for the legacy subclass.
     */
    private static final String KEY_PATIENT_CONTEXT = "ToDo_PatientContext";
    /**
     * The Activity, cast in onAttach, which sets the title and closes this screen.
     */
    private IComponentHost componentHost;
    /**
     * The container that every addSwitch call appends to; it is set in onCreateView before any
     * switch is added.
     */
    private LinearLayout switchList;
    /**
     * These switches are null until bindSettings runs on the settings reply.
     */
    private Switch digest;
    private Switch general;
    private Switch medication;
    private Switch questionnaire;
    private Switch flowsheet;
    private Switch education;
    private Switch appointment;

    public static Fragment newInstance(PatientContext patientContext) {
        return withPatient(new ManageRemindersFragment(), patientContext);
    }

    /**
     * Shared by both newInstance methods, so both fragments read the patient through
     * getPatientContext.
     */
    static Fragment withPatient(Fragment fragment, PatientContext patientContext) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    protected PatientContext getPatientContext() {
        return requireArguments().getParcelable(KEY_PATIENT_CONTEXT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An Activity that does not implement IComponentHost fails here with a ClassCastException.
        componentHost = (IComponentHost) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_reminders_fragment, container, false);
        componentHost.setComponentTitle(getString(R.string.wp_todo_reminders_title));
        switchList = view.findViewById(R.id.wp_todo_reminders_switches);
        TextView error = view.findViewById(R.id.wp_todo_reminders_error);
        View save = view.findViewById(R.id.wp_todo_reminders_save);
        Object timeZone = ToDoDataHolder.get("ToDo.ToDoDataHolder#KEY_TO_DO_TIMEZONE", getPatientContext().getPatient().getIdentifier());
        if (timeZone != null) {
            ((TextView) view.findViewById(R.id.wp_todo_reminders_time_zone)).setText(getString(R.string.wp_todo_reminders_time_zone, ((TimeZoneChoice) timeZone).getShortName()));
        }
        // Kept off until the settings load, so applyTo never reads switches that don't exist yet;
        // after a load error it stays off.
        save.setEnabled(false);
        TaskWebService.getInstance().getReminderSettings(getPatientContext())
                .setCompleteListener(response -> {
                    // The same object is bound here and saved later.
                    ReminderSettings settings = response.getSettings(getPatientContext());
                    bindSettings(settings);
                    save.setEnabled(true);
                    // The listener holds the settings object, so each save updates and resends
                    // that same instance.
                    save.setOnClickListener(v -> save(settings, v, error));
                })
                .setErrorListener(e -> showError(error))
                .run();
        return view;
    }

    private void save(ReminderSettings settings, View save, TextView error) {
        applyTo(settings);
        // The daily digest is left out: with the digest on and all six types off, this sends
        // false.
        boolean anyReminder = settings.receiveGeneralReminders() || settings.receiveMedicationReminders() || settings.receiveQuestionnaireReminders()
                || settings.receiveFlowsheetReminders() || settings.receiveEducationReminders() || settings.receiveAppointmentReminders();
        // The fragment that opened this screen must have set itself as target and must implement
        // HostCallbacks.
        HostCallbacks host = (HostCallbacks) getTargetFragment();
        // Disabled while the request runs, so a second tap can't send twice.
        save.setEnabled(false);
        // The first flag is the negation of whether the host shows finished tasks.
        TaskWebService.getInstance().updateTaskFilter(getPatientContext(), !host.isFinishedShown(), anyReminder, settings.dailyDigestTimeUTC(), settings)
                .setCompleteListener(response -> {
                    // A reply with success false is handled like a network error: the button comes
                    // back and the error text shows.
                    if (response.getSuccess()) {
                        // The host hears before the screen closes; data is null, so nothing is
                        // read from an intent.
                        host.onComponentResult(RequestCode.MANAGE_REMINDER_HOST, ResultCode.OK, null);
                        componentHost.closeComponentFragment(0);
                    } else {
                        save.setEnabled(true);
                        showError(error);
                    }
                })
                .setErrorListener(e -> {
                    save.setEnabled(true);
                    showError(error);
                })
                .run();
    }

    private void showError(TextView error) {
        // Load failures and save failures show the same generic message.
        error.setText(R.string.wp_generic_servererror);
        error.setVisibility(View.VISIBLE);
    }

    /** Adds a switch: hidden where the reminder isn't offered, off limits where it can't be changed. */
    protected Switch addSwitch(int label, boolean supported, boolean canChange, boolean on) {
        Switch reminder = new Switch(getContext());
        reminder.setText(label);
        reminder.setChecked(on);
        reminder.setEnabled(canChange);
        // A GONE switch still exists and is read in applyTo, so its value goes back as it came.
        reminder.setVisibility(supported ? View.VISIBLE : View.GONE);
        // setPadding takes pixels, so the spacing varies with screen density.
        reminder.setPadding(0, 16, 0, 16);
        switchList.addView(reminder);
        return reminder;
    }

    protected void bindSettings(ReminderSettings settings) {
        // The order of these calls is the on-screen order, with the digest first.
        digest = addSwitch(R.string.wp_todo_reminders_daily_digest, settings.isDailyDigestSupported(), settings.canChangeDailyDigest(), settings.receiveDailyDigest());
        general = addSwitch(R.string.wp_todo_reminders_general, settings.isGeneralReminderSupported(), settings.canChangeGeneralReminder(), settings.receiveGeneralReminders());
        medication = addSwitch(R.string.wp_todo_reminders_medication, settings.isMedicationReminderSupported(), settings.canChangeMedicationReminder(), settings.receiveMedicationReminders());
        questionnaire = addSwitch(R.string.wp_todo_reminders_questionnaire, settings.isQuestionnaireReminderSupported(), settings.canChangeQuestionnaireReminder(), settings.receiveQuestionnaireReminders());
        flowsheet = addSwitch(R.string.wp_todo_reminders_flowsheet, settings.isFlowsheetReminderSupported(), settings.canChangeFlowsheetReminder(), settings.receiveFlowsheetReminders());
        education = addSwitch(R.string.wp_todo_reminders_education, settings.isEducationReminderSupported(), settings.canChangeEducationReminder(), settings.receiveEducationReminders());
        appointment = addSwitch(R.string.wp_todo_reminders_appointment, settings.isAppointmentReminderSupported(), settings.canChangeAppointmentReminder(), settings.receiveAppointmentReminders());
    }

    protected void applyTo(ReminderSettings settings) {
        // Writes every switch into the object that save sends, including hidden and disabled ones.
        settings.setReceiveDailyDigest(digest.isChecked());
        settings.setReceiveGeneralReminders(general.isChecked());
        settings.setReceiveMedicationReminders(medication.isChecked());
        settings.setReceiveQuestionnaireReminders(questionnaire.isChecked());
        settings.setReceiveFlowsheetReminders(flowsheet.isChecked());
        settings.setReceiveEducationReminders(education.isChecked());
        settings.setReceiveAppointmentReminders(appointment.isChecked());
    }
}
