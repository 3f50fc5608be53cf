/*
 * Counts completed and total items for one task category, taken from JSON or a Parcel, and turns
 * the counts into a progress fraction.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TaskProgress implements Parcelable {
    public static final Creator<TaskProgress> CREATOR = new Creator<TaskProgress>() {
        @Override
        public TaskProgress createFromParcel(Parcel inParcel) {
            return new TaskProgress(inParcel);
        }

        @Override
        public TaskProgress[] newArray(int size) {
            return new TaskProgress[size];
        }
    };

    @SerializedName("Complete")
    private int complete = 0;
    @SerializedName("Total")
    private int total = 0;
    @SerializedName("ContentType")
    private int contentType;

    public TaskProgress() {
    }

    public TaskProgress(TaskDetailsRecord.TaskCategory contentType) {
        // The category's long value is narrowed to int here.
        this.contentType = (int)contentType.getLongValue();
        this.complete= 0;
        this.total = 0;
    }

    public TaskProgress(Parcel inParcel) {
        // The read order contentType, complete, total must match writeToParcel.
        contentType = inParcel.readInt();
        complete = inParcel.readInt();
        total = inParcel.readInt();
    }

    public int getComplete() {
        return complete;
    }

    public TaskDetailsRecord.TaskCategory getContentType() {
        return TaskDetailsRecord.TaskCategory.fromCategoryValue(contentType);
    }

    // NaN to indicate "unknown", 0 to indicate nothing completed, positive float indicating progress
    public float getProgressFraction() {
        float theFraction;
        // With no total, 0 of 0 gives 0.0 and 3 of 0 gives NaN. Otherwise the float casts avoid
        // integer division, so 3 of 4 gives 0.75 instead of 0.
        if (total == 0) {
            theFraction = (complete == 0) ? 0.0f : Float.NaN;
        } else {
            theFraction = (float)complete / (float)total;
        }
        return theFraction;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int i) {
        outParcel.writeInt(contentType);
        outParcel.writeInt(complete);
        outParcel.writeInt(total);
    }
}
