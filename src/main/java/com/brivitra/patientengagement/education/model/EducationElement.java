package com.brivitra.patientengagement.education.model;

import com.brivitra.patientengagement.education.enums.ElementStatus;
import com.brivitra.patientengagement.education.enums.ElementType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * EducationElement is an element (title, topic or point) in the patient education model.
 * </p>
 */

public class EducationElement {

    /**
     * May be null after deserialization, and ElementType then treats the element as a Title.
     */
    @SerializedName("ElementKey")
    private String elementKey;

    @SerializedName("ElementId")
    private String elementId = "";

    @SerializedName("EncryptedElementId")
    private String encryptedElementId = "";

    @SerializedName("DisplayName")
    private String displayName = "";

    @SerializedName("IsTitleComplete")
    private boolean titleComplete;

    /**
     * Left null until Gson fills it or addChild is called, so readers must check for null.
     */
    @SerializedName("ChildEducationElements")
    private List<EducationElement> childElements;

    /**
     * Starts empty, but Gson replaces it with null when the JSON holds an explicit null, and
     * getStatus then throws.
     */
    @SerializedName("StatusList")
    private List<StatusEntry> statusList = new ArrayList<>();

    @SuppressWarnings("Used by Serialization")
    EducationElement() {

    }

    /**
     * Used to build the synthetic "other topics" group, which has no key and therefore reports as
     * a Title.
     */
    EducationElement(String displayName) {
        this.displayName = displayName;
    }

    /**
     * <p>
     * Get the children of the element
     * </p>
     * @return the children
     */
    public List<EducationElement> getChildElements() {
        return childElements;
    }

    /**
     * <p>
     * Adds a child to the element
     * </p>
     * @param child the child to add
     */
    void addChild(EducationElement child) {
        if (childElements == null) {
            childElements = new ArrayList<>();
        }

        childElements.add(child);
    }

    /**
     * <p>
     * Gets the display name
     * </p>
     * @return the display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * <p>
     * Gets the element ID
     * </p>
     * @return the element id
     */
    public String getElementId() {
        return elementId;
    }

    /**
     * <p>
     * Gets the element key
     * </p>
     * @return the element key
     */
    public String getElementKey() {
        return elementKey;
    }

    /**
     * <p>
     * Checks if the element is complete
     * </p>
     * @return if the element is complete
     */
    private boolean isComplete() {
        // Points count as complete only when their latest status is Done. Titles use the server
        // flag, and Topics are complete only when all of their children are.
        switch (getType()) {
            case Point:
                return getStatus() == ElementStatus.Done;
            case Title:
                return titleComplete;
            default:
                // The check recurses, so a Topic whose children are all complete is complete even
                // if its own status is not Done.
                if (childElements != null && childElements.size() != 0) {
                    for (EducationElement child : childElements) {
                        if (!child.isComplete()) {
                            return false;
                        }
                    }
                    return true;
                } else {
                    // A Topic with no children falls back to its own status.
                    return getStatus() == ElementStatus.Done;
                }
        }
    }

    /**
     * <p>
     * Count the number of completed points under this element
     * </p>
     * @return the number of completed points
     */
    private int countCompletedPoints() {
        // Only direct Point children are counted, not deeper descendants.
        int completed = 0;

        if (childElements == null || childElements.size() == 0) {
            return completed;
        }

        for (EducationElement child : childElements) {
            if (child.getType() == ElementType.Point && child.isComplete()) {
                completed++;
            }
        }
        return completed;
    }

    /**
     * <p>
     * Count the number of points under this element
     * </p>
     * @return the number of points
     */
    private int countPoints() {
        int count = 0;

        if (childElements == null || childElements.size() == 0) {
            return count;
        }
        for (EducationElement child : childElements) {
            if (child.getType() == ElementType.Point) {
                count++;
            }
        }
        return count;
    }

    /**
     * <p>
     * Get the type of the element
     * </p>
     * @return the element type
     */
    public ElementType getType() {
        // The type is worked out from the key on every call and is never cached.
        return ElementType.fromElement(this);
    }

    /**
     * <p>
     * Get the status of the element
     * </p>
     * @return the ElementStatus
     */
    public ElementStatus getStatus() {
        // If there's no status, use its 'isTitleComplete' field or Unread
        if (statusList.size() == 0) {
            // With no entries, only a Title can be Done, via titleComplete. Every other element is
            // Unread.
            if (getType() == ElementType.Title && titleComplete) {
                return ElementStatus.Done;
            }

            return ElementStatus.Unread;
        }

        // Most recent status is last in list
        StatusEntry mostRecent = statusList.get(statusList.size() - 1);

        // Can be null if an entry was deserialized with an unknown or missing status.
        return mostRecent.getStatus();
    }

    /**
     * <p>
     * Get the progress of the element
     * </p>
     * @return a value between 0.0 and 1.0 based on progress of the element
     */
    public float getProgress() {
        // The ratio covers only direct Point children. Example: 3 of 4 Points are Done, so the
        // result is 0.75.
        int total = countPoints();

        // Returns 0 rather than dividing by zero when there are no Points.
        if (total == 0) {
            return 0f;
        }

        return ((float) countCompletedPoints() / (float) total);
    }

    /**
     * <p>
     * Get the statuses of the element
     * </p>
     * @return a list of the statuses of the element
     */
    public List<StatusEntry> getStatusList() {
        return statusList;
    }

    /**
     * <p>
     * Check if the element has children
     * </p>
     * @return if the element has any children
     */
    boolean hasChildren() {
        return childElements != null && childElements.size() > 0;
    }
}
