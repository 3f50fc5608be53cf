/*
 * Builds the screen that begins arrival-notice setup: AppointmentArrivalFragment at its SETUP step
 * for the given user, with no check-in data.
 */
package epic.mychart.android.library.location.fragments;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.UserContext;

/**
 * The setup screen that turns arrival notices on.
 */
public final class ArrivalSetupFragmentFactory {
    private ArrivalSetupFragmentFactory() {
    }

    public static Fragment createFragment(UserContext userContext) {
        return AppointmentArrivalFragment.newInstance(AppointmentArrivalFragment.Step.SETUP, userContext, null);
    }
}
