package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Section view model that holds a single {@link VisitGuideItemViewModel} when an active visit exists.
 */
public class VisitGuideViewModel extends AppointmentSectionViewModel.StandardSection implements VisitGuideItemViewModel.Listener {
    /**
     * The single callback for taps on the visit guide row.
     */
    public interface VisitGuideDelegate {
        void onVisitGuideTapped();
    }

    private VisitGuideDelegate delegate;

    /**
     * Sets the delegate for this ViewModel. Only a delegate of type
     * {@link VisitGuideDelegate} is accepted.
     * @param viewModelDelegate The delegate for the ViewModel.
     */
    @Override
    public <DelegateType extends ViewModelDelegate> void setDelegate(DelegateType viewModelDelegate) {
        // Delegates of any other type are ignored, and the current delegate is kept.
        if (viewModelDelegate instanceof VisitGuideDelegate) {
            this.delegate = (VisitGuideDelegate) viewModelDelegate;
        }
    }

    /**
     * @return always false; this section cannot be collapsed.
     */
    @Override
    public boolean isCollapsible() {
        return false;
    }

    /**
     * @return true if the visit guide feature is available and the PATIENTVISITGUIDE value is present.
     */
    @Override
    public boolean isSectionEnabled() {
        // Both the 2017 feature flag and the PATIENTVISITGUIDE value must be present.
        return SessionStore.hasFeatures2017(AuthenticateResponse.Available2017Features.VISIT_GUIDE) && SessionStore.hasValue("PATIENTVISITGUIDE");
    }

    /**
     * Handles populating the ViewModel with a {@link VisitGuideItemViewModel}.
     * @param upcomingAppointments List of upcoming {@link Appointment}s.
     * @param pastAppointments List of past {@link Appointment}s.
     * @param waitListEntries {@link WaitListEntry}s.
     * @param failedOrganizations List of {@link OrganizationInfo}s.
     */
    @Override
    public void populate(List<Appointment> upcomingAppointments,
                                List<Appointment> pastAppointments,
                                List<WaitListEntry> waitListEntries,
                                List<OrganizationInfo> failedOrganizations,
                                List<Appointment> recentVisits) {
        // Past and upcoming lists are merged, so an active visit in either one shows the row;
        // recentVisits and waitListEntries are not used.
        List<Appointment> allAppointments = new ArrayList<>();
        allAppointments.addAll(pastAppointments);
        allAppointments.addAll(upcomingAppointments);

        // At most one row is shown, however many appointments are active.
        if (hasActiveVisit(allAppointments)) {
            List<AppointmentItemViewModel> appointmentViewModels = new ArrayList<>();
            appointmentViewModels.add(new VisitGuideItemViewModel(this));
            items.setList(appointmentViewModels);
        } else {
            items.removeAll();
        }
    }

    /**
     * Handles determining whether or not an active visit is present in the provided collection.
     * @param appointments A list of {@link Appointment}s.
     * @return true if at least one of the provided {@link Appointment}s is ambulatory, not cancelled and not completed.
     */
    private boolean hasActiveVisit(List<Appointment> appointments) {
        for (Appointment appointment : appointments) {
            // Returns at the first ambulatory appointment that is neither cancelled nor completed.
            // An empty list gives false.
            if (appointment.isAmbulatory() && !appointment.isCancelled() && !appointment.isCompleted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Informs the delegate, if one is set, that the {@link VisitGuideItemViewModel} was tapped.
     */
    @Override
    public void onVisitGuideTapped() {
        if (delegate == null) {
            return;
        }
        delegate.onVisitGuideTapped();
    }
}
