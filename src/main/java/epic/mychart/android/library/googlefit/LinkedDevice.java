/*
 * Holds a linked device's ID and display name, read from a server XML element by parseXml and
 * passed through a Parcel. Both fields start as empty strings, so a device element missing either
 * tag still parses to non-null values.
 */
package epic.mychart.android.library.googlefit;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A device that shares the patient's Google Fit readings with the organization.
 */
public class LinkedDevice implements IParcelable {
    private String deviceId = "";
    private String name = "";

    public LinkedDevice() {
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        // Loops until XmlParseUtil reports the closing elementName; tags match case-insensitively
        // and any other tag is ignored, so added server fields do not stop parsing.
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = XmlParseUtil.getElementName(parser);
            if (tag.equalsIgnoreCase("DeviceID")) {
                deviceId = parser.nextText();
            } else if (tag.equalsIgnoreCase("Name")) {
                name = parser.nextText();
            }
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here, ID then name, must match createFromParcel.
        dest.writeString(deviceId);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<LinkedDevice> CREATOR = new Parcelable.Creator<LinkedDevice>() {
        @Override
        public LinkedDevice createFromParcel(Parcel in) {
            LinkedDevice device = new LinkedDevice();
            device.deviceId = in.readString();
            device.name = in.readString();
            return device;
        }

        @Override
        public LinkedDevice[] newArray(int size) {
            return new LinkedDevice[size];
        }
    };
}
