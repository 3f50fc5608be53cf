/*
 * Holds one flowsheet and its rows, built either from XML or from a Parcel. parseXml walks the
 * given element, hands each Row child to a new FlowsheetRow, and reads ID, Name, IsActive and
 * IsTwoReadings itself. writeToParcel and the Parcel constructor must agree on field order: id,
 * name, a two-flag array, then the rows.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of measures the patient records for their care team (weight, blood pressure, ...): its
 * rows, whether it is still in use (active) and whether its readings are kept per day, two to a
 * day, rather than per minute.
 */
public class Flowsheet implements IParcelable {
    private String id = "";
    private String name = "";
    private boolean active;
    private boolean twoReadings;
    /**
     * Final, and filled in place by both parseXml and the Parcel constructor. getRows hands out
     * this same list.
     */
    private final List<FlowsheetRow> rows = new ArrayList<>();

    public Flowsheet() {
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = XmlParseUtil.getElementName(parser);
            if (tag.equalsIgnoreCase("Row")) {
                FlowsheetRow row = new FlowsheetRow();
                // The same parser is passed on, so the row's own loop reads its children,
                // including its ID and Name, before this loop resumes.
                row.parseXml(parser, tag);
                rows.add(row);
            } else if (tag.equalsIgnoreCase("ID")) {
                id = parser.nextText();
            } else if (tag.equalsIgnoreCase("Name")) {
                name = parser.nextText();
            } else if (tag.equalsIgnoreCase("IsActive")) {
                // "true" in any letter case gives true, and any other text gives false.
                active = Boolean.parseBoolean(parser.nextText());
            } else if (tag.equalsIgnoreCase("IsTwoReadings")) {
                twoReadings = Boolean.parseBoolean(parser.nextText());
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isTwoReadings() {
        return twoReadings;
    }

    public List<FlowsheetRow> getRows() {
        return rows;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // Both flags go as one boolean array of length 2, with active at index 0 and two-readings
        // at index 1.
        dest.writeBooleanArray(new boolean[]{active, twoReadings});
        dest.writeTypedList(rows);
    }

    protected Flowsheet(Parcel in) {
        id = in.readString();
        name = in.readString();
        // The array must be sized to 2 beforehand to match what writeToParcel wrote.
        boolean[] flags = new boolean[2];
        in.readBooleanArray(flags);
        active = flags[0];
        twoReadings = flags[1];
        // Reads into the existing final list, using FlowsheetRow's creator to mirror
        // writeTypedList.
        in.readTypedList(rows, FlowsheetRow.CREATOR);
    }

    public static final Parcelable.Creator<Flowsheet> CREATOR = new Parcelable.Creator<Flowsheet>() {
        @Override
        public Flowsheet createFromParcel(Parcel in) {
            return new Flowsheet(in);
        }

        @Override
        public Flowsheet[] newArray(int size) {
            return new Flowsheet[size];
        }
    };
}
