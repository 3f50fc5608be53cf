/*
 * Holds the streaming status the service returned, plus an error block, filled from an XML reply
 * by parseXml or carried across a Parcel. The status comes from a StreamingStatus element, and a
 * nested error element is parsed into the error object created at construction. The Parcel write
 * and read both take the status int first and the error second.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlParseUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StreamingStatusResponse implements IParcelable {
    /**
     * Left at Undefined when the reply has no StreamingStatus element.
     */
    private VideoStreamStatus streamingStatus = VideoStreamStatus.Undefined;

    private final VideoError error;

    public StreamingStatusResponse()
    {
        super();
        error = new VideoError();
    }

    @Override
    public void parseXml(XmlPullParser parser, String namespace) throws XmlPullParserException, IOException {
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), namespace))
        {
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
                String name = XmlParseUtil.getElementName(parser);
                // Only start tags are matched, by name and without regard to case; other elements
                // are passed over.
                if (name.equalsIgnoreCase("StreamingStatus"))
                {
                    setStreamingStatus(VideoStreamStatus.getEnum(parser.nextText()));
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
        out.writeInt(this.streamingStatus.getValue());
        out.writeParcelable(this.error, flags);
    }

    public void setStreamingStatus(VideoStreamStatus status)
    {
        streamingStatus = status;
    }

    public StreamingStatusResponse(Parcel in) {
        // Reads in the same order writeToParcel writes; swapping either side would misread both
        // fields.
        this.streamingStatus = VideoStreamStatus.getEnum(in.readInt());
        this.error = in.readParcelable(VideoError.class.getClassLoader());
    }


    public static final Parcelable.Creator<StreamingStatusResponse> CREATOR
            = new Parcelable.Creator<StreamingStatusResponse>() {

        @Override
        public StreamingStatusResponse createFromParcel(Parcel source) {
            return new StreamingStatusResponse(source);
        }

        @Override
        public StreamingStatusResponse[] newArray(int size) {
            return new StreamingStatusResponse[size];
        }
    };


}
