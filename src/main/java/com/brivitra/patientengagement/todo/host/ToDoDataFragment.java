/*
 * Loads the patient's tasks and then the first page of changes through TaskWebService. It flattens
 * the task records into instances ordered by due date and pushes them to the parent fragment
 * through DataCallbacks. Every reply checks isCurrent before it touches any state, so a reply that
 * arrives after detach or sign-out is ignored. rebuild is the one place that derives taskData, the
 * category counts and the questionnaire collection, then persists and notifies; load,
 * applyTaskUpdate and setTimeZone all end there. The parent must implement DataCallbacks by attach
 * time, and onCreate needs a patient in the arguments.
 */
package com.brivitra.patientengagement.todo.host;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.component.TaskWebService;
import com.brivitra.patientengagement.todo.models.ChangeRecord;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.brivitra.patientengagement.todo.models.TaskCollection;
import com.brivitra.patientengagement.todo.models.TaskData;
import com.brivitra.patientengagement.todo.models.TaskDetailsRecord;
import com.brivitra.patientengagement.todo.models.TimeZoneChoice;
import com.brivitra.patientengagement.todo.models.TimeZonePreference;
import com.brivitra.patientengagement.todo.models.ToDoDataHolder;
import com.brivitra.patientengagement.todo.models.TodoTask;
import com.brivitra.patientengagement.todo.models.responses.ChangesResponse;
import com.brivitra.patientengagement.todo.utilities.ParcelableDates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * The To Do host's headless data: the patient's tasks with their time zone settings, and the changes
 * made to them, loaded from the server and handed to the host.
 */
public class ToDoDataFragment extends Fragment {
    /**
     * newInstance stores the patient under this argument key, and getPatientContext reads it back.
     */
    private static final String KEY_PATIENT_CONTEXT = "ToDo_PatientContext";
    /**
     * Only page 0 is ever requested, so at most 25 changes reach the host.
     */
    private static final int CHANGES_PAGE_SIZE = 25;
    private static final String KEY_TASKS = "ToDo.ToDoDataHolder#KEY_TO_DO_TASKS";

    /**
     * The parent fragment, set in onAttach; every callback below goes through it.
     */
    private DataCallbacks callbacks;
    /**
     * Raw records from the last task load, replaced whole by load and patched by applyTaskUpdate;
     * rebuild derives everything else from them.
     */
    private List<TaskDetailsRecord> records = new ArrayList<>();
    /**
     * One object for the fragment's life that rebuild refills, so a reference taken from getTasks
     * keeps seeing new records.
     */
    private final TaskCollection tasks = new TaskCollection();
    /**
     * Null until onCreate finds a cached list or rebuild runs, which is what isReadyToDisplay
     * checks.
     */
    private TaskData taskData;
    private TimeZonePreference timeZonePreference = new TimeZonePreference();
    /**
     * The last changes reply, null until loadChanges succeeds.
     */
    private ChangesResponse changes;
    /**
     * The same table instance throughout: rebuild resets and refills it rather than replacing it,
     * so getCategoryCounts callers see current counts.
     */
    private final Hashtable<TaskDetailsRecord.TaskCategory, Integer> categoryCounts = new Hashtable<>();
    /**
     * True after a successful task load and cleared only by invalidate.
     */
    private boolean loaded;
    /**
     * Stops load from starting overlapping requests; cleared on completion and on any error.
     */
    private boolean loading;
    /**
     * Starts false on every new fragment, and only setFinishedShown changes it.
     */
    private boolean finishedShown;

    /** What the data tells the host. */
    public interface DataCallbacks {
        void onDataChanged(TaskData tasks, TimeZonePreference timeZonePreference);

        void onProgressUpdated(ChangesResponse changes);

        void onLoadError(WebServiceFailedException exception);

        void showQuestionnaireActions(TaskCollection tasks);

        void closeIfNotAllowed();
    }

    /** Told which kind of questionnaire the patient chose to answer. */
    public interface SectionListener {
        void onSectionSelected(QuestionnaireSeries.SeriesType type);
    }

    /** Told of what the patient does with a task. */
    public interface ItemActionListener {
        void onTaskClicked(TaskDetailsRecord item);

        void updateTask(String taskId, String taskInstant);
    }

    /**
     * The patient lives in the arguments, so a recreated fragment still finds it.
     */
    public static ToDoDataFragment newInstance(PatientContext patientContext) {
        ToDoDataFragment fragment = new ToDoDataFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    private PatientContext getPatientContext() {
        return requireArguments().getParcelable(KEY_PATIENT_CONTEXT);
    }

    /** Whether a reply still has its screen and its patient: one that comes back after a sign-out is dropped. */
    private boolean isCurrent() {
        return isAdded() && getPatientContext().getPatient() != null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach if the parent can't take callbacks, rather than with a null callbacks on
        // the first reply.
        if (!(getParentFragment() instanceof DataCallbacks)) {
            throw new IllegalStateException("ToDoDataFragment requires a parent implementing DataCallbacks");
        }
        callbacks = (DataCallbacks) getParentFragment();
    }

    /** Shows the tasks kept from the last time until they are loaded again. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first time for a patient this is null, and the host has nothing to show until
        // rebuild; a cached list shows at once.
        taskData = (TaskData) ToDoDataHolder.get(KEY_TASKS, getPatientContext().getPatient().getIdentifier());
        load();
    }

    /** Loads all of the patient's tasks, then the changes to them; a load already under way is not repeated. */
    public void load() {
        // A call while a request is in flight returns here, so only one reply rebuilds.
        if (loading) {
            return;
        }
        loading = true;
        TaskWebService.getInstance().getTasksByIds(getPatientContext(), new ArrayList<>())
                .setCompleteListener(response -> {
                    // Cleared before the isCurrent check, so a reply dropped after sign-out still
                    // lets a later load run.
                    loading = false;
                    if (isCurrent()) {
                        timeZonePreference = response.getTimeZoneSettings();
                        records = response.getTasks();
                        loaded = true;
                        rebuild();
                        // Changes are fetched only after the tasks succeed, so onProgressUpdated
                        // always follows this load's onDataChanged.
                        loadChanges();
                    }
                })
                .setErrorListener(this::onLoadError)
                .run();
    }

    private void loadChanges() {
        TaskWebService.getInstance().getTasksPage(getPatientContext(), 0, CHANGES_PAGE_SIZE)
                .setCompleteListener(response -> {
                    if (isCurrent()) {
                        if (response.getToDoChanges() != null) {
                            // Each change builds its action list before the host sees the reply; a
                            // null change list is passed on as it is.
                            for (ChangeRecord change : response.getToDoChanges()) {
                                change.buildChangeActionList();
                            }
                        }
                        changes = response;
                        callbacks.onProgressUpdated(response);
                    }
                })
                .setErrorListener(this::onLoadError)
                .run();
    }

    private void onLoadError(WebServiceFailedException exception) {
        // All three requests end here on failure, so loading is cleared whichever one failed.
        loading = false;
        if (isCurrent()) {
            callbacks.onLoadError(exception);
            // The host hears of the error first, then is asked to close if the patient may not be
            // there.
            callbacks.closeIfNotAllowed();
        }
    }

    /** Fetches one task again after the patient changed it, and shows it with the rest. */
    public void applyTaskUpdate(String taskId, String taskInstant) {
        if (!isCurrent()) {
            return;
        }
        TaskWebService.getInstance().getTasksByIds(getPatientContext(), Collections.singletonList(taskId))
                .setCompleteListener(response -> {
                    if (!isCurrent()) {
                        return;
                    }
                    // Every record with the same task id is replaced. A returned id not already in
                    // records is not added, and other records keep their old data.
                    for (TaskDetailsRecord updated : response.getTasks()) {
                        for (int index = 0; index < records.size(); index++) {
                            if (records.get(index).getTaskId().equals(updated.getTaskId())) {
                                records.set(index, updated);
                            }
                        }
                    }
                    rebuild();
                    // Runs after rebuild has stored and announced the new list.
                    ParcelableDates.notifyTasksChanged(getContext());
                })
                .setErrorListener(this::onLoadError)
                .run();
    }

    /**
     * Builds the task list from the records: each instance gets its task's details, the patient and
     * the time zones its due date is read in, and the counts of what is left to do today per category.
     */
    private void rebuild() {
        List<TodoTask> instances = new ArrayList<>();
        // Every category is counted, from 0, in the one table the progress tab reads.
        for (TaskDetailsRecord.TaskCategory category : TaskDetailsRecord.TaskCategory.values()) {
            // Without this reset, counts from the previous rebuild would add up; a category with
            // nothing due today still shows 0.
            categoryCounts.put(category, 0);
        }
        for (TaskDetailsRecord record : records) {
            for (TodoTask instance : record.getTaskInstances()) {
                instance.setTaskDetails(record.getDetails());
                instance.setPatientContext(getPatientContext());
                // Each instance gets its own TimeZonePreference object built from the current
                // zones, so a later zone change reaches instances only through another rebuild.
                instance.setDueOffsets(new TimeZonePreference(timeZonePreference.getNotificationTimeZone(), timeZonePreference.getServerTimeZone()));
                instances.add(instance);
                // Only unfinished instances due today count: two open tasks of one category due
                // today plus one finished one make that category read 2.
                if (!instance.isFinished() && DateUtil.isDateToday(instance.getDueDate())) {
                    categoryCounts.put(instance.getType(), categoryCounts.get(instance.getType()) + 1);
                }
            }
        }
        Collections.sort(instances, new Comparator<TodoTask>() {
            @Override
            public int compare(TodoTask first, TodoTask second) {
                Date one = first.getDueDate(), other = second.getDueDate();
                // Null due dates sort last: due dates A, null, B with A before B end up ordered A,
                // B, null.
                return one == null ? (other == null ? 0 : 1) : other == null ? -1 : one.compareTo(other);
            }
        });
        // Gets the records, not the instances, for showQuestionnaireActions below.
        tasks.setTasks(records);
        // The flag is true when the server listed at least one time zone.
        taskData = new TaskData(instances, !timeZonePreference.getAvailableTimeZones().isEmpty());
        // Persisted before the callbacks, so screens the host opens from them read the new list.
        persist();
        callbacks.onDataChanged(taskData, timeZonePreference);
        callbacks.showQuestionnaireActions(tasks);
    }

    /** Shows the tasks that another screen changed in place of the same instances. */
    public void setTasks(List<TodoTask> changed) {
        // With nothing loaded yet, the changed tasks are dropped.
        if (taskData != null) {
            for (TodoTask task : changed) {
                for (int index = 0; index < taskData.getTasks().size(); index++) {
                    // Every matching position is replaced in place, and a changed task with no
                    // match is not added. The category counts are not recomputed here.
                    if (taskData.getTasks().get(index).matches(task)) {
                        taskData.getTasks().set(index, task);
                    }
                }
            }
            callbacks.onDataChanged(taskData, timeZonePreference);
        }
    }

    /** Reads the due dates in the zone the patient's reminders are now sent in. */
    public void setTimeZone(TimeZoneChoice timeZone) {
        if (!isCurrent()) {
            return;
        }
        // Changes the fragment's own preference object; rebuild then hands each instance a new one
        // built from it.
        timeZonePreference.setNotificationTimeZone(timeZone);
        rebuild();
    }

    /** Keeps the tasks and the reminder zone for the screens the host opens. */
    public void persist() {
        if (!isCurrent()) {
            return;
        }
        String patientId = getPatientContext().getPatient().getIdentifier();
        // Both values are keyed by patient id; ManageRemindersFragment reads the time zone key for
        // its label.
        ToDoDataHolder.put(KEY_TASKS, taskData, patientId);
        ToDoDataHolder.put("ToDo.ToDoDataHolder#KEY_TO_DO_TIMEZONE", timeZonePreference.getNotificationTimeZone(), patientId);
    }

    /** Marks the data as out of date, so the host loads it again when it comes back. */
    public void invalidate() {
        // Nothing is cleared: taskData and the counts stay until the next load replaces them.
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isReadyToDisplay() {
        return taskData != null;
    }

    public TaskData getTaskData() {
        return taskData;
    }

    public TimeZonePreference getTimeZonePreference() {
        return timeZonePreference;
    }

    public TaskCollection getTasks() {
        return tasks;
    }

    public ChangesResponse getChanges() {
        return changes;
    }

    public Hashtable<TaskDetailsRecord.TaskCategory, Integer> getCategoryCounts() {
        return categoryCounts;
    }

    public boolean isFinishedShown() {
        return finishedShown;
    }

    /** Shows or hides finished tasks, and keeps the choice on the server. */
    public void setFinishedShown(boolean finishedShown) {
        // The flag changes at once, before the server request runs; the request is run without a
        // completion or error listener.
        this.finishedShown = finishedShown;
        TaskWebService.getInstance().setShowCompleted(getPatientContext(), finishedShown).run();
    }
}
