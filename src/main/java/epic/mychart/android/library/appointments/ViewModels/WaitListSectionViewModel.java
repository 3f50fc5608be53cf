package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.LocalizedText;
import epic.mychart.android.library.section.header.SectionHeaderInfo;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Section view model for {@link WaitListEntry}s. Entries whose offer is not active become
 * {@link WaitListOfferItem}s; active offers become {@link StandAloneOfferViewModel}s or
 * {@link LinkedOfferViewModel}s.
 */
public class WaitListSectionViewModel extends AppointmentSectionViewModel.StandardSection
        implements StandAloneOfferViewModel.Listener, LinkedOfferViewModel.Listener {
    /**
     * Callbacks this section forwards from its offer view models; a host that wants them must
     * implement this and pass itself to setDelegate.
     */
    public interface WaitListDelegate {
        void onEntryUpdated(WaitListEntry entry);
        void onEntryCancelled(WaitListEntry entry);
    }

    /**
     * Stays null until setDelegate receives a WaitListDelegate; every forwarding method checks for
     * null and then does nothing.
     */
    private WaitListDelegate delegate;
    private final List<WaitListEntry> waitListEntries = new ArrayList<>();
    private final int sectionTitleId = R.string.wp_appointments_list_offers_section_title;

    public WaitListSectionViewModel() {
        header.setValue(new SectionHeaderInfo(new LocalizedText.ResourceText(sectionTitleId)));
    }

    /**
     * Sets the delegate for this ViewModel. Only a delegate of type
     * {@link WaitListDelegate} is accepted.
     * @param viewModelDelegate The delegate for the ViewModel.
     */
    @Override
    public <DelegateType extends ViewModelDelegate> void setDelegate(DelegateType viewModelDelegate) {
        // Delegates of any other ViewModelDelegate type are ignored, and the one already held is
        // kept rather than cleared.
        if (viewModelDelegate instanceof WaitListDelegate) {
            this.delegate = (WaitListDelegate) viewModelDelegate;
        }
    }

    /**
     * Forwards the entry to the delegate, if one is set.
     * @param entry The {@link WaitListEntry}.
     */
    @Override
    public void onEntryCancelled(WaitListEntry entry) {
        if (delegate == null) {
            return;
        }
        delegate.onEntryCancelled(entry);
    }

    @Override
    public void showNoData() {
        // Both the shown items and the cached entries are emptied, so findWaitListEntry returns
        // null until the next populate.
        items.removeAll();
        waitListEntries.clear();
    }

    /**
     * @return true if the AUTOWAITLIST value is present.
     */
    @Override
    public boolean isSectionEnabled() {
        return SessionStore.hasValue("AUTOWAITLIST");
    }

    /**
     * Gets the {@link WaitListEntry} whose auto wait list appointment id equals the id of the {@link Appointment} provided.
     * @param appointment The {@link Appointment} to match with the wait list entry.
     * @return The matching {@link WaitListEntry} if found, otherwise null.
     */
    public WaitListEntry findWaitListEntry(Appointment appointment) {
        // Appointments with a null or blank id never match, even if an entry also has a blank id.
        final String appointmentId = appointment.getId();
        if (StringUtils.isNullOrWhiteSpace(appointmentId)) {
            return null;
        }

        // Searches the sorted copy held by this section, so if several entries share an id, the
        // first one in sort order is returned.
        return ListUtil.firstWhere(waitListEntries, new ListUtil.IConditionalPredicate<WaitListEntry>() {
            @Override
            public boolean apply(WaitListEntry waitListEntry) {
                AutoWaitListAppointment autoWaitListAppointment = waitListEntry.getAutoWaitListAppointment();
                // Entries with no auto wait list appointment, or with a blank appointment id, are
                // skipped rather than treated as matches.
                if (autoWaitListAppointment == null) {
                    return false;
                }

                String autoAppointmentId = autoWaitListAppointment.getAppointmentId();
                if (StringUtils.isNullOrWhiteSpace(autoAppointmentId)) {
                    return false;
                }

                return autoAppointmentId.equals(appointmentId);
            }
        });
    }

    /**
     * Forwards the updated entry to the delegate, if one is set.
     * @param entry The updated {@link WaitListEntry}.
     */
    @Override
    public void onEntryUpdated(WaitListEntry entry) {
        if (delegate == null) {
            return;
        }
        delegate.onEntryUpdated(entry);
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
        LocalizedText failureButtonTitle =
                new LocalizedText.ResourceText(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title);
        SectionHeaderInfo sectionData = new SectionHeaderInfo(sectionTitle, failedOrganizations, failureButtonTitle);
        header.setValue(sectionData);

        // Keeps a sorted copy for findWaitListEntry; the caller's list is copied here and not
        // sorted in place.
        this.waitListEntries.clear();
        this.waitListEntries.addAll(waitListEntries);
        Collections.sort(this.waitListEntries);

        List<AppointmentItemViewModel> offerViewModels = new ArrayList<>();
        // Walks the sorted copy, so the items appear in sorted order.
        for (WaitListEntry entry : this.waitListEntries) {
            Offer offer = entry.getOffer();
            // Entries without an offer get no item at all, although they stay in the copy used for
            // lookups.
            if (offer == null) {
                continue;
            }

            // Any status other than Active, whatever that status is, gets a read-only text item;
            // only active offers get view models that call back into this section.
            if (offer.getStatus() != Offer.OfferStatus.Active) {
                offerViewModels.add(new WaitListOfferItem(entry));
            } else if (entry.isStandAlone()) {
                offerViewModels.add(new StandAloneOfferViewModel(entry, this));
            } else {
                offerViewModels.add(new LinkedOfferViewModel(entry, this));
            }
        }

        items.setList(offerViewModels);
        // Runs after the items are set and receives the caller's list, not the sorted copy.
        AppointmentService.updateWaitListEntries(waitListEntries);
    }

    @Override
    public void showLoadError() {
        items.removeAll();
        this.waitListEntries.clear();
    }
}
