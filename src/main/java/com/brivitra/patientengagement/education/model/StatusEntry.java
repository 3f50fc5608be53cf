package com.brivitra.patientengagement.education.model;

import com.brivitra.patientengagement.education.enums.ElementStatus;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * <p>
 * StatusEntry is a (status, enteredDate) tuple which is used for an EducationElement to track when it's changed statuses
 * </p>
 */

public class StatusEntry {

    /**
     * Deserialized from the "0" to "4" codes declared on ElementStatus.
     */
    @SerializedName("Status")
    private ElementStatus status;

    /**
     * getStatus ignores this date; recency is decided only by position in the list.
     */
    @SerializedName("EnteredAt")
    private Date enteredAt;

    public StatusEntry(ElementStatus status, Date enteredAt) {
        this.status = status;
        this.enteredAt = enteredAt;
    }

    /**
     * <p>
     * Gets the element status of this entry
     * </p>
     * @return the ElementStatus
     */
    public ElementStatus getStatus() {
        return status;
    }
}
