package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.utilities.ParcelableDates;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Tasks built with either public constructor are marked patient-created; parceled ones take the
 * flag from the superclass data instead.
 */
public class ScheduledTask extends TaskDetailsRecord implements Parcelable, Cloneable {

    @SerializedName("FrequencyInfo")
    private RepeatSchedule frequency;

    @SerializedName("NextDueInstance")
    private Date nextDueInstance; // When this task will next appear as due


    /***************
     * CONSTRUCTORS
     **************/

    public ScheduledTask() {
        patientCreated = Boolean.TRUE;
    }

    public ScheduledTask(RepeatSchedule frequency) {
        setFrequency(frequency);
        patientCreated = Boolean.TRUE;
    }


    /***************
     * PUBLIC METHODS
     **************/

    public void setFrequency(RepeatSchedule frequency) {
        this.frequency = frequency;
    }

    /** Sets how the task repeats, by the repeat schedule's type code (1 repeats every so many days). */
    public void setRepeatMode(int repeatMode) {
        // A task made without a schedule gets an empty one to hold the mode.
        if (frequency == null) {
            frequency = new RepeatSchedule();
        }
        frequency.setType(repeatMode);
    }

    @Override
    public ScheduledTask clone() {
        // Copies the task by writing it to a parcel and reading it back
        Parcel parcel = Parcel.obtain();
        // Flags of 0 mean a plain copy; nested parcelables are copied too, so the clone shares no
        // mutable parcel-backed state with this task.
        writeToParcel(parcel,0);
        // Rewinds to the start so reading begins at the first written field.
        parcel.setDataPosition(0);
        ScheduledTask scheduledTask = CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool only after the copy has been fully read from it.
        parcel.recycle();
        return scheduledTask;
    }


    /***************
     * PUBLIC GETTERS
     **************/

    public RepeatSchedule getFrequency() {
        return frequency;
    }

    public Date getNextDueInstance() { return this.nextDueInstance; }

    public boolean isOneTime() {
        // One-time means exactly one occurrence; any other count, including 0, reads as repeating.
        return (this.getOccurrences() == 1);
    }


    /***************
     * PARCELLABLE IMPLEMENTATION
     **************/

    public ScheduledTask(Parcel parcel) {
        // Superclass fields come first, then the due date and schedule, mirroring writeToParcel.
        super(parcel);
        nextDueInstance = ParcelableDates.readDate(parcel);
        frequency = parcel.readParcelable(RepeatSchedule.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelableDates.writeDate(dest, nextDueInstance);
        dest.writeParcelable(frequency, flags);
    }

    public static final Creator<ScheduledTask> CREATOR = new Creator<ScheduledTask>() {
        @Override
        public ScheduledTask createFromParcel(Parcel in) {
            return new ScheduledTask(in);
        }

        @Override
        public ScheduledTask[] newArray(int size) {
            return new ScheduledTask[size];
        }
    };
}
