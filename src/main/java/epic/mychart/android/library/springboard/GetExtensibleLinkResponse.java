/*
 * Reads the Url child of the server's response element and carries it, including across a Parcel.
 * parseXml advances event by event until XmlParseUtil.shouldContinueParsing ends the loop, and
 * keeps the text of each Url start tag, matched without regard to case, while passing over other
 * tags. url stays null if no Url tag appears, which ExtensibleLinkLoader treats as a failure.
 */
package epic.mychart.android.library.springboard;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The server's answer to a feature link request: the address of the feature's page.
 */
public class GetExtensibleLinkResponse implements IParcelable {
    private String url;

    public GetExtensibleLinkResponse() {
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            // If several Url tags appear, the last one wins.
            if (parser.getEventType() == XmlPullParser.START_TAG && XmlParseUtil.getElementName(parser).equalsIgnoreCase("Url")) {
                url = parser.nextText();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only url is written, and createFromParcel reads it back from that single slot; any new
        // field has to be added to both.
        dest.writeString(url);
    }

    public static final Parcelable.Creator<GetExtensibleLinkResponse> CREATOR = new Parcelable.Creator<GetExtensibleLinkResponse>() {
        @Override
        public GetExtensibleLinkResponse createFromParcel(Parcel in) {
            GetExtensibleLinkResponse response = new GetExtensibleLinkResponse();
            response.url = in.readString();
            return response;
        }

        @Override
        public GetExtensibleLinkResponse[] newArray(int size) {
            return new GetExtensibleLinkResponse[size];
        }
    };
}
