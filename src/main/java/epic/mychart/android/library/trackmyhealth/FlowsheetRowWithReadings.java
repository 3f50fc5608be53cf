package epic.mychart.android.library.trackmyhealth;

/**
 * A flowsheet row with its readings, kept in the session per patient.
 */
public class FlowsheetRowWithReadings {
}
