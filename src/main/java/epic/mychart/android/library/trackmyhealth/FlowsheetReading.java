package epic.mychart.android.library.trackmyhealth;

/**
 * A reading of a flowsheet row, kept in the session per patient.
 */
public class FlowsheetReading {
}
