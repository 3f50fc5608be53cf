package com.brivitra.patientengagement.todo.models;

import java.util.List;

/**
 * The patient's task instances as the task list shows them, ordered by due date.
 */
public class TaskData {
    private final List<TodoTask> tasks;
    private final boolean timeZoneCheck;

    /**
     * @param timeZoneCheck whether the server listed its time zones, so the device's zone can be
     *                      matched against the one reminders are sent in
     */
    public TaskData(List<TodoTask> tasks, boolean timeZoneCheck) {
        // The list is stored as given, not copied, so the replacements below change it for every
        // holder.
        this.tasks = tasks;
        this.timeZoneCheck = timeZoneCheck;
    }

    public List<TodoTask> getTasks() {
        return tasks;
    }

    public boolean requiresTimeZoneCheck() {
        return timeZoneCheck;
    }

    /** Takes the instances of a meds bucket in place of the same instances here, with the statuses they now have. */
    public void addMedsBucket(MedsBucket medsBucket) {
        for (TodoTask instance : medsBucket.getInstances()) {
            // Every matching position is replaced, and an instance with no match is dropped rather
            // than appended.
            for (int index = 0; index < tasks.size(); index++) {
                if (tasks.get(index).matches(instance)) {
                    tasks.set(index, instance);
                }
            }
        }
    }
}
