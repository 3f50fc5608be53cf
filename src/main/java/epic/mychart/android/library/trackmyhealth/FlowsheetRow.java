/*
 * Describes one measure of a flowsheet, filled either by parseXml from a Row element or by CREATOR
 * from a Parcel. The limits are nullable Doubles. hasHighLimit and hasLowLimit tell whether each
 * one exists, and only then may the matching getter be called. writeToParcel and createFromParcel
 * keep one field order.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A measure of a flowsheet (weight, a blood pressure value, ...): its name and unit, the kind of
 * data, and the range a reading should stay in, where it has one.
 */
public class FlowsheetRow implements Parcelable {
    private int id;
    private String name = "";
    private String unit = "";
    private int type;
    /**
     * null means there is no limit. The fields are boxed so that 0 can be a real limit.
     */
    private Double highLimit;
    private Double lowLimit;

    /**
     * Package-private, so instances come from this package's parsing or from the Parcel creator.
     */
    FlowsheetRow() {
    }

    void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = XmlParseUtil.getElementName(parser);
            // Each child's text is read before the name test, so unknown children are consumed as
            // well.
            String text = parser.nextText();
            if (tag.equalsIgnoreCase("ID")) {
                // ID and Type text goes through FlowsheetHelper.parseIntOrMinusOne rather than a
                // plain parse.
                id = FlowsheetHelper.parseIntOrMinusOne(text);
            } else if (tag.equalsIgnoreCase("Name")) {
                name = text;
            } else if (tag.equalsIgnoreCase("Unit")) {
                unit = text;
            } else if (tag.equalsIgnoreCase("Type")) {
                type = FlowsheetHelper.parseIntOrMinusOne(text);
            } else if (tag.equalsIgnoreCase("HighLimit") && FlowsheetHelper.isNumeric(text)) {
                highLimit = Double.valueOf(text);
            } else if (tag.equalsIgnoreCase("LowLimit") && FlowsheetHelper.isNumeric(text)) {
                lowLimit = Double.valueOf(text);
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public int getType() {
        return type;
    }

    public boolean hasHighLimit() {
        return highLimit != null;
    }

    public double getHighLimit() {
        // This unboxes the field, so calling it while hasHighLimit is false throws
        // NullPointerException.
        return highLimit;
    }

    public boolean hasLowLimit() {
        return lowLimit != null;
    }

    public double getLowLimit() {
        // The same rule applies here with hasLowLimit.
        return lowLimit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(unit);
        dest.writeInt(type);
        // writeValue carries null, so a missing limit survives the round trip as null.
        dest.writeValue(highLimit);
        dest.writeValue(lowLimit);
    }

    public static final Parcelable.Creator<FlowsheetRow> CREATOR = new Parcelable.Creator<FlowsheetRow>() {
        @Override
        public FlowsheetRow createFromParcel(Parcel in) {
            FlowsheetRow row = new FlowsheetRow();
            row.id = in.readInt();
            row.name = in.readString();
            row.unit = in.readString();
            row.type = in.readInt();
            // Read back in the same order as written: id, name, unit, type, high, low.
            row.highLimit = (Double) in.readValue(Double.class.getClassLoader());
            row.lowLimit = (Double) in.readValue(Double.class.getClassLoader());
            return row;
        }

        @Override
        public FlowsheetRow[] newArray(int size) {
            return new FlowsheetRow[size];
        }
    };
}
