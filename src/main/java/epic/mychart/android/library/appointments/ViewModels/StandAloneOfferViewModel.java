/*
 * Wraps a wait-list entry for an offer row. The getters build text and the offered-visit view
 * model from the entry's offer on every call, using the caller's Context for strings and dates.
 * Accepting and declining pass the same entry to the listener's onEntryUpdated and
 * onEntryCancelled.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * The row of an open offer of an earlier visit, on a wait list of its own: taking it updates
 * the entry, turning it down cancels it.
 */
public class StandAloneOfferViewModel implements AppointmentItemViewModel {
    public interface Listener {
        void onEntryUpdated(WaitListEntry entry);

        void onEntryCancelled(WaitListEntry entry);
    }

    private final WaitListEntry entry;
    private final Listener listener;

    public StandAloneOfferViewModel(WaitListEntry entry, Listener listener) {
        this.entry = entry;
        this.listener = listener;
    }

    public String getPromptText(Context context) {
        return context.getString(R.string.wp_appointment_wait_list_offer_prompt);
    }

    /** The visit offered, or null when the offer names none. */
    public WaitListAppointmentInfoViewModel getAppointmentInfoViewModel() {
        // Builds a new view model on each call. The entry must have an offer, because getOffer()
        // is read without a check.
        return entry.getOffer().getAppointment() == null ? null : new WaitListAppointmentInfoViewModel(entry.getOffer().getAppointment());
    }

    /** Until when the offer is held, which tells offers apart. */
    public String getOfferIndexText(Context context) {
        // With no expiration this returns the empty string. Otherwise the expiration is formatted
        // as DATETIME and filled into the resource string.
        Offer offer = entry.getOffer();
        return offer.getExpiration() == null ? "" : context.getString(R.string.wp_appointment_wait_list_offer_expires,
                DateUtil.formatDate(context, offer.getExpiration(), DateUtil.DateFormatType.DATETIME));
    }

    public void acceptOffer() {
        listener.onEntryUpdated(entry);
    }

    public void declineOffer() {
        listener.onEntryCancelled(entry);
    }
}
