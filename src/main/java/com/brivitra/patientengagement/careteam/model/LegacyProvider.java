/*
 * Extends a scheduled care team member with an about-me statement, a role description and
 * question-answer pairs, read from JSON or from a Parcel.
 */
package com.brivitra.patientengagement.careteam.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LegacyProvider extends CareTeamScheduledMember {

    /**
     * A separate creator is needed so unparceling yields this subclass with its three extra fields
     * rather than the parent type.
     */
    public static final Parcelable.Creator<LegacyProvider> CREATOR = new Parcelable.Creator<LegacyProvider>() {
        @Override
        public LegacyProvider createFromParcel(Parcel in) {


            return new LegacyProvider(in);
        }

        @Override
        public LegacyProvider[] newArray(int size) {
            return new LegacyProvider[size];
        }
    };

    @SerializedName("AboutMeStatement")
    private final String aboutMeStatement;

    @SerializedName("RoleDescription")
    private final String roleDescription;

    @SerializedName("AboutMeQuestions")
    private final CareTeamMemberDetails.QuestionAnswer[] aboutMeQuestions;

    /**
     * The chain of super(in) calls consumes every parent field first; the three reads below must
     * match writeToParcel's order.
     */
    private LegacyProvider(Parcel in) {
        super(in);
        aboutMeStatement = in.readString();
        roleDescription = in.readString();
        aboutMeQuestions = in.createTypedArray(CareTeamMemberDetails.QuestionAnswer.CREATOR);
    }

    CareTeamMemberDetails.QuestionAnswer[] getAboutMeQuestions() {
        return this.aboutMeQuestions;
    }

    String getAboutMeStatement() {
        return this.aboutMeStatement;
    }

    String getRoleDescription() {
        return this.roleDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, mirroring the constructor; the getters above return these values
        // as stored, null included.
        super.writeToParcel(dest, flags);
        dest.writeString(aboutMeStatement);
        dest.writeString(roleDescription);
        dest.writeTypedArray(aboutMeQuestions, flags);
    }
}
