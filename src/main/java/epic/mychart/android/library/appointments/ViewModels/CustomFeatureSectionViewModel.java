/*
 * Wraps the list of custom feature rows in one observable for the view, set once in the
 * constructor. Its observer callbacks do nothing, so appointment changes leave the list as it was.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import java.util.ArrayList;

/**
 * The links the organization adds to a visit.
 */
public class CustomFeatureSectionViewModel implements UpcomingAppointmentsObserver {
    public final PEChangeObservable<ArrayList<CustomFeatureViewModel>> customFeatures;

    public CustomFeatureSectionViewModel(ArrayList<CustomFeatureViewModel> features) {
        customFeatures = new PEChangeObservable<>(features);
    }

    @Override
    public void onChanged(Object changeSummary) {
    }

    @Override
    public void updateAppointment(AppointmentRowViewModel appointmentViewModel) {
    }
}
