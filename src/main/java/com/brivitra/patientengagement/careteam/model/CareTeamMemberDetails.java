/*
 * Extends a care team member with an about-me statement, an HTML role description and
 * question-answer pairs, and turns them into labelled rows for display. Instances come from a
 * LegacyProvider through the base copy constructor or from a Parcel, with this class's fields
 * written after the base ones. getAboutMeItems is the only reader of the added fields; it emits
 * rows in a fixed order and skips blank content.
 */
package com.brivitra.patientengagement.careteam.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.util.Pair;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CareTeamMemberDetails extends CareTeamMember {
    @SerializedName("AboutMeStatement")
    private final String aboutMeStatement;
    @SerializedName("RoleDescription")
    private final String roleDescription;
    @SerializedName("AboutMeQuestions")
    private final QuestionAnswer[] aboutMeQuestions;

    /**
     * Parcel is a final class, so this runs CareTeamMember's copy constructor, sharing the base
     * fields as that shallow copy does.
     */
    public CareTeamMemberDetails(LegacyProvider provider) {
        super(provider);
        aboutMeStatement = provider.getAboutMeStatement();
        roleDescription = provider.getRoleDescription();
        aboutMeQuestions = provider.getAboutMeQuestions();
    }

    /**
     * Reads after the base fields, in the order writeToParcel writes them; createTypedArray
     * rebuilds the questions with QuestionAnswer.CREATOR.
     */
    private CareTeamMemberDetails(Parcel in) {
        super(in);
        aboutMeStatement = in.readString();
        roleDescription = in.readString();
        aboutMeQuestions = in.createTypedArray(QuestionAnswer.CREATOR);
    }

    /**
     * Rows come out as statement, role description, then each question in array order, each as a
     * label with its text. Blank or missing items produce no row, so an empty list means there is
     * nothing to show.
     */
    public ArrayList<Pair<String, String>> getAboutMeItems(Context context, PatientContext patientContext) {
        ArrayList<Pair<String, String>> aboutMeItems = new ArrayList<>();

        if (!StringUtils.isNullOrWhiteSpace(aboutMeStatement)) {
            aboutMeItems.add(new Pair<>(context.getResources().getString(R.string.wp_care_team_bio_about_me_label), aboutMeStatement.trim()));
        }

        // Html.fromHtml reduces the markup to plain text, so a description made only of tags
        // becomes blank and is skipped. Example: "<b>Nurse</b>" becomes "Nurse".
        String formattedRoleDescription = roleDescription != null ? Html.fromHtml(roleDescription).toString() : null;
        if (!StringUtils.isNullOrWhiteSpace(formattedRoleDescription)) {
            String roleDescriptionLabel;
            String proxyNickname = null;
            if (patientContext.isPatientProxy() && patientContext.getPatient() != null) {
                proxyNickname = patientContext.getPatient().getNickname();
            }
            // The proxy label is used only when a proxy patient has a non-blank nickname.
            if (!StringUtils.isNullOrWhiteSpace(proxyNickname)) {
                roleDescriptionLabel = context.getResources().getString(R.string.wp_care_team_bio_role_description_label_proxy, proxyNickname);
            } else {
                roleDescriptionLabel = context.getResources().getString(R.string.wp_care_team_bio_role_description_label);
            }
            aboutMeItems.add(new Pair<>(roleDescriptionLabel, formattedRoleDescription));
        }

        if (aboutMeQuestions != null) {
            for (QuestionAnswer qa : aboutMeQuestions) {
                // A pair is kept only when both question and answer are non-blank, and both are
                // trimmed.
                if (!(StringUtils.isNullOrWhiteSpace(qa.question) || StringUtils.isNullOrWhiteSpace(qa.answer))) {
                    aboutMeItems.add(new Pair<>(qa.question.trim(), qa.answer.trim()));
                }
            }
        }

        return aboutMeItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(aboutMeStatement);
        dest.writeString(roleDescription);
        dest.writeTypedArray(aboutMeQuestions, flags);
    }

    public static final Parcelable.Creator<CareTeamMemberDetails> CREATOR = new Parcelable.Creator<CareTeamMemberDetails>() {
        @Override
        public CareTeamMemberDetails createFromParcel(Parcel in) {
            return new CareTeamMemberDetails(in);
        }

        @Override
        public CareTeamMemberDetails[] newArray(int size) {
            return new CareTeamMemberDetails[size];
        }
    };

    /**
     * One question and its answer, filled by Gson from the Question and Answer keys or by the
     * Parcel constructor.
     */
    static class QuestionAnswer implements Parcelable {
        @SerializedName("Question")
        final String question;
        @SerializedName("Answer")
        final String answer;

        private QuestionAnswer(Parcel in) {
            question = in.readString();
            answer = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(question);
            dest.writeString(answer);
        }

        static final Parcelable.Creator<QuestionAnswer> CREATOR = new Parcelable.Creator<QuestionAnswer>() {
            @Override
            public QuestionAnswer createFromParcel(Parcel in) {
                return new QuestionAnswer(in);
            }

            @Override
            public QuestionAnswer[] newArray(int size) {
                return new QuestionAnswer[size];
            }
        };
    }
}
