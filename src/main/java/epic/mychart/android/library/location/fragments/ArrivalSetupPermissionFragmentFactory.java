/*
 * Builds the location-permission screen of arrival setup: AppointmentArrivalFragment at its
 * PERMISSION step for the user, with no check-in data; the class has no instances.
 */
package epic.mychart.android.library.location.fragments;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.UserContext;

/**
 * The setup screen that asks for the device's location first.
 */
public final class ArrivalSetupPermissionFragmentFactory {
    private ArrivalSetupPermissionFragmentFactory() {
    }

    public static Fragment createFragment(UserContext userContext) {
        return AppointmentArrivalFragment.newInstance(AppointmentArrivalFragment.Step.PERMISSION, userContext, null);
    }
}
