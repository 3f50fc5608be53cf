/*
 * A FlowsheetReading that also carries one flag, fixed at construction, telling whether its day
 * already holds readings; everything else comes from the superclass.
 */
package epic.mychart.android.library.trackmyhealth;

import java.util.Date;

/**
 * A reading of a flowsheet kept per day: whether the day already holds the patient's readings.
 */
public class FlowsheetTwoReadings extends FlowsheetReading {
    private final boolean dateUsed;

    public FlowsheetTwoReadings(int rowId, Date date, String value, boolean readOnly, boolean dateUsed) {
        super(rowId, date, value, readOnly);
        this.dateUsed = dateUsed;
    }

    public boolean isDateUsed() {
        return dateUsed;
    }
}
