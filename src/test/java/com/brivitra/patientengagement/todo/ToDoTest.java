package com.brivitra.patientengagement.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.happeningsoon.ComponentHostActivity;
import com.brivitra.patientengagement.questionnaires.QuestionnaireActivity;
import com.brivitra.patientengagement.todo.component.ToDoComponentHostFragment;
import com.brivitra.patientengagement.todo.createtask.CreateTaskFragment;
import com.brivitra.patientengagement.todo.reminders.ManageRemindersFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.utilities.ActivityLauncher;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import stubs.server.PortalServer;

/** The To Do component as the app opens it, against the portal stand-in, on a device in Chicago like the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ToDoTest {
    private TimeZone deviceZone;
    private PortalServer server;
    private PatientContext patient;
    private ComponentHostActivity host;
    /**
     * Every host built in a test, including ones replaced by newHost, so stop can pause, stop and
     * destroy each one.
     */
    private final List<ActivityController<ComponentHostActivity>> hosts = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        // The stand-in counts each task's day from today at each request: no test runs across midnight.
        long toMidnight = Duration.between(ZonedDateTime.now(), LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault())).toMillis();
        if (toMidnight < 60000) {
            Thread.sleep(toMidnight + 1000);
        }
        server = PortalServer.start(0);
        // A patient of their own for each test, as the tasks shown last are kept per patient.
        patient = ComponentHostActivity.signIn(server.url(), "getIdentifier", "p" + System.nanoTime());
        newHost();
    }

    private void newHost() {
        // The controller has already run setup, and host always points at the latest activity
        // built.
        hosts.add(Robolectric.buildActivity(ComponentHostActivity.class).setup());
        host = hosts.get(hosts.size() - 1).get();
    }

    @After
    public void stop() throws Exception {
        for (ActivityController<ComponentHostActivity> controller : hosts) {
            // Torn down first, so replies that arrive later find no live screen to update.
            controller.pause().stop().destroy();
        }
        // Replies still under way land while this test's patient is signed in; one may send one more request.
        for (int round = 0; round < 2; round++) {
            awaitRequests();
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        TimeZone.setDefault(deviceZone);
    }

    /** Waits, without handling their replies, until the requests sent so far are answered: they run one by one on AsyncTask's default executor. */
    private static void awaitRequests() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this countdown runs only after
        // every request queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // A request stuck for more than 10 seconds fails the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** Opens To Do as the app does and waits for its tasks. */
    private View open(Fragment component) throws Exception {
        host.show(component);
        // Also waits for the loading indicator to go, so callers see the full list and not a
        // partial one.
        TestSession.idleUntil(() -> host.findViewById(R.id.wp_todo_task_list) != null
                && host.findViewById(R.id.wp_todo_task_spinner).getVisibility() == View.GONE
                && host.findViewById(R.id.wp_todo_list_loading).getVisibility() == View.GONE);
        return host.findViewById(R.id.wp_main);
    }

    private List<String> texts(int id) {
        return ComponentHostActivity.texts(host.findViewById(id));
    }

    private void tap(int containerId, String text) {
        ComponentHostActivity.click(host.findViewById(containerId), text);
    }

    private void touch(int containerId, String text) {
        // Only an ACTION_DOWN is dispatched, with no ACTION_UP, so only views that act on the down
        // event respond. The looper is then idled so any work they post has run.
        ComponentHostActivity.find(host.findViewById(containerId), text).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject todo() {
        return server.data("todo").getAsJsonObject().getAsJsonObject("Patients").getAsJsonObject("3");
    }

    /** The status the stand-in keeps for a task's instance on a day from today. */
    private int status(String taskId, int day) {
        // Returns the first instance on the given day of the first task with that ID. If none is
        // found, the AssertionError fails the test.
        for (JsonElement task : todo().getAsJsonArray("Tasks")) {
            if (task.getAsJsonObject().get("TaskID").getAsString().equals(taskId)) {
                for (JsonElement instance : task.getAsJsonObject().getAsJsonArray("Instances")) {
                    if (instance.getAsJsonObject().get("Day").getAsInt() == day) {
                        return instance.getAsJsonObject().get("Status").getAsInt();
                    }
                }
            }
        }
        throw new AssertionError("no instance");
    }

    @Test
    public void toDoOpensWithItsTabsBadgesAndTheTasksDueUpToToday() throws Exception {
        View main = open(ToDoComponentHostFragment.newInstance(patient));

        // The tab texts include the badge counts as separate entries, which is why the numbers sit
        // between the tab names.
        List<String> tabs = ComponentHostActivity.texts(main.findViewById(R.id.wp_bottom_navigation));
        // Tasks to do now: the overdue walk and reading, and today's walk, medicine, questionnaire and own task.
        assertEquals("[Tasks, 6, Progress, Changes, 1, More]", tabs.toString());
        List<String> tasks = texts(R.id.wp_todo_task_list);
        // Six tasks with two texts each: a title at each even index and a second line, such as the
        // overdue mark, at each odd index.
        assertEquals(12, tasks.size());
        assertEquals("[Read about your heart, Walk for 20 minutes, Take metoprolol, How are you feeling?, Call my sister, Walk for 20 minutes]",
                List.of(tasks.get(0), tasks.get(2), tasks.get(4), tasks.get(6), tasks.get(8), tasks.get(10)).toString());
        // Past days are overdue; today's tasks are not, whatever their time.
        assertTrue(tasks.get(1), tasks.get(1).endsWith("Overdue"));
        assertFalse(tasks.get(5), tasks.get(5).endsWith("Overdue"));
    }

    @Test
    public void aTaskIsMarkedDoneAndAnotherSkipped() throws Exception {
        open(ToDoComponentHostFragment.newInstance(patient));

        tap(R.id.wp_todo_task_list, "Call my sister");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.idleUntil(() -> !texts(R.id.wp_todo_task_list).contains("Call my sister"));
        // Day 0 is today. The positive button is expected to store status 1 for today's instance.
        assertEquals(1, status("PC1", 0));

        tap(R.id.wp_todo_task_list, "Take metoprolol");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSession.idleUntil(() -> !texts(R.id.wp_todo_task_list).contains("Take metoprolol"));
        // The negative button is expected to store status 5.
        assertEquals(5, status("T2", 0));
        // The tasks badge falls from 6 to 4 after one task is done and one skipped.
        assertTrue(texts(R.id.wp_bottom_navigation).contains("4"));
    }

    @Test
    public void aTaskReplyAfterSignOutIsDropped() throws Exception {
        open(ToDoComponentHostFragment.newInstance(patient));
        // The requests wait here until the test runs them.
        List<Runnable> requests = new ArrayList<>();
        // From here on, requests are collected instead of run, so the test decides when each one
        // goes out and in what order.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        tap(R.id.wp_todo_task_list, "Call my sister");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first request is the status change, which the server applies.
        requests.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The server took the change; the task's re-fetch is under way when the user signs out.
        assertEquals(1, status("PC1", 0));
        List<String> shown = texts(R.id.wp_todo_task_list);
        // Signs out while the re-fetch that follows the change is still waiting in the list.
        ActivityLauncher.launchAfterLogout(host, true, false);

        // The re-fetch runs after sign-out, and the list must stay as it was, so its reply is
        // dropped.
        requests.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, texts(R.id.wp_todo_task_list));
    }

    @Test
    public void progressShowsEachCategoryOverTheWeekMonthAndThreeMonths() throws Exception {
        open(ToDoComponentHostFragment.newInstance(patient));
        tap(R.id.wp_bottom_navigation, "Progress");
        View arc = host.findViewById(R.id.wp_todo_progress_header_arc);
        // The arc description is set once progress loads. For the week, General 1/4, Medications
        // 1/3 and Questionnaires 0/1 make 2 of 8 tasks, which is 25 percent.
        TestSession.idleUntil(() -> arc.getContentDescription() != null && arc.getContentDescription().toString().startsWith("25"));

        List<String> week = texts(R.id.wp_todo_progress_recycler_view);
        assertTrue(week.toString(), week.containsAll(List.of("General", "1/4", "Medications", "1/3", "Questionnaires", "0/1", "Education", "No tasks")));
        // The period tabs are hit with touch, not tap, and the arc's description updates at once,
        // with no wait.
        touch(R.id.wp_todo_progress_recycler_view, "Month");
        assertEquals("30 percent of your tasks are complete", arc.getContentDescription().toString());
        assertTrue(texts(R.id.wp_todo_progress_recycler_view).contains("1/2"));
        touch(R.id.wp_todo_progress_recycler_view, "3 months");
        assertEquals("36 percent of your tasks are complete", arc.getContentDescription().toString());
    }

    @Test
    public void aChangeIsAcknowledgedWhenOpened() throws Exception {
        open(ToDoComponentHostFragment.newInstance(patient));
        tap(R.id.wp_bottom_navigation, "Changes");
        List<String> changes = texts(R.id.wp_todo_changes_fragment);
        assertTrue(changes.toString(), changes.contains("Your doctor wants you to move more.\nNew task: Walk for 20 minutes"));
        assertTrue(changes.contains("Your message was answered.\nMessage sent to Dr. Ada Moreno (Primary care provider)"));

        tap(R.id.wp_todo_changes_fragment, "Your doctor wants you to move more.\nNew task: Walk for 20 minutes");
        // Waits until the server marks the first change as viewed; opening the change is what
        // sends that acknowledgement.
        TestSession.idleUntil(() -> todo().getAsJsonArray("Changes").get(0).getAsJsonObject().get("ViewedByUser").getAsBoolean());
        // With the only change acknowledged, the badge of 1 leaves the tabs.
        assertFalse(texts(R.id.wp_bottom_navigation).contains("1"));
    }

    @Test
    public void aTaskIsCreatedFromTheMoreMenuOnceItHasATitle() throws Exception {
        open(ToDoComponentHostFragment.newInstance(patient));
        tap(R.id.wp_bottom_navigation, "More");
        tap(R.id.wp_todo_bottom_sheet, "Create a task");
        // The form opens as a launched fragment on the host, not inside the To Do view.
        Fragment form = host.launched.get(0);
        assertEquals(CreateTaskFragment.class, form.getClass());

        // Saving with an empty name shows the error and sends nothing.
        form.requireView().findViewById(R.id.wp_todo_create_task_save).performClick();
        assertEquals("Say what the task is.", texts(form, R.id.wp_todo_create_task_error));
        ((EditText) form.requireView().findViewById(R.id.wp_todo_create_task_name)).setText("Stretch my legs");
        form.requireView().findViewById(R.id.wp_todo_create_task_save).performClick();
        // The form closes, emptying launched, and the list reloads with the new task.
        TestSession.idleUntil(() -> host.launched.isEmpty() && texts(R.id.wp_todo_task_list).contains("Stretch my legs"));
        assertEquals(7, todo().getAsJsonArray("Tasks").size() + 1);
    }

    @Test
    public void aTaskCreatedWhereTheOrganisationHasNoProgressTabIsListedOnceTheFormCloses() throws Exception {
        // The organisation offers To Do without its progress tab.
        IPEOrganization organization = patient.getOrganization();
        // A proxy organization answers equals by identity and reports the progress feature as
        // unavailable. Every other call goes to the real organization.
        ContextProvider.get().updateOrganization((IPEOrganization) Proxy.newProxyInstance(IPEOrganization.class.getClassLoader(), new Class<?>[]{IPEOrganization.class},
                (proxy, method, args) -> method.getName().equals("equals") ? (Object) (proxy == args[0])
                        : method.getName().equals("isFeatureAvailable") && args[0] == SupportedFeature.TO_DO_PROGRESS ? (Object) false : method.invoke(organization, args)));
        open(ToDoComponentHostFragment.newInstance(patient));
        // Without the feature, the Progress tab is missing and the other tabs keep their badges.
        assertEquals("[Tasks, 6, Changes, 1, More]", texts(R.id.wp_bottom_navigation).toString());

        tap(R.id.wp_bottom_navigation, "More");
        tap(R.id.wp_todo_bottom_sheet, "Create a task");
        Fragment form = host.launched.get(0);
        ((EditText) form.requireView().findViewById(R.id.wp_todo_create_task_name)).setText("Stretch my legs");
        form.requireView().findViewById(R.id.wp_todo_create_task_save).performClick();
        TestSession.idleUntil(() -> host.launched.isEmpty() && texts(R.id.wp_todo_task_list).contains("Stretch my legs"));
        assertTrue(host.launched.isEmpty());
        assertTrue(texts(R.id.wp_todo_task_list).contains("Stretch my legs"));
    }

    private static String texts(Fragment fragment, int id) {
        // The regex strips the list's leading "[" and trailing "]", so a single text compares as
        // plain text; several texts stay joined with ", ".
        return ComponentHostActivity.texts(fragment.requireView().findViewById(id)).toString().replaceAll("^\\[|]$", "");
    }

    @Test
    public void remindersAreSetPerTypeOfTask() throws Exception {
        // The first open gets the tasks to hand, so the second open on a new host can offer
        // reminders.
        open(ToDoComponentHostFragment.newInstance(patient));
        // Reminders are offered once the tasks are at hand as To Do opens: the next time.
        newHost();
        open(ToDoComponentHostFragment.newInstance(patient));
        tap(R.id.wp_bottom_navigation, "More");
        tap(R.id.wp_todo_bottom_sheet, "Reminders");
        Fragment reminders = host.launched.get(0);
        assertEquals(ManageRemindersFragment.class, reminders.getClass());
        // The save button turns on only after the settings load, so the switch checks wait for it.
        TestSession.idleUntil(() -> reminders.requireView().findViewById(R.id.wp_todo_reminders_save).isEnabled());
        Switch medication = (Switch) ComponentHostActivity.find(reminders.requireView(), "Medications");
        // Medication reminders are on and cannot be turned off.
        assertTrue(medication.isChecked());
        assertFalse(medication.isEnabled());
        Switch questionnaires = (Switch) ComponentHostActivity.find(reminders.requireView(), "Questionnaires");
        assertFalse(questionnaires.isChecked());

        questionnaires.setChecked(true);
        reminders.requireView().findViewById(R.id.wp_todo_reminders_save).performClick();
        TestSession.idleUntil(() -> host.launched.isEmpty());
        // Saving writes the questionnaire choice to the server's reminder settings.
        assertTrue(todo().getAsJsonObject("Reminders").getAsJsonObject("Setting").get("ReceiveQuestionnaireTaskReminders").getAsBoolean());
    }

    @Test
    public void aDeviceInAnotherTimeZoneIsOfferedToSendRemindersThere() throws Exception {
        // A device in New York differs from the server's Chicago setting, so the alert shows on
        // open.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        open(ToDoComponentHostFragment.newInstance(patient));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        List<String> texts = ComponentHostActivity.texts(alert.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Different time zone"));

        ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // Accepting the alert stores the device's zone as the notification zone.
        assertEquals("America/New_York", todo().getAsJsonObject("TimeZoneSettings").get("NotificationTimeZoneTitle").getAsString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your reminders will be sent in Eastern"));
    }

    @Test
    public void aQuestionnaireTaskOpensItsQuestionnaireAndLeavesTheListTwoSecondsAfterItReturnsAnswered() throws Exception {
        // The SDK's start registers the questionnaires module's bridge To Do asks for.
        WPAPIMyChartLibrary.initializeMyChartLibrary(RuntimeEnvironment.getApplication());
        open(ToDoComponentHostFragment.newInstance(patient));
        tap(R.id.wp_todo_task_list, "How are you feeling?");

        // The questionnaire activity is started for a result, so its return can later be delivered
        // with receiveResult.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(QuestionnaireActivity.class.getName(), started.getComponent().getClassName());
        FragmentActivity questionnaire = Robolectric.buildActivity(QuestionnaireActivity.class, started).setup().get();
        // Reads the web view arguments from the questionnaire activity's first fragment.
        MyChartWebArgs page = questionnaire.getSupportFragmentManager().getFragments().get(0).requireArguments().getParcelable(MyChartWebViewFragment.KEY_WEBVIEW_ARGS);
        assertEquals("questionnaire", page.getMode());
        // The task's series picks one of its questionnaires (Q1, Q2) by the task and its answer (A7).
        assertEquals("[Q1_A7, T4]", List.of(page.getParameters().get(0).getValue(), page.getParameters().get(1).getValue()).toString());

        // The questionnaire returns; the list fetched at once comes before the portal filed the answers.
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, new Intent());
        // The first idle delivers the result, awaitRequests waits for the fetch it sends, and the
        // second idle handles that fetch's reply.
        shadowOf(Looper.getMainLooper()).idle();
        awaitRequests();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(R.id.wp_todo_task_list).contains("How are you feeling?"));
        // The portal files them (T4's instance today is done): the list fetched two seconds later no longer has it.
        todo().getAsJsonArray("Tasks").get(3).getAsJsonObject().getAsJsonArray("Instances").get(1).getAsJsonObject().addProperty("Status", 1);
        // Advancing the looper clock by two seconds triggers the delayed fetch, which sees the
        // edited status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitRequests();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> tasks = texts(R.id.wp_todo_task_list);
        assertFalse(tasks.toString(), tasks.contains("How are you feeling?"));
    }

    @Test
    public void aTaskIsOpenedFromItsLink() throws Exception {
        // A local date-time for 8:00 today with no zone, which must match the instant of T2's
        // instance today.
        String instant = LocalDate.now().atTime(8, 0).toString();
        // Opening with the deep link is expected to show that task's dialog straight away.
        open(ToDoComponentHostFragment.newInstanceWithDeepLink(patient, "T2", instant));
        Dialog task = ShadowDialog.getLatestDialog();
        assertNotNull(task);
        List<String> texts = ComponentHostActivity.texts(task.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Take metoprolol"));
        assertTrue(texts.contains("Done"));
        // No toast appears, so the link found its task without an error.
        assertNull(ShadowToast.getLatestToast());
    }
}
