/*
 * Holds one appointment watched for the patient's arrival, keyed by its csn and filled either from
 * the server's XML by parseXml or from a Parcel. The constructors set only csn and at most the
 * patient index, so location, radius and display fields exist only after parsing or unparceling.
 * isNotMonitored checks against AppointmentArrivalMonitoringManager's current list, not against
 * state held here.
 */
package epic.mychart.android.library.location.models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.api.geolocation.IWPAppointment;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * An appointment watched for the patient's arrival: where the department is, and how near counts
 * as arrived.
 */
public class MonitoredForArrivalAppointment implements IParcelable, IWPAppointment {
    /**
     * Key of the appointment: set from Appointment.getId, the String constructor, the Csn element
     * or the parcel's first string.
     */
    private String csn;
    private int patientIndex;
    private String departmentName;
    private String arrivalTime;
    private double latitude;
    private double longitude;
    /**
     * Distance from latitude and longitude that counts as arrived; stays 0 until parsed or
     * unparceled.
     */
    private float radius;

    public MonitoredForArrivalAppointment() {
    }

    /**
     * Copies only the appointment ID and the patient index; location and radius stay 0 and the
     * names stay null until parseXml runs.
     */
    public MonitoredForArrivalAppointment(Appointment appointment, int patientIndex) {
        this.csn = appointment.getId();
        this.patientIndex = patientIndex;
    }

    public MonitoredForArrivalAppointment(String csn) {
        this.csn = csn;
    }

    public String getCsn() {
        return csn;
    }

    public int getPatientIndex() {
        return patientIndex;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    /** Not among the appointments being watched. */
    public boolean isNotMonitored() {
        // True when find returns null for this csn, so the answer changes as the manager adds or
        // drops appointments.
        return AppointmentArrivalMonitoringManager.find(csn) == null;
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        // Reads child elements until XmlParseUtil reports that the enclosing elementName has
        // ended; events other than start tags are skipped.
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String element = XmlParseUtil.getElementName(parser);
            // nextText is read for every start tag, even unknown ones, which consumes their text
            // so the loop moves on; element names match without regard to case.
            String text = parser.nextText();
            if (element.equalsIgnoreCase("Csn")) {
                csn = text;
            } else if (element.equalsIgnoreCase("PatientIndex")) {
                // parseInt, parseDouble and parseFloat throw NumberFormatException on text that
                // isn't a number, leaving parseXml stopped partway through.
                patientIndex = Integer.parseInt(text);
            } else if (element.equalsIgnoreCase("DepartmentName")) {
                departmentName = text;
            } else if (element.equalsIgnoreCase("ArrivalTime")) {
                arrivalTime = text;
            } else if (element.equalsIgnoreCase("Latitude")) {
                latitude = Double.parseDouble(text);
            } else if (element.equalsIgnoreCase("Longitude")) {
                longitude = Double.parseDouble(text);
            } else if (element.equalsIgnoreCase("Radius")) {
                radius = Float.parseFloat(text);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match createFromParcel exactly: csn, patientIndex, departmentName,
        // arrivalTime, latitude, longitude, radius.
        dest.writeString(csn);
        dest.writeInt(patientIndex);
        dest.writeString(departmentName);
        dest.writeString(arrivalTime);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(radius);
    }

    public static final Parcelable.Creator<MonitoredForArrivalAppointment> CREATOR = new Parcelable.Creator<MonitoredForArrivalAppointment>() {
        public MonitoredForArrivalAppointment createFromParcel(Parcel in) {
            // The first string read is the csn, handed to the String constructor; the remaining
            // fields are then read in write order.
            MonitoredForArrivalAppointment appointment = new MonitoredForArrivalAppointment(in.readString());
            appointment.patientIndex = in.readInt();
            appointment.departmentName = in.readString();
            appointment.arrivalTime = in.readString();
            appointment.latitude = in.readDouble();
            appointment.longitude = in.readDouble();
            appointment.radius = in.readFloat();
            return appointment;
        }

        public MonitoredForArrivalAppointment[] newArray(int size) {
            return new MonitoredForArrivalAppointment[size];
        }
    };
}
