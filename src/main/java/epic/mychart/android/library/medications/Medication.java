package epic.mychart.android.library.medications;

/**
 * A medication of the patient's list, kept in the session.
 */
public class Medication {
}
