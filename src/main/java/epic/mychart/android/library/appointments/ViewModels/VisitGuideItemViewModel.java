/*
 * Row model that forwards a tap to the listener given at construction, with a fixed label from
 * resources.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * The row that opens the guide of the visit under way.
 */
public class VisitGuideItemViewModel implements AppointmentItemViewModel {
    public interface Listener {
        void onVisitGuideTapped();
    }

    private final Listener listener;

    public VisitGuideItemViewModel(Listener listener) {
        this.listener = listener;
    }

    public String getText(Context context) {
        return context.getString(R.string.wp_appointment_visit_guide_row);
    }

    /**
     * The listener must be non-null, as it is called here without a check.
     */
    public void onClicked() {
        listener.onVisitGuideTapped();
    }
}
