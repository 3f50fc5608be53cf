/*
 * Draws one layout in three ways, chosen by the step name that newInstance stores in the arguments
 * along with the user context and check-in data. PERMISSION asks for fine location and, once
 * granted, has the host activity replace this fragment with the one from
 * ArrivalSetupFragmentFactory. SETUP turns arrival notices on, reports yes to the hosting
 * ArrivalReminderListener and finishes the activity. CHECK_IN shows the appointment and posts the
 * check-in, updating the message and button in place.
 */
package epic.mychart.android.library.location.fragments;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.interfaces.ArrivalReminderListener;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * A step of the arrival workflow: allowing the device's location, turning arrival notices on, or
 * checking in for an appointment the patient arrived for. "Not now" leaves the step as Back does.
 */
public class AppointmentArrivalFragment extends Fragment {
    /**
     * Stored by name, so renaming a constant breaks restoring a fragment saved under the old name.
     */
    public enum Step {
        PERMISSION, SETUP, CHECK_IN
    }

    /**
     * checkInData may be null for steps other than CHECK_IN; only that step reads it.
     */
    static AppointmentArrivalFragment newInstance(Step step, UserContext userContext, CheckInData checkInData) {
        Bundle args = new Bundle();
        args.putString("step", step.name());
        args.putParcelable("userContext", userContext);
        args.putParcelable("checkInData", checkInData);
        AppointmentArrivalFragment fragment = new AppointmentArrivalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_apt_arrival_fragment, container, false);
        TextView title = view.findViewById(R.id.wp_apt_arrival_title);
        TextView message = view.findViewById(R.id.wp_apt_arrival_message);
        Button primary = view.findViewById(R.id.wp_apt_arrival_primary_button);
        view.findViewById(R.id.wp_apt_arrival_secondary_button).setOnClickListener(v -> requireActivity().onBackPressed());
        // Step.valueOf throws on a missing or unknown name; any step other than PERMISSION and
        // SETUP falls to the default branch, which needs checkInData.
        switch (Step.valueOf(requireArguments().getString("step"))) {
            case PERMISSION:
                title.setText(R.string.wp_appointment_arrival_permission_title);
                message.setText(R.string.wp_appointment_arrival_permission_message);
                primary.setText(R.string.wp_appointment_arrival_permission_button);
                primary.setOnClickListener(v -> requestLocation());
                break;
            case SETUP:
                title.setText(R.string.wp_appointment_arrival_setup_title);
                message.setText(R.string.wp_appointment_arrival_setup_message);
                primary.setText(R.string.wp_appointment_arrival_setup_button);
                primary.setOnClickListener(v -> {
                    AppointmentLocationManager.setArrivalNoticesEnabled(true);
                    ((ArrivalReminderListener) requireActivity()).handleReminderChoice(true);
                    // The setting is saved before the listener runs, and finishing afterwards ends
                    // the workflow.
                    requireActivity().finish();
                });
                break;
            default:
                // Throws NullPointerException if this step was created without checkInData.
                MonitoredForArrivalAppointment appointment = ((CheckInData) requireArguments().getParcelable("checkInData")).getAppointment();
                title.setText(R.string.wp_appointment_arrival_checkin_title);
                message.setText(getString(R.string.wp_appointment_arrival_checkin_message, appointment.getArrivalTime(), appointment.getDepartmentName()));
                primary.setText(R.string.wp_appointment_arrival_checkin_button);
                primary.setOnClickListener(v -> checkIn(appointment, message, primary));
                break;
        }
        return view;
    }

    private void requestLocation() {
        // Asks only for fine location, the same permission getAccessResult checks.
        PermissionUtil.requestPermissions((MyChartActivity) requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN, 0, 0, new PermissionUtil.PermissionCallback() {
                    // Denied, permanently denied or dismissed all leave this step on screen
                    // unchanged.
                    @Override
                    public void onDenied() {
                    }

                    @Override
                    public void onPermanentlyDenied() {
                    }

                    @Override
                    public void onDismissed() {
                    }

                    // The host must be an IComponentHost; the setup fragment replaces this one and
                    // gets the same user context.
                    @Override
                    public void onGranted() {
                        ((IComponentHost) requireActivity()).launchComponentFragment(
                                ArrivalSetupFragmentFactory.createFragment(requireArguments().getParcelable("userContext")), NavigationType.REPLACEMENT);
                    }
                });
    }

    /** Tells the server the patient is here; its answer is shown, and the appointment no longer watched. */
    private void checkIn(MonitoredForArrivalAppointment appointment, TextView message, Button button) {
        // Disabled at once so a second tap cannot send a second check-in while this one runs.
        button.setEnabled(false);
        // Sent under the appointment's own patient index rather than the current user index.
        new CustomAsyncTask<String>(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                // The appointment stops being watched only after the server accepts the check-in.
                AppointmentArrivalMonitoringManager.stopMonitoring(appointment.getCsn());
                // Shows the Message element's text, e.g. "<R><Message>You are checked
                // in</Message></R>" shows "You are checked in".
                message.setText(xml.replaceAll("(?s).*<Message>(.*)</Message>.*", "$1"));
                button.setVisibility(View.GONE);
            }

            @Override
            public void onError(LoadError error) {
                message.setText(R.string.wp_generic_servererror);
                // Re-enabled so the patient can try again; the appointment is still watched.
                button.setEnabled(true);
            }
        }).executeLegacy("AppointmentArrival/CheckIn", "<CheckInRequest><Csn>" + appointment.getCsn() + "</Csn></CheckInRequest>", appointment.getPatientIndex());
    }
}
