package com.brivitra.patientengagement.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.happeningsoon.ComponentHostActivity;
import com.brivitra.patientengagement.todo.component.TaskWebService;
import com.brivitra.patientengagement.todo.component.ToDoComponentHostFragment;
import com.brivitra.patientengagement.todo.models.TaskGroup2;
import com.brivitra.patientengagement.todo.models.TaskStatusResponse;
import com.brivitra.patientengagement.todo.models.TimeZoneChoice;
import com.brivitra.patientengagement.todo.models.TodoTask;
import com.brivitra.patientengagement.todo.utilities.ParcelableDates;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.PortalServer;

/** The rules To Do's jobs rest on: due dates across time zones, the time-zone match, refused updates and the requests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ToDoRulesTest {
    /**
     * Kept so stop can restore the JVM default zone, which is process-wide and would otherwise
     * leak into later tests.
     */
    private TimeZone deviceZone;
    private PortalServer server;

    @Before
    public void start() throws Exception {
        // Read before the override on the next line, or stop would restore Chicago instead of the
        // device's zone.
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        // Asked for port 0; the tests reach the server only through server.url(), so they never
        // depend on a fixed port.
        server = PortalServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
        // Restored after the server stops, last in the order that start used.
        TimeZone.setDefault(deviceZone);
    }

    private ComponentHostActivity open() throws Exception {
        // A fresh identifier from System.nanoTime on every call, so a second open in the same test
        // signs in a patient of its own.
        PatientContext patient = ComponentHostActivity.signIn(server.url(), "getIdentifier", "p" + System.nanoTime());
        ComponentHostActivity host = Robolectric.buildActivity(ComponentHostActivity.class).setup().get();
        host.show(ToDoComponentHostFragment.newInstance(patient));
        // A list that is present is not enough, because the spinner stays visible while tasks
        // load; waiting for both means the tasks are on screen.
        TestSession.idleUntil(() -> host.findViewById(R.id.wp_todo_task_list) != null
                && host.findViewById(R.id.wp_todo_task_spinner).getVisibility() == View.GONE);
        return host;
    }

    private JsonObject todo() {
        // The returned object is edited in place by the tests, and they expect the next request to
        // answer from the edited data.
        return server.data("todo").getAsJsonObject().getAsJsonObject("Patients").getAsJsonObject("3");
    }

    @Test
    public void aTaskIsDueAtItsTimeWhereThePatientIsAtTheTimeTheyChoseForItsGroup() {
        // 8:00 in Chicago falls at 9:00 in New York, but the expected result is 8:00 New York
        // time, one hour earlier. Moving to the patient's zone keeps the wall-clock time, not the
        // instant.
        Date eightInChicago = Date.from(LocalDateTime.of(2024, 3, 4, 8, 0).atZone(ZoneId.of("America/Chicago")).toInstant());
        TimeZoneChoice chicago = new TimeZoneChoice("America/Chicago"), newYork = new TimeZoneChoice("America/New_York");
        assertEquals(Date.from(LocalDateTime.of(2024, 3, 4, 8, 0).atZone(ZoneId.of("America/New_York")).toInstant()),
                ParcelableDates.computeDueDate(eightInChicago, null, chicago, newYork));

        TaskGroup2 morning = new TaskGroup2();
        // Only the 7:30 time of day is expected to carry over; the personalized date is a
        // different day, and the due date keeps the task's own day.
        morning.setPersonalizedTime(Date.from(LocalDateTime.of(2000, 1, 1, 7, 30).atZone(ZoneId.of("America/Chicago")).toInstant()));
        assertEquals(Date.from(LocalDateTime.of(2024, 3, 4, 7, 30).atZone(ZoneId.of("America/Chicago")).toInstant()),
                ParcelableDates.computeDueDate(eightInChicago, morning, chicago, chicago));
        // A task with no date has no due date, even when its group sets a time.
        assertNull(ParcelableDates.computeDueDate(null, morning, chicago, chicago));
    }

    @Test
    public void aDeviceZoneTheServerDoesNotListIsMatchedByItsNameAndNoAlertShowsWhenThePatientAskedForNone() throws Exception {
        // Detroit keeps Eastern time, and the test expects the alert to offer Eastern by name even
        // though that exact id is not listed.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Detroit"));
        open();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().startsWith("Change to Eastern"));

        // Cleared so that the null check after the second open cannot see the dialog left by the
        // first one.
        ShadowDialog.reset();
        // Set in the server data before the second open, so the settings fetched on opening carry
        // the flag.
        todo().getAsJsonObject("TimeZoneSettings").addProperty("AlertWhenTimeZoneDiffers", false);
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aStatusTheServerRefusesLeavesTheTaskToDoAndSaysSo() throws Exception {
        ComponentHostActivity host = open();
        // The fifth task is removed on the server after the list has loaded. The screen still
        // shows "Call my sister", and the status sent for it is expected to be refused.
        todo().getAsJsonArray("Tasks").remove(4);
        ComponentHostActivity.click(host.findViewById(R.id.wp_todo_task_list), "Call my sister");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal arrives asynchronously, so the assertions wait for its toast.
        TestSession.idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("The task could not be updated. Try again later.", ShadowToast.getTextOfLatestToast());
        List<String> tasks = ComponentHostActivity.texts(host.findViewById(R.id.wp_todo_task_list));
        assertTrue(tasks.contains("Call my sister"));
        // Neither the task leaving the list nor a "Done" label shows, so a refused update changes
        // nothing on screen.
        assertFalse(tasks.contains("Done"));
    }

    @Test
    public void aTimeZoneTheServerNoLongerOffersIsRefusedAndTheTasksShowAgain() throws Exception {
        // A device zone that differs from the server's Chicago setting makes the alert appear on
        // open.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        ComponentHostActivity host = open();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The organisation stops offering Eastern time while the alert is shown.
        todo().getAsJsonObject("TimeZoneSettings").getAsJsonArray("AvailableTimeZones").remove(new JsonPrimitive("America/New_York"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Your time zone could not be changed. Try again later.", ShadowToast.getTextOfLatestToast());
        // The server's setting is still Chicago, so the refused change stored nothing.
        assertEquals("America/Chicago", todo().getAsJsonObject("TimeZoneSettings").get("NotificationTimeZoneTitle").getAsString());
        // The spinner shown during the change is gone again, and the next line checks that the
        // list came back.
        assertEquals(View.GONE, host.findViewById(R.id.wp_todo_task_spinner).getVisibility());
        assertTrue(ComponentHostActivity.texts(host.findViewById(R.id.wp_todo_task_list)).contains("Call my sister"));
    }

    @Test
    public void aTaskHandedOnInAParcelKeepsItsDueDateAndStillMatches() throws Exception {
        ComponentHostActivity host = open();
        // The loop keeps the last unfinished match. The fragment found by tag is the host-package
        // class, not the imported component one, so it is named in full.
        TodoTask overdue = null;
        for (TodoTask task : ((com.brivitra.patientengagement.todo.host.ToDoComponentHostFragment) host.getSupportFragmentManager()
                .findFragmentByTag("ToDo.tasks.ToDoHostFragment")).loadTaskData().getTasks()) {
            if (task.getTaskDetails().getTitle().equals("Read about your heart") && !task.isFinished()) {
                overdue = task;
            }
        }
        // Putting the task in a Bundle alone may hand back the same object. Writing the Bundle to
        // a Parcel and reading it back forces a real write and read.
        Bundle arguments = new Bundle();
        arguments.putParcelable("task", overdue);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(arguments);
        // Reset to the start, or the read would begin after the data just written.
        parcel.setDataPosition(0);
        TodoTask handedOn = parcel.readBundle(TodoTask.class.getClassLoader()).getParcelable("task");
        parcel.recycle();

        assertEquals(overdue.getDueDateTime(), handedOn.getDueDateTime());
        assertTrue(handedOn.isPastDue());
        // The copy is expected to match the task it came from, not just equal its due date.
        assertTrue(handedOn.matches(overdue));
    }

    @Test
    public void aStatusIsSentForThePatientAtItsIndexWithTheInstanceItIsFor() throws Exception {
        // Filled by the server with the request's path, authorization header and body, read back
        // below.
        Map<String, String> seen = new HashMap<>();
        HttpServer fake = TestSession.server(200, "{\"TaskInstances\":[]}", seen);
        try {
            // The asserted path begins with /api_2019, so the sign-in URL is given without the
            // /api suffix for the client to add its own.
            PatientContext patient = ComponentHostActivity.signIn(TestSession.baseUrl(fake).replace("/api", ""));
            TaskStatusResponse done = new TaskStatusResponse();
            done.setTaskId("T1");
            done.setTaskInstant("2024-03-04T13:00");
            done.setStatus(1);
            AtomicReference<Object> reply = new AtomicReference<>();
            // The reply is any non-null completion value, and the wait that follows ends when the
            // listener sets it.
            TaskWebService.getInstance().reorderTasks(patient, Collections.singletonList(done)).setCompleteListener(reply::set).run();
            TestSession.idleUntil(() -> reply.get() != null);

            assertEquals("/api_2019/3/ToDo/ReorderTasks", seen.get("path"));
            assertEquals("MyChart tok", seen.get("authorization"));
            JsonObject sent = JsonParser.parseString(seen.get("body")).getAsJsonObject().getAsJsonArray("TaskInstances").get(0).getAsJsonObject();
            // The first instance sent must equal Gson's own tree for the model, so every field
            // goes out as GsonUtil serializes it.
            assertEquals(GsonUtil.getGson().toJsonTree(done), sent);
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound.
            fake.stop(0);
        }
    }
}
