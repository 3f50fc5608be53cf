/*
 * The ranges are listed in picker order, so the ordinal is the picker index.
 */
package epic.mychart.android.library.customobjects;

/**
 * The time ranges a flowsheet's readings can be shown over; the two-column layout has no day range.
 */
public enum DayWeekMonthYear {
    DAY, WEEK, MONTH, YEAR;

    /** The range's position in the range picker of the layout. */
    public int getPosition(boolean isTwoColumnLayout) {
        // The two-column picker starts at WEEK, so each index shifts down one: WEEK is 0, MONTH 1,
        // YEAR 2.
        return isTwoColumnLayout ? ordinal() - 1 : ordinal();
    }
}
