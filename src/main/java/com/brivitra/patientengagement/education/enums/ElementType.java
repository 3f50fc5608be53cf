package com.brivitra.patientengagement.education.enums;

import com.brivitra.patientengagement.education.model.EducationElement;

/**
 * <p>
 * An enumeration of the types of element in the model structure
 * </p>
 */
public enum ElementType {
    /**
     * The element is a title/book.
     */
    Title,
    /**
     * The element is a topic/chapter.
     */
    Topic,
    /**
     * The element is a point/section.
     */
    Point,
    /**
     * The type is unknown
     */
    Unknown;

    /**
     * <p>
     * Get the type of an EducationElement
     * </p>
     * @param element an EducationElement to get the type of
     * @return the ElementType
     */
    public static ElementType fromElement(EducationElement element) {
        String elementKey = element.getElementKey();

        // A null key yields depth 0 and falls through to Title, like a key with no '^'. Example:
        // "A^B^C" has depth 3 and is a Point, "A^B" is a Topic, "A" is a Title.
        int depth = 0;
        if (elementKey != null) {
            // Depth is the number of '^'-separated parts of the key
            depth = elementKey.split("\\^").length;
        }

        // Any depth above 2 is a Point, so "A^B^C^D" is also a Point; Unknown is never returned.
        if (depth > 2) {
            return Point;
        } else if (depth > 1) {
            return Topic;
        }

        return Title;
    }
}
