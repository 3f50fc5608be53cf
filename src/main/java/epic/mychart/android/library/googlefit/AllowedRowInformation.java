/*
 * Holds one allowed kind of reading. It is filled either from a server XML element or from a
 * Parcel, and it is written to a Parcel in the same order that CREATOR reads it back. The defaults
 * are UNKNOWN and an empty name, and they stay when the XML lacks the matching child.
 */
package epic.mychart.android.library.googlefit;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.utilities.StringUtils2;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A kind of reading the organization takes from Google Fit, with its name.
 */
public class AllowedRowInformation implements IParcelable {
    private FlowsheetDataType dataType = FlowsheetDataType.UNKNOWN;
    private String name = "";

    public AllowedRowInformation() {
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        // Reads forward until XmlParseUtil reports the end of elementName. Only start tags are
        // examined, and other tags are ignored.
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Tag names match regardless of case.
            String tag = XmlParseUtil.getElementName(parser);
            if (tag.equalsIgnoreCase("DataType")) {
                // A non-numeric or empty value parses as 0 before it is turned into a data type.
                dataType = FlowsheetDataType.toDataType(StringUtils2.parseIntOrDefault(parser.nextText(), 0));
            } else if (tag.equalsIgnoreCase("Name")) {
                name = parser.nextText();
            }
        }
    }

    public FlowsheetDataType getDataType() {
        return dataType;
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
        // Writes the numeric value rather than the enum, so the reader maps it back with
        // toDataType. The int must come before the string to match createFromParcel.
        dest.writeInt(dataType.getValue());
        dest.writeString(name);
    }

    public static final Parcelable.Creator<AllowedRowInformation> CREATOR = new Parcelable.Creator<AllowedRowInformation>() {
        @Override
        public AllowedRowInformation createFromParcel(Parcel in) {
            AllowedRowInformation row = new AllowedRowInformation();
            row.dataType = FlowsheetDataType.toDataType(in.readInt());
            row.name = in.readString();
            return row;
        }

        @Override
        public AllowedRowInformation[] newArray(int size) {
            return new AllowedRowInformation[size];
        }
    };
}
