package epic.mychart.android.library.api.geolocation;

/**
 * An appointment the SDK watches for the patient's arrival.
 */
public interface IWPAppointment {
}
