/*
 * Holds one education point: its ID and a status category, filled by Gson from the
 * EducationPointID and EducationPointStatus keys or restored from a parcel. getStatus turns the
 * category's numeric value into an EducationPointStatus, and the parcel constructor reads the
 * fields in the same order that writeToParcel writes them.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.google.gson.annotations.SerializedName;

public class EducationPoint implements Parcelable {

    public static final Parcelable.Creator<EducationPoint> CREATOR = new Parcelable.Creator<EducationPoint>() {

        @Override
        public EducationPoint createFromParcel(Parcel in) {
            return new EducationPoint(in);
        }

        @Override
        public EducationPoint[] newArray(int size) {
            return new EducationPoint[size];
        }
    };
    @SerializedName("EducationPointID")
    private String educationPointId;
    @SerializedName("EducationPointStatus")
    private Category status;

    public EducationPoint(Parcel in) {
        // Read order must mirror writeToParcel: the ID string first, then the status category.
        educationPointId = in.readString();
        status = in.readParcelable(Category.class.getClassLoader());
    }

    public String getEducationPointId() {
        return educationPointId;
    }

    public EducationPointStatus getStatus() {
        // Maps the raw category value to the enum; for example, value 4 gives QUESTIONS.
        return EducationPointStatus.fromCategoryValue(status.getValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(educationPointId);
        dest.writeParcelable(status, flags);
    }

    public enum EducationPointStatus {
        GENERIC(0L),
        UNDERSTAND(2L),
        QUESTIONS(4L);

        private final long _val;

        EducationPointStatus(long val) {
            _val = val;
        }

        public static EducationPointStatus fromCategoryValue(long categoryValue) {
            // Starts from GENERIC, so any value without a matching constant, such as 3, falls back
            // to it; the loop stops at the first match.
            EducationPointStatus category = EducationPointStatus.GENERIC;
            for (EducationPointStatus cat : EducationPointStatus.values()) {
                if (cat.getLongValue() == categoryValue) {
                    category = cat;
                    break;
                }
            }
            return category;
        }

        public long getLongValue() {
            return _val;
        }
    }
}
