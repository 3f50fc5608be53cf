/*
 * Immutable value for one reading. It is Serializable so a HashMap of readings can travel as an
 * Intent extra.
 */
package epic.mychart.android.library.trackmyhealth;

import java.io.Serializable;
import java.util.Date;

/**
 * A reading of a flowsheet row, kept in the session per patient: its value and time, and whether
 * it came from elsewhere (a device or the clinic) and so can't be changed. Its key is its row's.
 */
public class FlowsheetReading implements Serializable {
    /**
     * FlowsheetService attaches a reading only to the row whose id equals this one.
     */
    private final int rowId;
    private final Date date;
    private final String value;
    private final boolean readOnly;

    public FlowsheetReading(int rowId, Date date, String value, boolean readOnly) {
        this.rowId = rowId;
        this.date = date;
        this.value = value;
        this.readOnly = readOnly;
    }

    /**
     * The row id as text; for example, row 42 gives "42". All readings of one row share a key.
     */
    public String getKey() {
        return String.valueOf(rowId);
    }

    public int getRowId() {
        return rowId;
    }

    public Date getDate() {
        return date;
    }

    public String getValue() {
        return value;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
