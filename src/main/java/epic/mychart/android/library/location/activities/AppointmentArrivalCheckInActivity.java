/*
 * Runs the check-in workflow. createIntent packs a patient context and check-in data as parcelable
 * extras, processIntent unpacks them during the parent's onCreate, and the factory turns them into
 * the first fragment. The activity finishes itself when either value is missing, and tells the
 * location manager's workflow listener when the user backs out of the last fragment. On
 * destruction it marks check-in as not visible and dismissed in the manager's shared state.
 */
package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.fragments.CheckInFragmentFactory;
import epic.mychart.android.library.location.models.CheckInData;

public class AppointmentArrivalCheckInActivity extends AppointmentArrivalActivity {

    private PatientContext patientContext;
    private CheckInData checkInData;

    /**
     * These extra keys must match the ones processIntent reads.
     */
    public static Intent createIntent(Context context, PatientContext patientContext, CheckInData checkInData) {
        Intent intent = new Intent(context, AppointmentArrivalCheckInActivity.class);
        intent.putExtra("patientContext", patientContext);
        intent.putExtra("checkInData", checkInData);
        return intent;
    }

    @Override
    public void processIntent(Intent intent) {
        // Each field is set only when its extra is present, so a missing key leaves the field
        // null.
        if (intent.hasExtra("patientContext")) {
            patientContext = intent.getParcelableExtra("patientContext");
        }

        if (intent.hasExtra("checkInData")) {
            checkInData = intent.getParcelableExtra("checkInData");
        }
    }

    /**
     * Creates the initial fragment of the check-in workflow.
     */
    @Override
    public Fragment createInitialFragment() {
        return CheckInFragmentFactory.createFragment(patientContext, checkInData);
    }

    @Override
    public UserContext getUserContext() {
        return patientContext;
    }

    /**
     * Notifies the workflow listener of the location manager that check-in was cancelled.
     */
    @Override
    public void onWorkflowCancelled() {
        AppointmentLocationManager.LocationWorkflowListener listener =
                AppointmentLocationManager.getWorkflowListener();
        if (listener != null) {
            listener.didCancelCheckInWorkflow();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // By this point the parent has already run processIntent and, on first creation, shown the
        // initial fragment, so this check runs after both. A null intent makes the parent return
        // early, which leaves both fields null and finishes the activity.
        super.onCreate(savedInstanceState);

        // If a patient context or checkInData is null, we can't check in properly.
        if (patientContext == null || checkInData == null) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppointmentLocationManager.setCheckInActivityVisible(false);
        AppointmentLocationManager.setCheckInActivityDismissed(true);
    }
}
