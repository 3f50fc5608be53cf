package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.LocalizedText;
import epic.mychart.android.library.section.header.SectionHeaderInfo;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Section view model for upcoming {@link Appointment}s, shown as {@link UpcomingAppointmentItemViewModel}s.
 */
public class UpcomingAppointmentsViewModel extends AppointmentSectionViewModel.StandardSection
        implements UpcomingAppointmentItemViewModel.Listener {
    /**
     * Callbacks this section forwards from UpcomingAppointmentItemViewModel rows; set through
     * setDelegate.
     */
    public interface UpcomingAppointmentsDelegate {
        void onAppointmentCancelled(Appointment appointment, AppointmentService.AppointmentCancellationType cancellationType);
        void onAppointmentTapped(Appointment appointment);
        void onAppointmentCheckIn(Appointment appointment);
        void onAppointmentReschedule(Appointment appointment);
        void onAppointmentDetails(Appointment appointment);
    }

    /**
     * Null until a matching delegate is set; all user actions are dropped while it is null.
     */
    private UpcomingAppointmentsDelegate delegate;
    private final int sectionTitleId = R.string.wp_appointments_list_upcoming_section_title;

    public UpcomingAppointmentsViewModel() {
        // The base constructor runs first, so header already exists when the default title is set.
        super();

        header.setValue(new SectionHeaderInfo(new LocalizedText.ResourceText(sectionTitleId)));
    }

    /**
     * Sets the delegate for this ViewModel. Only a delegate of type
     * {@link UpcomingAppointmentsDelegate} is accepted.
     * @param viewModelDelegate The delegate for the ViewModel.
     */
    @Override
    public <DelegateType extends ViewModelDelegate> void setDelegate(DelegateType viewModelDelegate) {
        // Delegates of any other type are ignored, and the current delegate is kept.
        if (viewModelDelegate instanceof UpcomingAppointmentsDelegate) {
            this.delegate = (UpcomingAppointmentsDelegate) viewModelDelegate;
        }
    }

    /**
     * Handles when the user taps on an appointment.
     * @param appointment The {@link Appointment} being tapped.
     */
    @Override
    public void onAppointmentTapped(Appointment appointment) {
        if (delegate == null) {
            return;
        }
        delegate.onAppointmentTapped(appointment);
    }

    /**
     * Handles when the user chooses to initiate the check in process for the provided {@link Appointment}.
     * @param appointment The {@link Appointment} they chose to initiate check in for.
     */
    @Override
    public void onAppointmentCheckIn(Appointment appointment) {
        if (delegate == null) {
            return;
        }
        delegate.onAppointmentCheckIn(appointment);
    }

    /**
     * @return true if the APPTREVIEW value is present.
     */
    @Override
    public boolean isSectionEnabled() {
        return SessionStore.hasValue("APPTREVIEW");
    }

    /**
     * Handles when the user chooses to reschedule the provided {@link Appointment}.
     *
     * @param appointment The {@link Appointment} they want to reschedule.
     */
    @Override
    public void onAppointmentReschedule(Appointment appointment) {
        if (delegate == null) {
            return;
        }
        delegate.onAppointmentReschedule(appointment);
    }

    /**
     * Handles when the user requests appointment details for the provided {@link Appointment}.
     * @param appointment The {@link Appointment} they requested details for.
     */
    @Override
    public void onAppointmentDetails(Appointment appointment) {
        if (delegate == null) {
            return;
        }
        delegate.onAppointmentDetails(appointment);
    }

    /**
     * Populates the ViewModel with its item view models and its header.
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
        LocalizedText sectionTitle = new LocalizedText.ResourceText(sectionTitleId);
        LocalizedText failedOrgsTitle =
                new LocalizedText.ResourceText(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title);
        SectionHeaderInfo sectionData = new SectionHeaderInfo(sectionTitle, failedOrganizations, failedOrgsTitle);
        // The header, including any failed organizations, is updated even when there are no
        // upcoming appointments.
        header.setValue(sectionData);

        // An empty list clears the rows instead of showing a message, unlike the past section. A
        // null list would throw here.
        if (upcomingAppointments.size() == 0) {
            items.removeAll();
            return;
        }

        List<AppointmentItemViewModel> appointmentViewModels = new ArrayList<>();
        for (Appointment appointment : upcomingAppointments) {
            // Each row keeps this section as its listener, so row actions come through the
            // forwarding methods.
            appointmentViewModels.add(new UpcomingAppointmentItemViewModel(appointment, this));
        }
        items.setList(appointmentViewModels);
    }

    /**
     * Handles when the user chooses to cancel the provided {@link Appointment} with the specified {@link AppointmentService.AppointmentCancellationType}.
     * @param appointmentToCancel {@link Appointment} being cancelled.
     * @param cancellationType Type of cancellation request.
     */
    @Override
    public void onAppointmentCancelled(Appointment appointmentToCancel,
                                  AppointmentService.AppointmentCancellationType cancellationType) {
        // The cancel request is dropped with no error when no delegate has been set.
        if (delegate == null) {
            return;
        }
        delegate.onAppointmentCancelled(appointmentToCancel, cancellationType);
    }
}
