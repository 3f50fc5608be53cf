/*
 * Starts the arrival-reminder setup workflow for a user context and, optionally, one appointment
 * and patient index. createIntent returns an intent only when the appointment-monitoring access
 * check allows it. processIntent reads the extras back, and createInitialFragment picks a
 * permission-setup or plain setup fragment by device type. The reminder choice made in the
 * fragments arrives through handleReminderChoice, and backing out of the last fragment counts as
 * declining.
 */
package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.fragments.ArrivalSetupFragmentFactory;
import epic.mychart.android.library.location.fragments.ArrivalSetupPermissionFragmentFactory;
import epic.mychart.android.library.location.interfaces.ArrivalReminderListener;
import epic.mychart.android.library.utilities.DeviceTypeUtil;

public class AppointmentArrivalSetupActivity extends AppointmentArrivalActivity implements ArrivalReminderListener {

    private UserContext userContext;
    private Appointment appointment;
    private int patientIndex;

    /**
     * Creates the intent for the Setup Activity, for starting the appointment arrival workflow.
     * @param userContext Required - the user context this flow will operate in.
     */
    public static Intent createIntent(Context context, UserContext userContext) {
        // Passing -1 means no patient index extra is written. This overload can still return null
        // when access is refused.
        return createIntent(context, userContext, null, -1);
    }

    @Override
    public void processIntent(Intent intent) {
        userContext = intent.getParcelableExtra("userContext");

        Appointment a = intent.getParcelableExtra("eligibleAppointment");
        if (a != null) {
            appointment = a;
        }

        // Only non-negative indexes are taken. A missing extra reads as -1 and leaves patientIndex
        // at its default of 0.
        int idx = intent.getIntExtra("eligibleAppointmentPatientIndex", -1);
        if (idx > -1) {
            patientIndex = idx;
        }
    }

    @Override
    public Fragment createInitialFragment() {
        // Devices that need permission setup start on the permission fragment, and all others go
        // straight to the setup fragment.
        if (DeviceTypeUtil.requiresPermissionSetup()) {
            return ArrivalSetupPermissionFragmentFactory.createFragment(userContext);
        } else {
            return ArrivalSetupFragmentFactory.createFragment(userContext);
        }
    }

    @Override
    public UserContext getUserContext() {
        return userContext;
    }

    /**
     * Calls back into set reminder when the workflow is cancelled.
     */
    @Override
    public void onWorkflowCancelled() {
        // Treated as a decline, so when an appointment is present the decline is recorded and a
        // toast is shown.
        handleReminderChoice(false);
    }

    @Override
    public void handleReminderChoice(boolean setReminder) {
        // If there's no appointment, there's no reminder.
        if (appointment == null) return;

        // Scheduling is passed the application context rather than the activity. The decline
        // branch passes the activity and a null second argument, then shows a long toast.
        if (setReminder) {
            AppointmentLocationManager.scheduleArrivalReminder(getApplicationContext(), appointment, patientIndex);
        } else {
            AppointmentLocationManager.declineArrivalReminder(this, null);
            ToastUtil.makeText(this, R.string.wp_appointment_arrival_decline_reminder,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the intent with an optional appointment and patient index. Returns null if appointment
     * monitoring is not accessible.
     */
    public static Intent createIntent(Context context, UserContext userContext, Appointment appointment, int patientIndex) {
        WPAccessResult accessResult = WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(context);
        // Three access results yield an intent: allowed, feature setting disabled, and missing app
        // permission. Any other result returns null, so callers must check before starting the
        // activity.
        if (accessResult == WPAccessResult.ACCESS_ALLOWED  ||
                accessResult == WPAccessResult.FEATURE_SETTING_DISABLED ||
                accessResult == WPAccessResult.MISSING_APP_PERMISSION) {
            Intent intent = new Intent(context, AppointmentArrivalSetupActivity.class);
            intent.putExtra("userContext", userContext);

            // Optional extras are written only when they are given, which matches processIntent
            // skipping them when absent.
            if (appointment != null) {
                intent.putExtra("eligibleAppointment", appointment);
            }

            if (patientIndex > -1) {
                intent.putExtra("eligibleAppointmentPatientIndex", patientIndex);
            }

            return intent;
        } else {
            return null;
        }
    }
}
