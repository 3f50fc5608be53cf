/*
 * Server reply about the status of one task instance, filled by Gson; its setters let callers set
 * the task id, instant and status themselves.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

public class TaskStatusResponse {
    @SerializedName("TaskID")
    private String taskId;
    @SerializedName("TaskInstant")
    private String taskInstant;
    @SerializedName("Status")
    private long status;
    @SerializedName("Success")
    private boolean success;
    @SerializedName("EducationPointStatus")
    private int educationPointStatus;

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public void setTaskInstant(String taskInstant) {
        this.taskInstant = taskInstant;
    }

    public String getTaskInstant() {
        return this.taskInstant;
    }

    /**
     * Reflects the reply's Success field; it stays false when the field is missing, because the
     * primitive keeps its default.
     */
    public boolean isSuccess() {
        return success;
    }
}
