/*
 * Base class for detail rows. Subclasses fill these observables in their constructors and override
 * the tap methods they need. The default methods do nothing, so a tap a subclass does not override
 * is ignored.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.customobjects.LocalizedText;

/**
 * A row of a visit's details: an icon, a title, a line under it and, when the row offers an
 * action, its button. Subclasses act on a tap of the row or of the button.
 */
public abstract class FutureDetailItemViewModel implements UpcomingAppointmentsObserver {
    /**
     * Starts at 0, and title and subtitle start at null, until a subclass sets them.
     */
    public final PEChangeObservable<Integer> icon = new PEChangeObservable<>(0);
    public final PEChangeObservable<LocalizedText> title = new PEChangeObservable<>(null);
    public final PEChangeObservable<LocalizedText> subtitle = new PEChangeObservable<>(null);
    /** Null for a row without a button. */
    public final PEChangeObservable<LocalizedText> buttonTitle = new PEChangeObservable<>(null);

    public void onItemClicked() {
    }

    public void onButtonClicked() {
    }

    /** The view is done with the row; the row holds nothing for it. */
    public void release() {
    }

    /**
     * The observer callbacks do nothing, so a row keeps the values its constructor set.
     */
    @Override
    public void onChanged(Object changeSummary) {
    }

    @Override
    public void updateAppointment(AppointmentRowViewModel appointmentViewModel) {
    }
}
