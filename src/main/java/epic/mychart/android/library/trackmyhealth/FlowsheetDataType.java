/*
 * Maps a row's numeric type code to a kind of measure, and says whether that kind counts as a
 * Google Fit row.
 */
package epic.mychart.android.library.trackmyhealth;

/**
 * What a flowsheet row measures; the kinds Google Fit also records can be synced from it.
 */
public enum FlowsheetDataType {
    /**
     * The first number is the code toDataType matches. The flag is what isGoogleFitRow returns.
     */
    UNKNOWN(0, false), WEIGHT(1, true), SYSTOLIC(2, true), DIASTOLIC(3, true), PULSE(4, true), GLUCOSE(5, true), STEPS(6, true), TEMPERATURE(7, false);

    private final int value;
    private final boolean googleFitRow;

    FlowsheetDataType(int value, boolean googleFitRow) {
        this.value = value;
        this.googleFitRow = googleFitRow;
    }

    public int getValue() {
        return value;
    }

    public boolean isGoogleFitRow() {
        return googleFitRow;
    }

    /**
     * Any code outside 0 to 7, such as -1 or 8, gives UNKNOWN.
     */
    public static FlowsheetDataType toDataType(int value) {
        for (FlowsheetDataType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
