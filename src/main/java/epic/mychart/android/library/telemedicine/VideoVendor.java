/*
 * Describes a video service read from XML. parseXml copies the Name, Host and Room children into
 * fields, and isValid checks that Host and Room hold text. The Parcelable methods carry all three
 * strings between components in one fixed order.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The video service a visit runs on: its name, the address of its conference and the room.
 */
public class VideoVendor implements IParcelable {
    /**
     * All three start as "", so a missing child leaves an empty string rather than null, and
     * isValid then reports false.
     */
    private String name = "";
    private String host = "";
    private String room = "";

    public VideoVendor() {
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        // Reads events until XmlParseUtil.shouldContinueParsing ends the element. Only start tags
        // are examined.
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = XmlParseUtil.getElementName(parser);
            // Tag names match without regard to case, and unknown children are ignored.
            if (tag.equalsIgnoreCase("Name")) {
                name = parser.nextText();
            } else if (tag.equalsIgnoreCase("Host")) {
                host = parser.nextText();
            } else if (tag.equalsIgnoreCase("Room")) {
                room = parser.nextText();
            }
        }
    }

    /** A vendor can be joined when it names its conference and room. */
    public boolean isValid() {
        // The name is not checked. A vendor with a host and a room but no name is valid, while a
        // host made only of spaces makes it invalid.
        return !StringUtils.isNullOrWhiteSpace(host) && !StringUtils.isNullOrWhiteSpace(room);
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public String getRoom() {
        return room;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order name, host, room, and createFromParcel reads them back in exactly
        // this order. Changing one side alone would swap the fields.
        dest.writeString(name);
        dest.writeString(host);
        dest.writeString(room);
    }

    public static final Parcelable.Creator<VideoVendor> CREATOR = new Parcelable.Creator<VideoVendor>() {
        @Override
        public VideoVendor createFromParcel(Parcel in) {
            VideoVendor vendor = new VideoVendor();
            vendor.name = in.readString();
            vendor.host = in.readString();
            vendor.room = in.readString();
            return vendor;
        }

        @Override
        public VideoVendor[] newArray(int size) {
            return new VideoVendor[size];
        }
    };
}
