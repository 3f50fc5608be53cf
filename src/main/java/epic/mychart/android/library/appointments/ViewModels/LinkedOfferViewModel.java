/*
 * Wraps a wait-list entry and hands it to the listener on the offer's two actions: accepting calls
 * onEntryUpdated, and declining calls onEntryCancelled. The listener does the work; this class
 * holds only the two references.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.WaitListEntry;

/**
 * The row of an open offer that would move a visit already scheduled earlier: taking it updates
 * the entry, turning it down cancels it.
 */
public class LinkedOfferViewModel implements AppointmentItemViewModel {
    public interface Listener {
        void onEntryUpdated(WaitListEntry entry);

        void onEntryCancelled(WaitListEntry entry);
    }

    /**
     * The same entry goes to both callbacks, so the listener always receives the entry this row
     * was built with.
     */
    private final WaitListEntry entry;
    private final Listener listener;

    public LinkedOfferViewModel(WaitListEntry entry, Listener listener) {
        this.entry = entry;
        this.listener = listener;
    }

    public WaitListEntry getEntry() {
        return entry;
    }

    public void acceptOffer() {
        listener.onEntryUpdated(entry);
    }

    public void declineOffer() {
        listener.onEntryCancelled(entry);
    }
}
