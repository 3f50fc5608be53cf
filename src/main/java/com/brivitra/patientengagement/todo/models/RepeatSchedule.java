/*
 * Carries the repeat settings of a schedule: cycle length, due time of day in seconds and a repeat
 * type id. Gson fills it, or the Parcel constructor rebuilds it. writeToParcel and the Parcel
 * constructor move the three ints in the same order: cycle length, due time, then type.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Extra-lite model class for repeat scheduling-related info.
 */
public class RepeatSchedule implements Parcelable {
    public static final Creator<RepeatSchedule> CREATOR = new Creator<RepeatSchedule>() {
        @Override
        public RepeatSchedule createFromParcel(Parcel inParcel) {
            return new RepeatSchedule(inParcel);
        }

        @Override
        public RepeatSchedule[] newArray(int size) {
            return new RepeatSchedule[size];
        }
    };

    @SerializedName("CycleLength")
    private int cycleLength = 1;
    @SerializedName("DueTimeInSeconds")
    private int dueTimeInSeconds = 43200; // Noon
    @SerializedName("Type")
    private int type = RepeatType.RepeatInDays.getValue();

    public RepeatSchedule() {
    }

    /**
     * The field order here must match writeToParcel, because Parcel values are read by position.
     */
    public RepeatSchedule(Parcel inParcel) {
        cycleLength = inParcel.readInt();
        dueTimeInSeconds = inParcel.readInt();
        type = inParcel.readInt();
    }

    public int getCycleLength() {
        return cycleLength;
    }

    public void setCycleLength(int cycleLength) {
        this.cycleLength = cycleLength;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDueTimeInSeconds() {
        return dueTimeInSeconds;
    }

    public void setDueTimeInSeconds(int dueTimeInSeconds) {
        this.dueTimeInSeconds = dueTimeInSeconds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(cycleLength);
        parcel.writeInt(dueTimeInSeconds);
        parcel.writeInt(type);
    }

    private enum RepeatType {
        RepeatInDays(1),
        WeeklySameTime(2),
        WeeklyDifferentTime(3),
        UNKNOWN(0);

        private int _value;

        RepeatType(int value) {
            _value = value;
        }

        /**
         * Scans the constants one by one; an id that matches none of them, such as 5, returns
         * UNKNOWN.
         */
        public static RepeatType fromId(long id) {
            RepeatType ret = UNKNOWN;

            for (RepeatType s : RepeatType.values()) {
                if (s.getValue() == id) {
                    ret = s;
                    break;
                }
            }

            return ret;
        }

        public int getValue() {
            return _value;
        }
        public void setValue(int newVal){
            _value = newVal;
        }
    }
}
