/*
 * Turns one Appointment into the observable fields of a provider and department card, all fixed in
 * the constructor. Every text field goes through text(), so a missing or empty value becomes null
 * and the view can hide that line. The call and map buttons, with their content descriptions,
 * exist only when the department has a phone number or an address. Their taps build dial and map
 * intents from the stored Appointment and share one start helper that tolerates a missing app.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.LocalizedText;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.iconbutton.viewmodels.IconButtonViewModel;
import epic.mychart.android.library.images.ImageProvider;
import epic.mychart.android.library.utilities.StringUtils2;

/**
 * The card of a visit's provider and department: who, where, how to arrive, with buttons to call
 * the department and to find it on a map (when it has a phone number and an address).
 */
public class ProviderDepartmentViewModel implements PastAppointmentsObserver {
    public final PEChangeObservable<LocalizedText> providerName;
    public final PEChangeObservable<LocalizedText> providerType;
    public final PEChangeObservable<LocalizedText> departmentName;
    public final PEChangeObservable<LocalizedText> arrivalLocation;
    public final PEChangeObservable<LocalizedText> departmentAddress;
    public final PEChangeObservable<LocalizedText> arrivalInstructions;
    public final PEChangeObservable<LocalizedText> departmentPhone;
    /**
     * Starts false, and this class never sets it.
     */
    public final PEChangeObservable<Boolean> isArrivalInstructionsTruncated = new PEChangeObservable<>(false);
    public final PEChangeObservable<IconButtonViewModel> callButtonViewModel;
    public final PEChangeObservable<LocalizedText> callButtonContentDescription;
    public final PEChangeObservable<IconButtonViewModel> mapButtonViewModel;
    public final PEChangeObservable<LocalizedText> mapButtonContentDescription;
    public final PEChangeObservable<ImageProvider> providerImage;
    /**
     * Kept so the button taps can read the phone number and address when tapped.
     */
    private final Appointment appointment;

    public ProviderDepartmentViewModel(Appointment appointment) {
        this.appointment = appointment;
        // The appointment must have a provider, because the name, the type and the image check all
        // call through getProvider().
        providerName = new PEChangeObservable<>(text(appointment.getProvider().getName()));
        providerType = new PEChangeObservable<>(text(appointment.getProvider().getType()));
        departmentName = new PEChangeObservable<>(text(appointment.getDepartmentName()));
        arrivalLocation = new PEChangeObservable<>(text(appointment.getArrivalLocation()));
        departmentAddress = new PEChangeObservable<>(text(appointment.getDepartmentAddress()));
        arrivalInstructions = new PEChangeObservable<>(text(appointment.getArrivalInstructions()));
        departmentPhone = new PEChangeObservable<>(text(appointment.getDepartmentPhone()));
        // hasPhone and hasAddress use the same emptiness test as text(), so each button appears
        // exactly when its text line does.
        boolean hasPhone = !StringUtils2.isEmpty(appointment.getDepartmentPhone());
        boolean hasAddress = !StringUtils2.isEmpty(appointment.getDepartmentAddress());
        // The content description fills the department name and phone number into a resource
        // string for screen readers. Without a phone number, both the button and its description
        // are null.
        callButtonViewModel = new PEChangeObservable<>(hasPhone ? new IconButtonViewModel(R.drawable.wp_call_icon, new LocalizedText.ResourceText(R.string.wp_appointment_call)) : null);
        callButtonContentDescription = new PEChangeObservable<>(hasPhone ? new LocalizedText.ResourceText(R.string.wp_appointment_call_department, appointment.getDepartmentName(), appointment.getDepartmentPhone()) : null);
        mapButtonViewModel = new PEChangeObservable<>(hasAddress ? new IconButtonViewModel(R.drawable.wp_map_icon, new LocalizedText.ResourceText(R.string.wp_appointment_map)) : null);
        mapButtonContentDescription = new PEChangeObservable<>(hasAddress ? new LocalizedText.ResourceText(R.string.wp_appointment_map_department, appointment.getDepartmentName(), appointment.getDepartmentAddress()) : null);
        // The provider itself is passed as the ImageProvider, and only when shouldShowImage allows
        // it; otherwise the value is null and no image shows.
        providerImage = new PEChangeObservable<>(ProviderImageView.shouldShowImage(appointment.getProvider()) ? appointment.getProvider() : null);
    }

    /**
     * Maps a null or empty string to null and any other string to PlainText.
     */
    private static LocalizedText text(String value) {
        return StringUtils2.isEmpty(value) ? null : new LocalizedText.PlainText(value);
    }

    public void onCallButtonClicked(Context context) {
        // The number is URI-encoded before "tel:" so characters such as spaces survive parsing.
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(appointment.getDepartmentPhone()))));
    }

    public void onMapButtonClicked(Context context) {
        // "geo:0,0?q=" asks a map app to search for the encoded address rather than show a
        // coordinate. An address with spaces arrives with each space as %20.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(appointment.getDepartmentAddress()))));
    }

    /**
     * Shared by both buttons. When no app handles the intent, ActivityNotFoundException is logged
     * along with the intent's URI, and the tap has no other effect.
     */
    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            android.util.Log.w("ProviderDepartment", "No app for " + intent.getData());
        }
    }

    /**
     * The observer callbacks do nothing, so the card keeps what the constructor set.
     */
    @Override
    public void onChanged(Object changeSummary) {
    }

    @Override
    public void updateBarcode(BarcodeAppointmentViewModel barcodeAppointmentViewModel) {
    }
}
