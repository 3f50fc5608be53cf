/*
 * Fetches a three-day schedule for the current encounter, turns it into timeline sections and
 * opens a detail popup when an event is tapped. getSections returns null on a newly constructed
 * delegate until performAction succeeds; a delegate restored from a Parcel starts with whatever
 * sections were written. canShow screens events, and bindHost builds the popup that matches the
 * event's type and hands it to the host. The encounter context and the sections are written to and
 * read back from a Parcel in the same order, so the delegate can travel inside fragment arguments.
 */
package com.brivitra.patientengagement.happeningsoon.details;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonServiceProvider;
import com.brivitra.patientengagement.happeningsoon.model.HappeningSoonEvent;
import com.brivitra.patientengagement.happeningsoon.model.ScheduleContainer;
import com.brivitra.patientengagement.happeningsoon.details.ui.AppointmentEventPopup;
import com.brivitra.patientengagement.happeningsoon.details.ui.MedicationEventPopup;
import com.brivitra.patientengagement.happeningsoon.details.ui.TaskDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.details.ui.UserEventDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.model2.HappeningSoonAction;
import com.brivitra.patientengagement.happeningsoon.model2.HappeningSoonEventInfo;
import com.brivitra.patientengagement.happeningsoon.types.HappeningSoonSection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * EncounterTimelineDelegate is an implementation of HappeningSoonAction
 */
public class EncounterTimelineDelegate implements HappeningSoonAction, Parcelable {

    /**
     * Rebuilds a delegate from a Parcel through the private constructor, as happens when it is
     * read back from a Bundle.
     */
    public static final Creator<EncounterTimelineDelegate> CREATOR = new Creator<EncounterTimelineDelegate>() {
        @Override
        public EncounterTimelineDelegate createFromParcel(Parcel in) {
            return new EncounterTimelineDelegate(in);
        }

        @Override
        public EncounterTimelineDelegate[] newArray(int size) {
            return new EncounterTimelineDelegate[size];
        }
    };
    /**
     * Supplies the encounter whose identifiers scope the schedule request, and is passed to every
     * popup this delegate creates.
     */
    private EncounterContext encounterContext;
    /**
     * Holds the sections from the last successful load. Each success replaces the whole list, and
     * getSections returns this same list object rather than a copy.
     */
    private ArrayList<HappeningSoonSection> events;

    /**
     * Reads the fields in the order writeToParcel writes them: encounter context first, then the
     * typed section list. events is always a new list here, so a restored delegate never returns
     * null from getSections.
     */
    private EncounterTimelineDelegate(Parcel in) {
        encounterContext = in.readParcelable(EncounterContext.class.getClassLoader());
        events = new ArrayList<>();
        in.readTypedList(events, HappeningSoonSection.CREATOR);
    }

    /**
     * Initializes a delegate with the given encounter context
     * @param encounterContext the encounter context
     */
    public EncounterTimelineDelegate(EncounterContext encounterContext) {
        this.encounterContext = encounterContext;
    }

    /**
     * Maps the event type to its detail screen. The three appointment-like types share
     * AppointmentEventPopup, and each other listed type gets its own fragment. Any other type
     * reaches default and throws. TimelineAdapter calls bindHost only when canShow is true, and
     * canShow filters out null types first.
     */
    private Fragment createPopupFragment(HappeningSoonEvent event) {
        switch (event.getType()) {
            case APPOINTMENT:
            case SURGERY:
            case HOV_APPOINTMENT:
                return AppointmentEventPopup.newInstance(encounterContext, event);
            case USER_EVENT:
                return UserEventDetailsFragment.newInstance(encounterContext, event);
            case NURSING_TASK:
                return TaskDetailsFragment.newInstance(encounterContext, event);
            case MEDICATION_ADMINISTRATION:
                return MedicationEventPopup.newInstance(encounterContext, event);
            default:
                throw new IllegalStateException("Unable to create popup for schedule event with no type");
        }
    }

    /**
     * Default behavior is to allow the event to be shown
     * @param viewModel HappeningSoonEventInfo for the event
     * @return false if the view model is null, otherwise true to allow the event to be shown
     */
    @Override
    public Boolean canShow(HappeningSoonEventInfo viewModel) {
        if (viewModel == null) {
            return false;
        }
        // The cast requires every view model handed to this delegate to be a HappeningSoonEvent.
        HappeningSoonEvent event = (HappeningSoonEvent)viewModel;
        // An unknown type parses as null and has no popup to open.
        if (event.getType() == null) {
            return false;
        }
        // Every non-null type returns true, listed or not; the cases only group the types the same
        // way createPopupFragment does.
        switch (event.getType()) {
            case APPOINTMENT:
            case SURGERY:
            case HOV_APPOINTMENT:
                return true;
            case USER_EVENT:
                return true;
            case NURSING_TASK:
                return true;
            case MEDICATION_ADMINISTRATION:
                return true;
            default:
                return true;
        }
    }

    @Override
    public ArrayList<HappeningSoonSection> getSections() {
        // Returns the live field, not a copy.
        return events;
    }

    /**
     * Show the event popup when the user taps an event (uses the InformationPopover navigation type)
     * @param viewModel HappeningSoonEventInfo for the event
     * @param host the parent IComponentHost or null if unknown
     */
    @Override
    public void bindHost(HappeningSoonEventInfo viewModel, IComponentHost host) {
        HappeningSoonEvent event = (HappeningSoonEvent)viewModel;
        // With a null event nothing happens. With a null host the popup fragment is built but
        // never launched.
        if (event != null) {
            Fragment popupFragment = createPopupFragment(event);
            if (host != null) {
                host.launchComponentFragment(popupFragment, NavigationType.INFORMATION_POPOVER);
            }
        }
    }

    @Override
    public void performAction(final Runnable onSuccess, final Runnable onFailure, final Context context) {
        // Builds a request window from the start of the previous day to the start of the day after
        // tomorrow, taking todayBeginningOfDay as the start of day D. At 15:00 on day D, startDate
        // is D-1 00:00 and endDate is D+2 00:00, which covers three whole days.
        Date todayBeginningOfDay = DateUtil.getBeginningOfDay(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(todayBeginningOfDay);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date startDate = calendar.getTime();
        // The calendar is reset to the day start before two days are added. Adding to the already
        // shifted time would give D+1 instead of D+2.
        calendar.setTime(todayBeginningOfDay);
        calendar.add(Calendar.DAY_OF_MONTH, 2);
        Date endDate = calendar.getTime();
        // With no encounter, nothing is requested and onFailure runs.
        if (encounterContext.getEncounter() != null) {
            String encounterId = encounterContext.getEncounter().getIdentifier();
            String encounterUniversalId = encounterContext.getEncounter().getUniversalIdentifier();

            // The request is asynchronous, and run() starts it only after both listeners are
            // attached. performAction returns before either listener fires, and each listener runs
            // one of the two callbacks.
            HappeningSoonServiceProvider.getService().getSchedule(encounterContext, encounterId, encounterUniversalId, startDate, endDate).setCompleteListener(new OnWebServiceCompleteListener<ScheduleContainer>() {
                @Override
                public void onWebServiceComplete(ScheduleContainer scheduleContainer) {
                    Runnable completion;
                    // A response with no container or no schedule counts as a failure and leaves
                    // the previously loaded sections untouched.
                    if (scheduleContainer == null || scheduleContainer.getSchedule() == null) {
                        completion = onFailure;
                    } else {
                        // Sections are stored before onSuccess runs, because the success callback
                        // reads them back through getSections.
                        events = scheduleContainer.getSchedule().buildSections(context);
                        completion = onSuccess;
                    }
                    completion.run();
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    onFailure.run();
                }
            }).run();
        } else {
            onFailure.run();
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeParcelable(encounterContext, flags);
        dest.writeTypedList(events);
    }
}
