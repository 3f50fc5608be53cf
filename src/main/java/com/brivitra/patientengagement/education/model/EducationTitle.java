package com.brivitra.patientengagement.education.model;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

/**
 * <p>
 * EducationTitle is a brief information object referencing a patient education title.
 * </p>
 */

public class EducationTitle {

    @SerializedName("ElementId")
    private String elementId = "";

    @SerializedName("DisplayName")
    private String displayName = "";

    /**
     * Set from the server, or locally through setComplete.
     */
    @SerializedName("IsTitleComplete")
    private boolean complete;

    @SerializedName("TitleAssignedAt")
    private Date assignedAt;

    @SerializedName("TitleCompletedAt")
    private Date completedAt;

    /**
     * -1 means no position has been set.
     */
    private int position = -1;

    @SuppressWarnings("Used by Serialization")
    public EducationTitle() {

    }

    /**
     * <p>
     * Get the display name
     * </p>
     * @return the display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * <p>
     * Set the position of the title in a list
     * </p>
     * @param position value to set the position
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * <p>
     * Set if the title is complete
     * </p>
     * @param complete if the title is complete.
     */
    public void setComplete(boolean complete) {
        this.complete = complete;
        // Stamps the local device time on completion. Clearing completion also clears the date.
        this.completedAt = complete ? Calendar.getInstance().getTime() : null;
    }

    /**
     * <p>
     * Get the element Id
     * </p>
     * @return the element id
     */
    public String getElementId() {
        return elementId;
    }

    /**
     * <p>
     * Get the position of the title
     * </p>
     * @return the position of the title
     */
    public int getPosition() {
        return position;
    }

    /**
     * <p>
     * Get the date the title was assigned
     * </p>
     * @return the date the title was assigned
     */
    public Date getAssignedAt() {
        return assignedAt;
    }

    /**
     * <p>
     * Get the date the title was completed at
     * </p>
     * @return the date the title was completed at
     */
    public Date getCompletedAt() {
        return completedAt;
    }

    /**
     * <p>
     * Get the date to display (assignedAt or completedAt depending if title is complete)
     * </p>
     * @return the date to display
     */
    public Date getDisplayDate() {
        // Falls back to the assigned date when the title is complete but has no completion date.
        if (isComplete() && getCompletedAt() != null) {
            return getCompletedAt();
        }

        return getAssignedAt();
    }

    /**
     * <p>
     * Get if the title is completed or not
     * </p>
     * @return if the title is completed
     */
    public boolean isComplete() {
        return complete;
    }

}
