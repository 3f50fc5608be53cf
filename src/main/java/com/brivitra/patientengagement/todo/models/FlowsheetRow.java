/*
 * A Parcelable shell with no fields. writeToParcel writes nothing and createFromParcel reads
 * nothing, so parceling always yields an empty new instance.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A flowsheet row a task asks the patient to record; nothing of it is read yet.
 */
public class FlowsheetRow implements Parcelable {
    /**
     * Must stay in step with writeToParcel; reading anything here would misread the parcel.
     */
    public static final Creator<FlowsheetRow> CREATOR = new Creator<FlowsheetRow>() {
        @Override
        public FlowsheetRow createFromParcel(Parcel in) {
            return new FlowsheetRow();
        }

        @Override
        public FlowsheetRow[] newArray(int size) {
            return new FlowsheetRow[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
