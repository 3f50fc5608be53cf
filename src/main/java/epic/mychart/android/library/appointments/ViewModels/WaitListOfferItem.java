/*
 * Holds the display text for one wait list entry and defers the wording until a Context is
 * available.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.helpers.AppointmentDisplayUtil;
import epic.mychart.android.library.customobjects.LocalizedText;

/**
 * List item for a wait list entry whose offer is not active.
 */
public class WaitListOfferItem implements AppointmentItemViewModel {
    private LocalizedText text;

    public WaitListOfferItem(final WaitListEntry waitListEntry) {
        // The provider keeps the entry and asks getWaitListEntryText for the wording only when the
        // text is resolved, so formatting happens at display time against the caller's Context.
        this.text = new LocalizedText.DynamicText(new LocalizedText.DynamicText.Provider() {
            @Override
            public String provide(Context context) {
                return AppointmentDisplayUtil.getWaitListEntryText(context, waitListEntry);
            }
        });
    }

    public String getText(Context context) {
        return text == null ? null : text.getText(context);
    }
}
