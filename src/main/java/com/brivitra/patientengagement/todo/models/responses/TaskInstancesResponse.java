/*
 * Gson-mapped list of task instance statuses with an all-success flag; the list is null, not
 * empty, when "TaskInstances" is absent.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.TaskStatusResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaskInstancesResponse {
    @SerializedName("TaskInstances")
    private List<TaskStatusResponse> taskInstances;

    @SerializedName("AllSuccess")
    private boolean allSuccess;

    public List<TaskStatusResponse> getTaskInstances() {
        return taskInstances;
    }
}
