/*
 * Holds a titled, optionally highlighted group of events and carries it across a Parcel.
 * writeToParcel writes the event list, then the title, then a one-byte flag, and the private
 * Parcel constructor reads them back in that same order, so the two must change together. CREATOR
 * is how the platform rebuilds a section from a parcel.
 */
package com.brivitra.patientengagement.happeningsoon.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.happeningsoon.model2.HappeningSoonEventInfo;

import java.util.ArrayList;

/**
 * A section header and collection of events associated with that item
 */
public class HappeningSoonSection implements Parcelable {
    private ArrayList<? extends HappeningSoonEventInfo> events;
    private String sectionTitle;
    private Boolean highlighted;

    private HappeningSoonSection(Parcel in)
    {
        this.events = new ArrayList<>();
        // readList fills the new empty list, using the HappeningSoonEventInfo class loader to
        // rebuild each element.
        in.readList(events, HappeningSoonEventInfo.class.getClassLoader());

        sectionTitle = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        highlighted = in.readByte() != 0;
    }

    public HappeningSoonSection(ArrayList<? extends HappeningSoonEventInfo> events, String sectionTitle, Boolean highlighted)
    {
        // Keeps the caller's list itself rather than a copy, so later changes to it show through
        // getEvents and in what gets parcelled.
        this.events = events;
        this.sectionTitle = sectionTitle;
        this.highlighted = highlighted;
    }

    public static final Creator<HappeningSoonSection> CREATOR = new Creator<HappeningSoonSection>() {
        @Override
        public HappeningSoonSection createFromParcel(Parcel in) {
            return new HappeningSoonSection(in);
        }

        @Override
        public HappeningSoonSection[] newArray(int size) {
            return new HappeningSoonSection[size];
        }
    };

    public ArrayList<? extends HappeningSoonEventInfo> getEvents() {
        return events;
    }

    public Boolean getHighlighted() {
        return highlighted;
    }

    public String getSectionTitle() { return sectionTitle; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeList(events);
        dest.writeString(sectionTitle);
        // The ternary unboxes highlighted, so it must be non-null by the time the section is
        // written.
        dest.writeByte((byte) (highlighted ? 1 : 0));
    }
}
