/*
 * Gives each section of the appointments list an observable header and row list for views to
 * watch, plus the hooks a screen calls to fill or empty it. Subclasses decide whether the section
 * applies and build its rows. The base clearing methods all just empty the rows and leave the
 * header as it was.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.section.header.SectionHeaderInfo;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the appointments list: its header and its rows. A standard section is filled from
 * all the lists at once (populate); a paged one gets its visits a page at a time.
 */
public abstract class AppointmentSectionViewModel {
    /**
     * Starts null, so views see no header until a subclass sets one.
     */
    public final PEChangeObservable<SectionHeaderInfo> header = new PEChangeObservable<>(null);
    /**
     * Starts empty; every clearing method below removes all rows from this same observable list.
     */
    public final PEListObservable<AppointmentItemViewModel> items = new PEListObservable<>(new ArrayList<>());

    public abstract <DelegateType extends ViewModelDelegate> void setDelegate(DelegateType viewModelDelegate);

    /** Whether the patient has this section at all. */
    public abstract boolean isSectionEnabled();

    /**
     * Sections can be collapsed unless a subclass returns false.
     */
    public boolean isCollapsible() {
        return true;
    }

    /** Nothing loaded: no rows. */
    public void showNoData() {
        items.removeAll();
    }

    public void showLoadError() {
        items.removeAll();
    }

    /** The section is done with: its rows go. */
    public void release() {
        items.removeAll();
    }

    public abstract static class StandardSection extends AppointmentSectionViewModel {
        /**
         * Gets every list in one call, including organizations that failed and recent visits, so a
         * section can build all its rows at once.
         */
        public abstract void populate(List<Appointment> upcomingAppointments, List<Appointment> pastAppointments, List<WaitListEntry> waitListEntries,
                                      List<OrganizationInfo> failedOrganizations, List<Appointment> recentVisits);
    }

    public abstract static class PagedSection extends AppointmentSectionViewModel {
        /** The first page. */
        public abstract void showPastAppointments(List<Appointment> pastAppointments, boolean moreResults, List<OrganizationInfo> failedOrganizations);

        /** The next page, after those shown. */
        public abstract void updatePastAppointments(List<Appointment> pastAppointments, boolean moreResults, List<OrganizationInfo> failedOrganizations);
    }
}
