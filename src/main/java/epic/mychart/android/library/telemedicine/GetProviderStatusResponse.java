/*
 * Holds one flag saying whether the provider has connected, filled either from a service XML reply
 * or from a Parcel. parseXml walks the reply and keeps the text of an IsProviderConnected element.
 * writeToParcel and the Parcel constructor carry the same flag as a one-element boolean array.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlParseUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetProviderStatusResponse implements IParcelable {
    private boolean providerConnected;

    public boolean getProviderConnected() {
        return providerConnected;
    }

    public void setProviderConnected(boolean providerConnected) {
        this.providerConnected = providerConnected;
    }

    @Override
    public void parseXml(XmlPullParser parser, String namespace) throws XmlPullParserException, IOException {
        // Only start tags are examined and any element other than IsProviderConnected is skipped,
        // so a reply without that element leaves the flag false.
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), namespace)) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = XmlParseUtil.getElementName(parser);
                if (name.equalsIgnoreCase("IsProviderConnected")) {
                    // Boolean.parseBoolean yields true only for "true" in any letter case; "1",
                    // "yes", empty text or null all give false.
                    setProviderConnected(Boolean.parseBoolean(parser.nextText()));
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBooleanArray(new boolean[] { this.providerConnected });
    }

    public static final Parcelable.Creator<GetProviderStatusResponse> CREATOR
            = new Parcelable.Creator<GetProviderStatusResponse>() {
        @Override
        public GetProviderStatusResponse createFromParcel(Parcel in) {
            return new GetProviderStatusResponse(in);
        }

        @Override
        public GetProviderStatusResponse[] newArray(int size) {
            return new GetProviderStatusResponse[size];
        }
    };

    public GetProviderStatusResponse() {
    }

    public GetProviderStatusResponse(Parcel in) {
        boolean[] booleans = new boolean[1];
        // Must mirror writeToParcel: the array read here has length one, matching the one-element
        // array written there.
        in.readBooleanArray(booleans);
        this.providerConnected = booleans[0];
    }
}
