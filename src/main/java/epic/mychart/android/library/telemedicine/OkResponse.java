/*
 * Parses and parcels a plain acknowledgement reply: a status that is OK only for the value 1, plus
 * an error block that a nested error element fills in place. Parcel writing and reading use the
 * same order, with the status int first and then the error object.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlParseUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OkResponse implements IParcelable {
    /**
     * Nonassigned int value is -1
     *
     *  OK = 1
     *  Undefined = -1
     */
    public enum Status
    {
        Undefined(-1),
        OK(1);

        private int value;

        Status(int value) { this.value = value; }

        public int getValue() { return value; }

        /**
         * Only 1 maps to OK; 0, -1 or any other number returns Undefined.
         */
        public static Status getEnum(int i)
        {
            Status result = Undefined;
            switch (i)
            {
                case 1:
                    result = OK;
            }
            return result;
        }

        public static Status getEnum(String d)
        {
            Status result = Undefined;
            try {
                // Null or non-numeric text makes Integer.valueOf throw NumberFormatException,
                // which is caught so the result stays Undefined; "1" gives OK.
                result = getEnum(Integer.valueOf(d));
            } catch (NumberFormatException e) {
                // use default
            }
            return result;
        }
    }

    private Status status = Status.Undefined;

    private final VideoError error;

    public OkResponse()
    {
        super();
        // The error object exists from construction, so parseXml can fill it without a null check.
        error = new VideoError();
    }

    @Override
    public void parseXml(XmlPullParser parser, String namespace) throws XmlPullParserException, IOException {
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), namespace))
        {
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
                String name = XmlParseUtil.getElementName(parser);
                // Tag names compare without regard to case, so Status or STATUS also match; other
                // elements are skipped.
                if (name.equalsIgnoreCase("status"))
                {
                    setStatus(Status.getEnum(parser.nextText()));
                } else if (name.equalsIgnoreCase("error"))
                {
                    error.parseXml(parser, name);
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
        // Must stay in step with the Parcel constructor, which reads the int first and then the
        // error.
        out.writeInt(this.status.getValue());
        out.writeParcelable(this.error, flags);
    }

    public void setStatus(Status status)
    {
        this.status = status;
    }

    public OkResponse(Parcel in) {
        this.status = Status.getEnum(in.readInt());
        this.error = in.readParcelable(VideoError.class.getClassLoader());
    }

    public static final Parcelable.Creator<OkResponse> CREATOR
            = new Parcelable.Creator<OkResponse>() {

        @Override
        public OkResponse createFromParcel(Parcel source) {
            return new OkResponse(source);
        }

        @Override
        public OkResponse[] newArray(int size) {
            return new OkResponse[size];
        }
    };
}
