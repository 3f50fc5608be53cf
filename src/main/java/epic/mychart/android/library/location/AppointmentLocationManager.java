/*
 * Coordinates arrival notices through static state shared by every caller: sTracking gates
 * location checks, and two flags keep the check-in screen from opening twice and stop further
 * notices once it is dismissed. Watched appointments come from the server through
 * requestUpdateForMonitoredAppointment or from the patient accepting a reminder; both store them
 * with AppointmentArrivalMonitoringManager before tracking starts. When the location client
 * reports its settings satisfied, its last location goes to checkArrival, which posts a notice for
 * the first appointment in range. The notice carries the CSN, and handleArrivedAppointment looks
 * it up again before opening the check-in screen.
 */
package epic.mychart.android.library.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.google.android.gms.location.LocationSettingsResult;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.interfaces.LocationStatusListener;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.pushnotifications.NotificationActivity;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.NotificationHelper2;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.XmlParseUtil;

/**
 * Arrival notices: the appointment the server says to watch (tracked once the notices are on),
 * the device's location checked against its department while tracking, a notice once the patient
 * is there, and the check-in screen it opens.
 */
public final class AppointmentLocationManager {
    /** Told when the patient leaves the check-in screen without checking in. */
    public interface LocationWorkflowListener {
        void didCancelCheckInWorkflow();
    }

    /**
     * Off by default: until setArrivalNoticesEnabled(true), getAccessResult reports
     * FEATURE_SETTING_DISABLED.
     */
    private static final String ENABLED_KEY = "epic.mychart.android.library.location.AppointmentLocationManager#enabled";
    /**
     * One shared listener; leaving the check-in screen without checking in stops tracking for all
     * watched appointments.
     */
    private static final LocationWorkflowListener sWorkflowListener = () -> setTracking(false);
    /**
     * Held only in memory, so tracking is off after a process restart until setTracking(true) is
     * called again.
     */
    private static boolean sTracking;
    private static boolean sCheckInActivityVisible;
    /**
     * While set, checkArrival posts no notices; handleArrivedAppointment clears it.
     */
    private static boolean sCheckInActivityDismissed;

    private AppointmentLocationManager() {
    }

    /** Signed in, with location allowed and arrival notices turned on. */
    public static WPAccessResult getAccessResult(Context context) {
        // Checks run in this order, so a signed-out user gets MISSING_SECURITY even when the
        // permission and the setting are also missing.
        if (SessionStore.getUser() == null) {
            return WPAccessResult.MISSING_SECURITY;
        }
        if (!PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return WPAccessResult.MISSING_APP_PERMISSION;
        }
        return PreferenceStore.getBoolean(ENABLED_KEY, false) ? WPAccessResult.ACCESS_ALLOWED : WPAccessResult.FEATURE_SETTING_DISABLED;
    }

    public static void setArrivalNoticesEnabled(boolean enabled) {
        PreferenceStore.putBoolean(ENABLED_KEY, enabled);
    }

    /**
     * Asks the server which appointment of the current patient to watch; the callback gets it, or
     * null. With arrival notices on, the location is tracked for it.
     */
    public static void requestUpdateForMonitoredAppointment(Context context, WPAPIAppointmentLocationManager.IWPMonitoredAppointmentUpdateCallback callback) {
        new CustomAsyncTask<String>(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                // A reply without a MonitoredAppointment element parses to null; then nothing is
                // stored and the callback gets null, as it does on error.
                MonitoredForArrivalAppointment appointment = XmlParseUtil.parse(xml, "MonitoredAppointment", MonitoredForArrivalAppointment.class);
                if (appointment != null) {
                    AppointmentArrivalMonitoringManager.monitor(appointment);
                    // The appointment is stored even with notices off, but tracking starts only
                    // with full access, so a stored appointment waits for a later
                    // setTracking(true).
                    if (getAccessResult(context) == WPAccessResult.ACCESS_ALLOWED) {
                        setTracking(true);
                    }
                }
                // Called on every successful reply, with or without an appointment.
                callback.didFinishUpdate(appointment);
            }

            @Override
            public void onError(LoadError error) {
                callback.didFinishUpdate(null);
            }
        }).executeLegacy("AppointmentArrival/GetMonitoredAppointment", "<GetMonitoredAppointmentRequest/>", SessionStore.getCurrentUserIndex());
    }

    /** While tracking, the device's location is checked against the watched appointments. */
    public static void setTracking(boolean tracking) {
        // Setting false only clears the flag; the client and its listener are untouched, and
        // checkArrival then returns early.
        sTracking = tracking;
        Context context = MyChartManager.getMyChartManager().getContext();
        // With no app context yet, the flag is still set but no listener is attached, so no
        // location check starts from here.
        if (tracking && context != null) {
            LocationClient client = LocationClient.getInstance(context);
            // Each call sets a new listener; only the settings-satisfied case acts, passing the
            // client's last location to checkArrival once.
            client.setListener(new LocationStatusListener() {
                @Override
                public void onLocationSettingsSatisfied() {
                    checkArrival(client.getLastLocation());
                }

                @Override
                public void onLocationSettingsResolutionRequired(LocationSettingsResult result) {
                }

                @Override
                public void onLocationSettingsUnavailable() {
                }
            });
        }
    }

    /** A location within a watched appointment's radius of its department is an arrival: it is noticed. */
    static void checkArrival(Location location) {
        // Tracking off, a dismissed check-in screen or a null location all mean no notice.
        if (!sTracking || sCheckInActivityDismissed || location == null) {
            return;
        }
        // Reused across appointments; Location.distanceBetween writes the distance in meters into
        // element 0.
        float[] distance = new float[1];
        for (MonitoredForArrivalAppointment appointment : AppointmentArrivalMonitoringManager.getMonitoredAppointments(null)) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), appointment.getLatitude(), appointment.getLongitude(), distance);
            // Meters are compared with getRadius directly, so the radius must be in meters: a
            // radius of 150 catches a fix 120 m away but not one 160 m away.
            if (distance[0] <= appointment.getRadius()) {
                showArrivalNotice(appointment);
                // Only the first matching appointment in list order is noticed for each location.
                return;
            }
        }
    }

    /** The arrival notice; tapped, NotificationActivity opens the appointment's check-in. */
    private static void showArrivalNotice(MonitoredForArrivalAppointment appointment) {
        Context context = MyChartManager.getMyChartManager().getContext();
        // The CSN travels in the intent under this key so the tap can be matched to a watched
        // appointment.
        Intent intent = new Intent(context, NotificationActivity.class)
                .putExtra("epic.mychart.android.library.device.notificationactivity#arrivedappt", appointment.getCsn());
        // The CSN's hashCode is passed as the id, so every notice for one appointment uses the
        // same id.
        NotificationHelper2.showNotification(context, context.getString(R.string.wp_appointment_arrival_checkin_title),
                context.getString(R.string.wp_appointment_arrival_checkin_message, appointment.getArrivalTime(), appointment.getDepartmentName()),
                appointment.getCsn().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** The patient said yes to a reminder for the appointment: it is watched, and the location tracked. */
    public static void scheduleArrivalReminder(Context context, Appointment appointment, int patientIndex) {
        // The patient index is stored with the appointment so check-in later uses that patient,
        // not the current one.
        AppointmentArrivalMonitoringManager.monitor(new MonitoredForArrivalAppointment(appointment, patientIndex));
        // Tracking starts here without consulting getAccessResult, unlike the server path.
        setTracking(true);
    }

    /** The patient said no: arrival notices stay off, and the appointment, if any, is not watched. */
    public static void declineArrivalReminder(Context context, Appointment appointment) {
        // Turns notices off for every appointment, not only this one.
        setArrivalNoticesEnabled(false);
        if (appointment != null) {
            // Removed by matching getId() against each stored entry's CSN.
            AppointmentArrivalMonitoringManager.stopMonitoring(appointment.getId());
        }
    }

    /** Opens the check-in screen for a watched appointment the patient arrived for, unless it is showing. */
    public static void handleArrivedAppointment(MonitoredForArrivalAppointment arrived) {
        // Looked up again by CSN so only a still-watched appointment opens, using its stored
        // details rather than the passed copy's.
        MonitoredForArrivalAppointment appointment = AppointmentArrivalMonitoringManager.find(arrived.getCsn());
        Context context = MyChartManager.getMyChartManager().getContext();
        // Signed out, no context, or the screen already showing: nothing opens and both flags stay
        // as they were.
        if (appointment == null || context == null || SessionStore.getUser() == null || sCheckInActivityVisible) {
            return;
        }
        // Set before the activity starts so another arrival in the meantime is ignored; it stays
        // true until setCheckInActivityVisible(false) is called.
        sCheckInActivityVisible = true;
        // Clearing the dismissed flag lets later notices show again.
        sCheckInActivityDismissed = false;
        // The user context is built for the appointment's own patient, from the stored patient
        // index.
        Intent intent = AppointmentArrivalCheckInActivity.createIntent(context, ContextProvider.get().getContext(SessionStore.getServer(), SessionStore.getUser(),
                SessionStore.getPatientAt(appointment.getPatientIndex())), new CheckInData(appointment));
        // FLAG_ACTIVITY_NEW_TASK is needed when starting from a context that is not an Activity,
        // as this shared context may be.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static LocationWorkflowListener getWorkflowListener() {
        return sWorkflowListener;
    }

    public static void setCheckInActivityVisible(boolean visible) {
        sCheckInActivityVisible = visible;
    }

    public static void setCheckInActivityDismissed(boolean dismissed) {
        sCheckInActivityDismissed = dismissed;
    }
}
