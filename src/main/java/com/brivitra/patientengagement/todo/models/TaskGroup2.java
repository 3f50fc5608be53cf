/*
 * Groups task records under a numeric key with a title, an abbreviation and default and
 * personalized times parsed from JSON, and carries them across Android components as a Parcel.
 * Equality compares only the number. The nested TimeOfDay enum maps numeric IDs to named times of
 * day, and any unknown ID maps to OTHER.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskGroup2 implements Parcelable {
    @SerializedName("Abbreviation")
    private String   abbreviation;
    @SerializedName("DefaultTime")
    private Date     defaultTime;
    @SerializedName("Number")
    private long     number;
    @SerializedName("PersonalizedTime")
    private Date     personalizedTime;
    @SerializedName("Tasks")
    @SuppressWarnings("CanBeFinal")
    private List<TaskDetailsRecord> tasks = new ArrayList<>();
    @SerializedName("Title")
    private String   title;

    public TaskGroup2() {}

    public Date getDefaultTime() { return defaultTime; }

    public void setPersonalizedTime(Date personalizedTime) {
        this.personalizedTime = personalizedTime;
    }

    public long getNumber() { return number; }

    public Date getPersonalizedTime() {
        return personalizedTime;
    }

    public String getTitle() { return title; }

    /***************
     * PARCELLABLE IMPLEMENTATION
     **************/

    public TaskGroup2(Parcel parcel) {
        // Reads number, title, abbreviation, tasks, then default time, mirroring writeToParcel.
        // personalizedTime is neither written nor read, so it is null after a parcel round trip.
        number = parcel.readLong();
        title = parcel.readString();
        abbreviation = parcel.readString();
        // Fills the list created by the field initializer, which must therefore be non-null before
        // this line runs.
        parcel.readTypedList(tasks, TaskDetailsRecord.CREATOR);
        // Rebuilds the date from the epoch milliseconds written by writeToParcel.
        defaultTime = new Date(parcel.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TaskGroup2)) return false;
        TaskGroup2 other = (TaskGroup2) o;
        // Two groups with the same number are equal even when their titles or tasks differ.
        return getNumber() == other.getNumber(); //TODO properly compare objects
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(number);
        dest.writeString(title);
        dest.writeString(abbreviation);
        dest.writeTypedList(tasks);
        // defaultTime must be non-null here, or getTime() throws a NullPointerException.
        dest.writeLong(defaultTime.getTime());
    }

    public static final Creator<TaskGroup2> CREATOR = new Creator<TaskGroup2>() {
        @Override
        public TaskGroup2 createFromParcel(Parcel in) {
            return new TaskGroup2(in);
        }

        @Override
        public TaskGroup2[] newArray(int size) {
            return new TaskGroup2[size];
        }
    };


    /***************
     * Enum wrapper of TaskGroup IDs
     **************/
    public enum TimeOfDay {
        MORNING   (1),
        MIDDAY    (2),
        AFTERNOON (3),
        EVENING   (4),
        BEDTIME   (5),
        AS_NEEDED (6),
        ANYTIME   (7),
        OTHER     (99);

        private final long _id;

        TimeOfDay(long id) {
            _id = id;
        }

        public static TimeOfDay fromId(long id) {
            // Starts at OTHER, so any ID with no match returns OTHER. For example, fromId(8) gives
            // OTHER, and fromId(99) gives OTHER by matching its ID.
            TimeOfDay match = TimeOfDay.OTHER;
            for (TimeOfDay timeOfDay : TimeOfDay.values()) {
                if (timeOfDay.getId() == id) {
                    match = timeOfDay;
                    break;
                }
            }
            return match;
        }

        public long getId() { return this._id; }
    }
}
