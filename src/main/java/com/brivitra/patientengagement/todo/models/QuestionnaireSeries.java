package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A collection of Questionnaires that are intended to be answered individually at unspecified points but all completed at a given interval.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class QuestionnaireSeries implements Parcelable {
    @SerializedName("SeriesAnswerID")
    private String seriesAnswerId;

    @SerializedName("QuestionnaireIDs")
    private List<String> questionnaireIds;

    @SerializedName("PersistentQuestionnaireType")
    private Category persistentQuestionnaireType;

    /**
     * Empty Constructor for use when instantiating objects without de-serialization.
     */
    public QuestionnaireSeries() {
    }

    /**
     * Gets the type of series this is.
     * @return The type of series this is.
     */
    public SeriesType getSeriesType() {
        // Throws NullPointerException when no type was parsed.
        return SeriesType.fromCategory(persistentQuestionnaireType);
    }

    /**
     * Selects one of the intended Questionnaires at random. This is not random in the conventional sense - it will always result in the same selection from
     * the same inputs.
     * @param startInstant Specifies the time at which the series was configured as start.
     * @param endInstant Specifies the time at which the series was configured as end.
     * @return The ID of the selected Questionnaire.
     */
    public String selectQuestionnaireId(String startInstant, String endInstant) {
        // If there is no series answer ID or questionnaires, return an empty string
        if (null == seriesAnswerId || null == questionnaireIds || 0 >= questionnaireIds.size()) {
            // An empty string means no selection; callers cannot tell it from a valid but empty
            // ID.
            return "";
        }

        // Build up a string from the three identifying values to use as the seed for randomness
        StringBuilder sb = new StringBuilder();
        // A null instant appends the text "null", so it still gives a stable seed.
        sb.append(startInstant);
        sb.append(endInstant);
        sb.append(seriesAnswerId);

        // Generate and return a questionnaire based on the series
        Random r = new Random(sb.toString().hashCode());
        // The result is the chosen questionnaire ID with the answer ID appended, for example
        // "Q2_A7" from "Q2" and "A7".
        return questionnaireIds.get(r.nextInt(questionnaireIds.size())) + "_" + seriesAnswerId;
    }

    /**
     * Gets the ID of the series answer.
     * @return The ID of the series answer.
     */
    public String getSeriesAnswerId() {
        if (null != seriesAnswerId) {
            return seriesAnswerId;
        }
        return "";
    }

    public enum SeriesType {
        GENERAL ( 1 ),
        SYMPTOM_CHECK_IN ( 2 ),
        /**
         * Also returned for any category value other than 1 or 2.
         */
        INVALID ( -1 );

        private final int _value;

        SeriesType(int value) {
            _value = value;
        }

        /**
         * Converts a Category object to this enumeration.
         * @param category The object to convert.
         * @return The equivalent enumeration value for the category.
         */
        public static SeriesType fromCategory(Category category) {
            int value = category.getValue();
            for (SeriesType type : SeriesType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return INVALID;
        }

        public int getValue() {
            return _value;
        }
    }

    public QuestionnaireSeries(Parcel parcel) {
        seriesAnswerId = parcel.readString();
        // A fresh list is needed before readStringList, which fills an existing list; a null list
        // written becomes an empty one here.
        questionnaireIds = new ArrayList<>();
        parcel.readStringList(questionnaireIds);
        persistentQuestionnaireType = parcel.readParcelable(Category.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(seriesAnswerId);
        parcel.writeStringList(questionnaireIds);
        parcel.writeParcelable(persistentQuestionnaireType, flags);
    }

    public static final Parcelable.Creator<QuestionnaireSeries> CREATOR =
            new Parcelable.Creator<QuestionnaireSeries>() {

        @Override
        public QuestionnaireSeries createFromParcel(Parcel in) {
            return new QuestionnaireSeries(in);
        }

        @Override
        public QuestionnaireSeries[] newArray(int size) {
            return new QuestionnaireSeries[size];
        }
    };
}
