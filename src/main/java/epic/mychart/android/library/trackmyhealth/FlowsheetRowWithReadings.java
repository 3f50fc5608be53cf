/*
 * Pairs a row with its readings so a view can show them together.
 */
package epic.mychart.android.library.trackmyhealth;

import java.util.ArrayList;
import java.util.List;

/**
 * A flowsheet row with its readings, newest first, kept in the session per patient.
 */
public class FlowsheetRowWithReadings {
    private final FlowsheetRow row;
    /**
     * Mutable and filled after construction. FlowsheetService.keepReadings inserts at the front so
     * the newest reading comes first.
     */
    private final List<FlowsheetReading> readings = new ArrayList<>();

    public FlowsheetRowWithReadings(FlowsheetRow row) {
        this.row = row;
    }

    public FlowsheetRow getRow() {
        return row;
    }

    public List<FlowsheetReading> getReadings() {
        return readings;
    }
}
