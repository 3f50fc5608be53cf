/*
 * Request body, serialized by Gson, that reports an action taken on one task instance.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

public class TaskActionRequest {
    public enum ActionType {
        /**
         * 21 is the number sent in the Action field.
         */
        TASK_INSTANCE_VIEWED(21);

        private final int _value;

        ActionType(int value) {
            _value = value;
        }

        public int getIntegerValue() {
            return _value;
        }
    }

    @SerializedName("TaskID")
    private String taskId;
    @SerializedName("TaskInstant")
    private String taskInstant;
    @SerializedName("Action")
    private int action;

    /**
     * Needs a task whose details are set, because the task id is read from them.
     */
    public TaskActionRequest(TodoTask todoTask, ActionType action) {
        this.taskId = todoTask.getTaskDetails().getTaskId();
        this.taskInstant = todoTask.getTaskInstant();
        this.action = action.getIntegerValue();
    }
}
