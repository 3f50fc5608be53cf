/*
 * A single instance that records whether alerts were refreshed this session and tells receivers to
 * reload through a local broadcast of ALERTS_INVALIDATED_ACTION. addAlert queues onto
 * AlertHelper's shared list. scheduleAlerts and both refreshAlerts overloads send the broadcast
 * and set the flag, and reset clears the flag.
 */
package epic.mychart.android.library.alerts;

import epic.mychart.android.library.general.PatientAccess;
import android.content.Context;
import android.content.Intent;

import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.general.PatientAccess;

import java.util.List;

/**
 * Keeps the patients' alerts current: a change in what the device or patient has set up makes
 * the screens showing alerts load them again.
 */
public final class AlertManager {
    /**
     * Screens reload when they have registered with LocalBroadcastManager for this action; the
     * broadcast stays within the app's process.
     */
    public static final String ALERTS_INVALIDATED_ACTION = "WPAPIAlerts.Patient_Alert_Invalidated";
    private static final AlertManager sInstance = new AlertManager();
    private boolean refreshed;

    private AlertManager() {
    }

    public static AlertManager getInstance() {
        return sInstance;
    }

    /** A new session starts with no alerts shown yet. */
    public void reset() {
        refreshed = false;
    }

    /** Tells the screens showing alerts to load them again. */
    public void refreshAlerts(Context context) {
        refreshed = true;
        // The flag is set before sending, so wasRefreshed is true even when no receiver is
        // registered.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ALERTS_INVALIDATED_ACTION));
    }

    /** Keeps an alert for the patient until the screens showing alerts take it. */
    public void addAlert(Context context, PatientAccess patient, AlertType type) {
        // A null patient queues the alert with a null account id.
        AlertHelper.getAlerts().add(new Pair<>(patient == null ? null : patient.getAccountId(), type));
    }

    /** Shows the alerts waiting: the screens showing alerts load them again. */
    public void scheduleAlerts(Context context, List<Pair<String, AlertType>> alerts) {
        // An empty list sends nothing and leaves the refreshed flag as it was.
        if (!alerts.isEmpty()) {
            refreshAlerts(context);
        }
    }

    public boolean wasRefreshed() {
        return refreshed;
    }

    /** The patient's alerts changed (the patient is the one shown, so all screens reload). */
    public void refreshAlerts(Context context, PatientAccess patient) {
        refreshAlerts(context);
    }
}
