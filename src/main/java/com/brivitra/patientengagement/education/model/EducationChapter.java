package com.brivitra.patientengagement.education.model;

import android.content.Context;

import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.enums.ElementStatus;
import com.brivitra.patientengagement.education.enums.ElementType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * EducationChapter is the root element of the patient education model, and holds a list of topics.
 * </p>
 */

public class EducationChapter {

    @SerializedName("ChildEducationElements")
    private List<EducationElement> childElements;

    /**
     * Cached on first use by getPoints and never rebuilt, so later changes to childElements are
     * not reflected.
     */
    private List<EducationElement> points;

    /**
     * Cached on first use by getTopicsWithOther. Later calls ignore their context argument and
     * reuse the first title.
     */
    private List<EducationElement> topics;

    /**
     * <p>
     * Get the points contained within the topics of the chapter.
     * Will construct and populate the 'points' list. (Lazy loading)
     * </p>
     * @return a list of the points within the chapter.
     */
    public List<EducationElement> getPoints() {
        // Assigned before the null check, so a chapter without children caches an empty list.
        if (points == null) {
            points = new ArrayList<>();
            if (getChildElements() == null) {
                return points;
            }

            // Points that sit directly under the chapter are collected separately so they can be
            // placed after all topic points.
            List<EducationElement> orphanedPoints = new ArrayList<>();

            for (EducationElement child : getChildElements()) {
                switch (child.getType()) {
                    case Topic: {
                        if (child.getChildElements() == null) {
                            // skip topics with no children
                            continue;
                        }
                        for (EducationElement leafChild : child.getChildElements()) {
                            // only include the point children of the topic
                            if (leafChild.getType() == ElementType.Point) {
                                points.add(leafChild);
                            }
                        }
                        break;
                    }
                    // This case has no break and falls into default, which only breaks.
                    case Point: {
                        orphanedPoints.add(child);
                    }
                    default:
                        break;
                }

            }

            // Add the topic-less points to the end of the array
            if (orphanedPoints.size() != 0) {
                points.addAll(orphanedPoints);
            }
        }

        return points;
    }

    /**
     * <p>
     * Get the topics within the chapter.
     * Will construct and populate the 'topics' list with topics and a sub topic named "other" (Lazy loading)
     * </p>
     * @param context the context to access resource string "other"
     * @return the topics within the chapter
     */
    public List<EducationElement> getTopicsWithOther(Context context) {
        if (topics == null) {
            topics = new ArrayList<>();

            // With no context, the "other" group gets an empty display name.
            String title = "";
            if (context != null) {
                title = context.getString(R.string.wp_education_chapter_section_header_other_topics);
            }
            EducationElement otherTopics = new EducationElement(title);
            // Returns the cached empty list. The "other" group stays unused.
            if (getChildElements() == null) {
                return topics;
            }
            for (EducationElement child : getChildElements()) {
                switch (child.getType()) {
                    case Topic: {
                        // Topics with no children are dropped entirely.
                        if (child.hasChildren()) {
                            topics.add(child);
                        } else {
                            // skip topics with no children
                        }
                        break;
                    }
                    case Point: {
                        otherTopics.addChild(child);
                        break;
                    }
                    default:
                        break;
                }
            }

            // Add orphaned points to end of topics list
            if (otherTopics.hasChildren()) {
                topics.add(otherTopics);
            }
        }

        return topics;
    }

    /**
     * Get direct children
     *
     * @return direct children
     */
    public List<EducationElement> getChildElements() {
        return childElements;
    }

    /**
     * <p>
     * Check if chapter has any progress.
     * </p>
     * @return if chapter has progress
     */
    public boolean hasProgress() {
        // True as soon as any point's latest status is anything other than Unread. This includes
        // Hidden and Question.
        for (EducationElement point : getPoints()) {
            if (point.getStatus() != ElementStatus.Unread) {
                return true;
            }
        }

        return false;
    }
}
