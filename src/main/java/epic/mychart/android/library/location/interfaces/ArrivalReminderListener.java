/*
 * A single callback that carries the user's yes-or-no reminder choice as a boolean.
 */
package epic.mychart.android.library.location.interfaces;

/**
 * Told whether the user wants a reminder to turn arrival notices on for an appointment.
 */
public interface ArrivalReminderListener {
    void handleReminderChoice(boolean setReminder);
}
