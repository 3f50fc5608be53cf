/*
 * Tests arrival notices against a PortalServer that is started for each test with the user signed
 * in. update() turns the asynchronous monitored-appointment request into a blocking call that the
 * other tests build on. The setup test walks the setup screen while the access result moves from
 * missing permission, to setting disabled, to allowed. The arrival test sends a location at the
 * appointment's coordinates, taps the notification that results and checks in, then confirms the
 * check-in both on screen and in the server's data. Asynchronous results only appear once the main
 * looper is idled, either directly or through TestSession.idleUntil.
 */
package epic.mychart.android.library.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.widget.TextView;

import com.brivitra.patientengagement.core.TestSession;

import epic.mychart.android.library.DoorSession;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.geolocation.IWPAppointment;
import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.pushnotifications.NotificationActivity;
import epic.mychart.android.library.utilities.SessionStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.PortalServer;

/** Arrival notices: the appointment the server says to watch, their setup screens, and the notice on arrival that checks in. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentArrivalTest {
    /**
     * Handed back to DoorSession.stop after each test; the check-in test also reads its "arrival"
     * data to see what reached the server.
     */
    private PortalServer server;
    private Application app;

    /**
     * Each test gets a new server and a new sign-in, so every API call a test makes runs as this
     * signed-in user.
     */
    @Before
    public void start() throws Exception {
        server = DoorSession.start();
        app = RuntimeEnvironment.getApplication();
        DoorSession.signIn("jdoe", "Sunny-Day-42");
    }

    /**
     * The preference is turned off before the server stops, whatever the test left it at, so a
     * test that turns notices on cannot affect the next one.
     */
    @After
    public void stop() {
        // The SDK's preferences outlive a test: the notices are off again, as on a fresh install.
        AppointmentLocationManager.setArrivalNoticesEnabled(false);
        DoorSession.stop(server);
    }

    /**
     * The callback's result is wrapped in a one-element array, so an answer of null still fills
     * the reference; the wait therefore ends on {null} and the method returns null, which the
     * first test asserts for another user.
     */
    private MonitoredForArrivalAppointment update() throws Exception {
        AtomicReference<IWPAppointment[]> updated = new AtomicReference<>();
        WPAPIAppointmentLocationManager.requestUpdateForMonitoredAppointment(app, appointment -> updated.set(new IWPAppointment[]{appointment}));
        TestSession.idleUntil(() -> updated.get() != null);
        return (MonitoredForArrivalAppointment) updated.get()[0];
    }

    /**
     * Assumes the view with this id is a TextView; any other view type throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theMonitoredAppointmentIsTodaysOfThePatientAndIsKept() throws Exception {
        MonitoredForArrivalAppointment appointment = update();

        assertEquals("CSN-8801", appointment.getCsn());
        assertEquals("Brightvale Cardiology", appointment.getDepartmentName());
        assertFalse(appointment.isNotMonitored());
        // Switching the session store to user index 1 makes the next update run for that user, and
        // the server has no monitored appointment for them.
        SessionStore.setCurrentUserIndex(app, 1);
        assertNull(update());
    }

    @Test
    public void setupAsksForLocationThenTurnsArrivalNoticesOn() throws Exception {
        // With no location permission yet, the access check fails first on the permission, and the
        // setup screen opens on its location step.
        assertEquals(WPAccessResult.MISSING_APP_PERMISSION, WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(app));
        Intent intent = AppointmentArrivalSetupActivity.createIntent(app, SessionStore.getUserContext());
        ActivityController<AppointmentArrivalSetupActivity> setup = Robolectric.buildActivity(AppointmentArrivalSetupActivity.class, intent).setup();
        assertEquals("Allow your location", text(setup.get(), R.id.wp_apt_arrival_title));

        // Robolectric shows no permission prompt, so granting on the shadow application decides
        // what the screen finds when the button is clicked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setup.get().findViewById(R.id.wp_apt_arrival_primary_button).performClick();
        // The step change posted by the click only runs once the main looper is idled, and the
        // title is read after that.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Arrival notices", text(setup.get(), R.id.wp_apt_arrival_title));
        // Holding the permission is not enough: until arrival notices are turned on the result is
        // FEATURE_SETTING_DISABLED.
        assertEquals(WPAccessResult.FEATURE_SETTING_DISABLED, WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(app));
        // The second click on the same button turns notices on and closes setup, which makes the
        // access result ACCESS_ALLOWED.
        setup.get().findViewById(R.id.wp_apt_arrival_primary_button).performClick();

        assertTrue(setup.get().isFinishing());
        assertEquals(WPAccessResult.ACCESS_ALLOWED, WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(app));
    }

    @Test
    public void withNoticesOnArrivingAtTheDepartmentIsNoticedAndTheNoticeChecksIn() throws Exception {
        // Sets up the same state a completed setup leaves: the permission is granted and notices
        // are on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppointmentLocationManager.setArrivalNoticesEnabled(true);
        // Tracking starts with the update the app asks for on each main screen resume.
        AppointmentLocationManager.setTracking(false);
        // Taking the coordinates from the appointment the server returned puts the location
        // exactly at the department.
        MonitoredForArrivalAppointment appointment = update();
        Location here = new Location("fused");
        here.setLatitude(appointment.getLatitude());
        here.setLongitude(appointment.getLongitude());
        // No idle follows this call, so the notification must already be posted by the time
        // checkArrival returns.
        AppointmentLocationManager.checkArrival(here);

        Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        ActivityController<NotificationActivity> tapped = Robolectric.buildActivity(NotificationActivity.class, shadowOf(notice.contentIntent).getSavedIntent());
        // Marked as not the task root before setup, so the activity is created as if it sat above
        // an existing task.
        shadowOf(tapped.get()).setIsTaskRoot(false);
        tapped.setup();

        // The check-in screen is read from the application's started activities, not from the
        // tapped activity's own.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AppointmentArrivalCheckInActivity.class.getName(), opened.getComponent().getClassName());
        Activity checkIn = Robolectric.buildActivity(AppointmentArrivalCheckInActivity.class, opened).setup().get();
        assertEquals("You have arrived for your 10:30 AM appointment at Brightvale Cardiology. Check in now?", text(checkIn, R.id.wp_apt_arrival_message));
        checkIn.findViewById(R.id.wp_apt_arrival_primary_button).performClick();
        // The check-in goes to the server asynchronously, so the test waits for the message prefix
        // that follows success.
        TestSession.idleUntil(() -> text(checkIn, R.id.wp_apt_arrival_message).startsWith("You are checked in"));

        assertEquals("You are checked in at Brightvale Cardiology. Have a seat; we will call you soon.", text(checkIn, R.id.wp_apt_arrival_message));
        // A new instance built from the same CSN reports not monitored once the appointment has
        // been checked in.
        assertTrue(new MonitoredForArrivalAppointment("CSN-8801").isNotMonitored());
        // The first appointment in the user's server record has CheckedIn set, which shows that
        // the button's request reached the server.
        assertTrue(server.data("arrival").getAsJsonObject().getAsJsonObject("jdoe").getAsJsonArray("appointments").get(0).getAsJsonObject().get("CheckedIn").getAsBoolean());
    }
}
