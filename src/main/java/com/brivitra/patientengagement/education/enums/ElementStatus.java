package com.brivitra.patientengagement.education.enums;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * An enumeration of the status of elements in the model structure
 * </p>
 */
public enum ElementStatus {
    /**
     * Unread
     */
    @SerializedName("0")
    Unread,
    /**
     * Read
     */
    @SerializedName("1")
    Read,
    /**
     * Done
     */
    @SerializedName("2")
    Done,
    /**
     * Hidden
     */
    @SerializedName("3")
    Hidden,
    /**
     * Question
     */
    @SerializedName("4")
    Question;

    /**
     * <p>
     * Get the status code representation of a status type eg: "0", "1", etc
     * </p>
     * @param status the ElementStatus to get the code for
     * @return the status code as a String
     */
    public static String getStatusCode(ElementStatus status) {
        // A null status maps to the Unread code so callers always get a usable code.
        if (status == null) {
            return "0";
        }

        SerializedName serializedName = null;
        try {
            // Reads the Gson SerializedName from the enum constant itself, so the returned code
            // always matches what Gson writes for that status.
            serializedName = ElementStatus.class.getField(status.name()).getAnnotation(SerializedName.class);
        } catch (NoSuchFieldException ignored) {

        }
        if (serializedName != null) {
            return serializedName.value();
        }
        // Reached only if the constant has no SerializedName, which every shown constant has.
        return "0";
    }
}
