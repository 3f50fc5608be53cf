/*
 * Parses the AddDevice answer through parseXml, which XmlParseUtil calls, and can carry it in a
 * Parcel. The status starts as failed and becomes succeeded only when the Status element's text
 * matches. writeToParcel and CREATOR must read and write the status name and the token in the same
 * order.
 */
package epic.mychart.android.library.accountsettings;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;

/**
 * The server's answer to registering this device for passcode login: the device's token.
 */
public class AddDeviceResponse implements IParcelable {
    public enum Status {
        ADD_DEVICE_SUCCEEDED, ADD_DEVICE_FAILED
    }

    /**
     * This default means an answer with no Status element counts as a failure.
     */
    private Status status = Status.ADD_DEVICE_FAILED;
    private String token;

    public Status getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        // Reads one event per pass for as long as shouldContinueParsing allows, and skips
        // everything but start tags.
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String element = XmlParseUtil.getElementName(parser);
            if (element.equalsIgnoreCase("Status")) {
                // The match is trimmed and ignores case, so " add_device_succeeded " succeeds, and
                // any other text fails.
                status = Status.ADD_DEVICE_SUCCEEDED.name().equalsIgnoreCase(parser.nextText().trim()) ? Status.ADD_DEVICE_SUCCEEDED : Status.ADD_DEVICE_FAILED;
            } else if (element.equalsIgnoreCase("Token")) {
                // The token is kept exactly as sent, without trimming.
                token = parser.nextText();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status.name());
        dest.writeString(token);
    }

    public static final Parcelable.Creator<AddDeviceResponse> CREATOR = new Parcelable.Creator<AddDeviceResponse>() {
        public AddDeviceResponse createFromParcel(Parcel in) {
            AddDeviceResponse response = new AddDeviceResponse();
            // valueOf reads back the name that writeToParcel wrote first.
            response.status = Status.valueOf(in.readString());
            response.token = in.readString();
            return response;
        }

        public AddDeviceResponse[] newArray(int size) {
            return new AddDeviceResponse[size];
        }
    };
}
