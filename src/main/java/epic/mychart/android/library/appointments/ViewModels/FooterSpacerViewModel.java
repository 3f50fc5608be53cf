/*
 * Holds one observable height in pixels for an empty row at the bottom of a list, set once from
 * the constructor.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

/**
 * Blank room at the end of a list (above a bottom button), of a height in pixels.
 */
public class FooterSpacerViewModel implements AppointmentItemViewModel {
    public final PEChangeObservable<Integer> height;

    public FooterSpacerViewModel(int height) {
        this.height = new PEChangeObservable<>(height);
    }
}
