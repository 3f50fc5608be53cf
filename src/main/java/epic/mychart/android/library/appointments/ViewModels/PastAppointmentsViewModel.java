package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.LocalizedText;
import epic.mychart.android.library.section.header.SectionHeaderInfo;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Section view model for past {@link Appointment}s. Its items are {@link PastAppointmentItemViewModel}s,
 * {@link MessageItemViewModel}s and a {@link PastAppointmentsFooterViewModel}.
 */
public class PastAppointmentsViewModel extends AppointmentSectionViewModel.PagedSection
        implements PastAppointmentItemViewModel.Listener {

    /**
     * Callbacks this section forwards from its items and footer; set through setDelegate.
     */
    public interface PastAppointmentsDelegate {
        void onAppointmentSelected(Appointment appointment);
        void onPastSectionTapped();
        void refreshPastAppointments();
        void onAppointmentDetails(Appointment appointment);
        void onAppointmentTapped(Appointment appointment);
    }

    private PastAppointmentsDelegate delegate;
    private final int sectionTitleId = R.string.wp_appointments_list_past_section_title;

    public PastAppointmentsViewModel() {
        header.setValue(new SectionHeaderInfo(new LocalizedText.ResourceText(sectionTitleId)));
    }

    /**
     * Sets the delegate for this ViewModel. Only a delegate of type
     * {@link PastAppointmentsDelegate} is accepted.
     * @param viewModelDelegate The delegate for the ViewModel.
     */
    @Override
    public <DelegateType extends ViewModelDelegate> void setDelegate(DelegateType viewModelDelegate) {
        // Delegates of any other type are ignored, and the current delegate is kept.
        if (viewModelDelegate instanceof PastAppointmentsDelegate) {
            this.delegate = (PastAppointmentsDelegate) viewModelDelegate;
        }
    }

    /**
     * Replaces the section items with the loaded past {@link Appointment}s.
     * @param pastAppointments The loaded {@link Appointment} batch.
     * @param moreResults boolean indicating whether additional pages exist.
     */
    @Override
    public void showPastAppointments(List<Appointment> pastAppointments, boolean moreResults, List<OrganizationInfo> failedOrganizations) {
        LocalizedText sectionTitle = new LocalizedText.ResourceText(sectionTitleId);
        LocalizedText failureButtonTitle =
                new LocalizedText.ResourceText(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title);
        SectionHeaderInfo sectionData = new SectionHeaderInfo(sectionTitle, failedOrganizations, failureButtonTitle);
        header.setValue(sectionData);

        // Show 'no past visits' message if needed.
        if (pastAppointments.size() == 0) {
            // With no appointments the footer is left out too, whatever moreResults says, and only
            // the message row is shown.
            class NoPastAppointmentsList extends ArrayList<AppointmentItemViewModel> {
                NoPastAppointmentsList() {
                    LocalizedText header = new LocalizedText.ResourceText(R.string.wp_appointments_list_no_past_appointments_message);
                    add(new MessageItemViewModel(header));
                }
            }
            items.setList(new NoPastAppointmentsList());
            return;
        }

        List<AppointmentItemViewModel> appointmentViewModels = createItemViewModels(pastAppointments);

        // The footer is only added when there are no more results to fetch.
        if (!moreResults) {
            // Unless moreResults is false, the list ends with an appointment row, so
            // updatePastAppointments appends the next page after it.
            appointmentViewModels.add(new PastAppointmentsFooterViewModel());
        }

        items.setList(appointmentViewModels);
    }

    /**
     * Replaces the section items with the footer item only.
     */
    @Override
    public void showNoData() {
        // The footer alone, with no message, as opposed to the message shown for an empty loaded
        // batch.
        class FooterItemList extends ArrayList<AppointmentItemViewModel> {
            FooterItemList() {
                add(new PastAppointmentsFooterViewModel());
            }
        }
        items.setList(new FooterItemList());
    }

    /**
     * Update the ViewModel to indicate a load error has occurred.
     */
    @Override
    public void showLoadError() {
        // Replaces every row, including any footer and earlier pages, with one error message.
        class LoadErrorList extends ArrayList<AppointmentItemViewModel> {
            LoadErrorList() {
                add(new MessageItemViewModel(new LocalizedText.ResourceText(R.string.wp_generic_data_cannot_be_loaded_message)));
            }
        }
        items.setList(new LoadErrorList());
    }

    /**
     * @return true if any of the RECENTAPPTS, RECENTVISITS or ADMISSIONS values is present.
     */
    @Override
    public boolean isSectionEnabled() {
        return SessionStore.hasValue("RECENTAPPTS") ||
                SessionStore.hasValue("RECENTVISITS") ||
                SessionStore.hasValue("ADMISSIONS");
    }

    /**
     * Forwards the selected {@link Appointment} to the delegate, if one is set.
     * @param appointment The associated {@link Appointment}.
     */
    @Override
    public void onAppointmentSelected(Appointment appointment) {
        if (delegate == null) {
            return;
        }
        delegate.onAppointmentSelected(appointment);
    }

    /**
     * Forwards the section tap to the delegate, if one is set.
     */
    @Override
    public void onPastSectionTapped() {
        if (delegate == null) {
            return;
        }
        delegate.onPastSectionTapped();
    }

    /**
     * Asks the delegate, if one is set, to refresh past {@link Appointment}s.
     */
    public void refreshPastAppointments() {
        if (delegate == null) {
            return;
        }
        delegate.refreshPastAppointments();
    }

    /**
     * Forwards a details request for the provided {@link Appointment} to the delegate, if one is set.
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
     * Forwards a tap on the provided {@link Appointment} to the delegate, if one is set.
     * @param appointment The tapped {@link Appointment}.
     */
    @Override
    public void onAppointmentTapped(Appointment appointment) {
        if (delegate == null) {
            return;
        }
        delegate.onAppointmentTapped(appointment);
    }

    /**
     * Updates the view model with the new batch of {@link Appointment}s.
     * @param pastAppointments Past {@link Appointment}s associated with the most recent data offset.
     * @param moreResults boolean when false indicates that there are no further past appointments to retrieve.
     */
    @Override
    public void updatePastAppointments(List<Appointment> pastAppointments,
                                       boolean moreResults,
                                       List<OrganizationInfo> failedOrganizations) {
        // Unlike showPastAppointments, an empty batch here adds no message row; at most a footer
        // is added.
        List<AppointmentItemViewModel> appointmentViewModels = new ArrayList<>(createItemViewModels(pastAppointments));

        // If there are no more results, add the footer at the end
        if (!moreResults) {
            appointmentViewModels.add(new PastAppointmentsFooterViewModel());
        }

        // When the list already ends in a footer, that one row is swapped for the new batch so
        // that no footer is left in the middle. Example: with 5 items and a footer at index 4, the
        // range starts at 4 with length 1. This relies on items.last() working when items is
        // empty.
        if (items.last() instanceof PastAppointmentsFooterViewModel) {
            // Replace the trailing footer with the new batch.
            PEIndexRange changeRange = new PEIndexRange(items.size() - 1, 1);
            items.replaceRange(changeRange, appointmentViewModels);
        } else {
            // Otherwise the batch goes after the existing rows, so paging keeps the earlier pages.
            items.appendList(appointmentViewModels);
        }
    }

    private List<AppointmentItemViewModel> createItemViewModels(List<Appointment> appointments) {
        List<AppointmentItemViewModel> viewModels = new ArrayList<>();
        for (Appointment appointment : appointments) {
            viewModels.add(new PastAppointmentItemViewModel(appointment, this));
        }
        return viewModels;
    }
}
