/*
 * The kinds of alert AlertManager queues; there is one kind.
 */
package epic.mychart.android.library.alerts;

/**
 * What an alert tells the patient.
 */
public enum AlertType {
    PUSH_NOTIFICATION_REGISTRATION
}
