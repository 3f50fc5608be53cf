/*
 * Builds the check-in screen by handing the patient and the arrived-for appointment's data to
 * AppointmentArrivalFragment at its CHECK_IN step; unlike the setup factories, it passes real
 * check-in data instead of null.
 */
package epic.mychart.android.library.location.fragments;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.location.models.CheckInData;

/**
 * The check-in screen for an appointment the patient arrived for.
 */
public final class CheckInFragmentFactory {
    private CheckInFragmentFactory() {
    }

    public static Fragment createFragment(PatientContext patientContext, CheckInData checkInData) {
        return AppointmentArrivalFragment.newInstance(AppointmentArrivalFragment.Step.CHECK_IN, patientContext, checkInData);
    }
}
