package epic.mychart.android.library.appointments.ViewModels;

/**
 * Observer for section changes and barcode updates.
 */
public interface PastAppointmentsObserver {
    /**
     * @param changeSummary the change that was applied
     */
    void onChanged(Object changeSummary);

    /**
     * @param barcodeAppointmentViewModel the view model to update the barcode view for
     */
    void updateBarcode(BarcodeAppointmentViewModel barcodeAppointmentViewModel);
}
