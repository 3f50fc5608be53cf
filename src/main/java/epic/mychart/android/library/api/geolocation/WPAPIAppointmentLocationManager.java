/*
 * Static facade that passes both calls straight to AppointmentLocationManager and cannot be
 * instantiated; it keeps no state of its own. The host checks access with
 * accessResultForAppointmentMonitoring, and requestUpdateForMonitoredAppointment hands the
 * callback on as is, so when and how didFinishUpdate fires is decided by that manager.
 */
package epic.mychart.android.library.api.geolocation;

import android.content.Context;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.location.AppointmentLocationManager;

/**
 * The SDK's arrival notices for the host app: whether they may run, and the appointment they watch.
 */
public final class WPAPIAppointmentLocationManager {
    public interface IWPMonitoredAppointmentUpdateCallback {
        void didFinishUpdate(IWPAppointment appointment);
    }

    private WPAPIAppointmentLocationManager() {
    }

    public static WPAccessResult accessResultForAppointmentMonitoring(Context context) {
        return AppointmentLocationManager.getAccessResult(context);
    }

    public static void requestUpdateForMonitoredAppointment(Context context, IWPMonitoredAppointmentUpdateCallback callback) {
        AppointmentLocationManager.requestUpdateForMonitoredAppointment(context, callback);
    }
}
