/*
 * A single static list, shared by all callers and not synchronized. getAlerts returns the list
 * itself, so anything added or cleared is seen by every reader. Each Pair's first value is an
 * account id and may be null.
 */
package epic.mychart.android.library.alerts;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The alerts waiting to be shown, each with the account of the patient it is for.
 */
public final class AlertHelper {
    private static final List<Pair<String, AlertType>> sAlerts = new ArrayList<>();

    private AlertHelper() {
    }

    public static List<Pair<String, AlertType>> getAlerts() {
        return sAlerts;
    }
}
