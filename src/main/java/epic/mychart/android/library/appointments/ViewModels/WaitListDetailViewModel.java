/*
 * Detail row for a wait list entry: the title is fixed, and the entry is only kept for whoever
 * handles the row.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.customobjects.LocalizedText;

/**
 * The row saying a visit is on the wait list for an earlier time.
 */
public class WaitListDetailViewModel extends FutureDetailItemViewModel {
    private final WaitListEntry entry;

    public WaitListDetailViewModel(WaitListEntry entry) {
        this.entry = entry;
        // The title is set once, on the inherited observable, and does not depend on the entry.
        title.setValue(new LocalizedText.ResourceText(R.string.wp_appointment_wait_list_detail));
    }

    public WaitListEntry getEntry() {
        return entry;
    }
}
