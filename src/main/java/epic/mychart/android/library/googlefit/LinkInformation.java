/*
 * Holds one link's device ID and its connected and sync-enabled flags. They are filled from local
 * state by the two-argument constructor, from a server XML element by parseXml, or from a Parcel.
 * The parcel form writes the ID, then both flags as one two-element boolean array, and CREATOR
 * reads them back in that order, so writer and reader must change together.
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
 * This device's link with Google Fit: the device, whether it is connected and whether its
 * readings are synced.
 */
public class LinkInformation implements IParcelable {
    private String deviceId = "";
    private boolean connected;
    private boolean syncEnabled;

    public LinkInformation() {
    }

    public LinkInformation(String deviceId, boolean connected) {
        this.deviceId = deviceId;
        this.connected = connected;
        // A fresh local link syncs exactly when it is connected; a parsed IsSyncEnabled value can
        // set the two apart.
        this.syncEnabled = connected;
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        // Reads until XmlParseUtil reports the end of elementName. Tags match case-insensitively
        // and unknown tags are skipped. A missing tag leaves its field at the default: "" for the
        // ID, false for the flags.
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = XmlParseUtil.getElementName(parser);
            if (tag.equalsIgnoreCase("DeviceID")) {
                deviceId = parser.nextText();
            } else if (tag.equalsIgnoreCase("IsConnected")) {
                // Boolean.parseBoolean gives true only for "true" in any case, so "1" or "yes"
                // read as false.
                connected = Boolean.parseBoolean(parser.nextText());
            } else if (tag.equalsIgnoreCase("IsSyncEnabled")) {
                syncEnabled = Boolean.parseBoolean(parser.nextText());
            }
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        // Packed together so the reader can use a fixed array of length 2.
        dest.writeBooleanArray(new boolean[]{connected, syncEnabled});
    }

    public static final Parcelable.Creator<LinkInformation> CREATOR = new Parcelable.Creator<LinkInformation>() {
        @Override
        public LinkInformation createFromParcel(Parcel in) {
            LinkInformation link = new LinkInformation();
            link.deviceId = in.readString();
            // Length must match the two flags written; readBooleanArray fails on an array of
            // another length.
            boolean[] flags = new boolean[2];
            in.readBooleanArray(flags);
            link.connected = flags[0];
            link.syncEnabled = flags[1];
            return link;
        }

        @Override
        public LinkInformation[] newArray(int size) {
            return new LinkInformation[size];
        }
    };
}
