/*
 * Holds a server error for a video visit, filled from XML by parseXml and carried between Android
 * components as a Parcelable. parseXml reads the children of the given element and keeps the text
 * of Code and Message, and writeToParcel and CREATOR write and read those two strings in one fixed
 * order.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Why a video visit request failed, as the server says: a code and a message.
 */
public class VideoError implements IParcelable {
    /**
     * Both fields start empty, so an element without Code or Message still leaves non-null
     * strings.
     */
    private String code = "";
    private String message = "";

    public VideoError() {
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        // Each pass moves the parser one event forward. The loop ends when
        // XmlParseUtil.shouldContinueParsing reports that the named element is done.
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = XmlParseUtil.getElementName(parser);
            // Tag names match without regard to case, and other children are skipped.
            if (name.equalsIgnoreCase("Code")) {
                code = parser.nextText();
            } else if (name.equalsIgnoreCase("Message")) {
                message = parser.nextText();
            }
        }
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in createFromParcel: code first, then message.
        dest.writeString(code);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<VideoError> CREATOR = new Parcelable.Creator<VideoError>() {
        @Override
        public VideoError createFromParcel(Parcel in) {
            VideoError error = new VideoError();
            error.code = in.readString();
            error.message = in.readString();
            return error;
        }

        @Override
        public VideoError[] newArray(int size) {
            return new VideoError[size];
        }
    };
}
