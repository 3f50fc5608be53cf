/*
 * Wraps one MonitoredForArrivalAppointment so the check-in screen can receive it through a Parcel;
 * writing and reading both go through the appointment's own parcel format.
 */
package epic.mychart.android.library.location.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the check-in screen needs: the appointment the patient arrived for.
 */
public class CheckInData implements Parcelable {
    private final MonitoredForArrivalAppointment appointment;

    public CheckInData(MonitoredForArrivalAppointment appointment) {
        this.appointment = appointment;
    }

    public MonitoredForArrivalAppointment getAppointment() {
        return appointment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The appointment is nested as a parcelable, so createFromParcel below can rebuild it with
        // its own CREATOR.
        dest.writeParcelable(appointment, flags);
    }

    public static final Parcelable.Creator<CheckInData> CREATOR = new Parcelable.Creator<CheckInData>() {
        public CheckInData createFromParcel(Parcel in) {
            // The appointment class's loader is passed so its CREATOR can be found when
            // unparceling.
            return new CheckInData(in.readParcelable(MonitoredForArrivalAppointment.class.getClassLoader()));
        }

        public CheckInData[] newArray(int size) {
            return new CheckInData[size];
        }
    };
}
