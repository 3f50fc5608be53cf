/*
 * Gson-mapped "Tasks" list of scheduled tasks; the getter returns the live list, which starts
 * empty rather than null.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.ScheduledTask;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TasksResponse {
    @SerializedName("Tasks")
    private List<ScheduledTask> tasks = new ArrayList<>();

    public List<ScheduledTask> getTasks(){
        return tasks;
    }
}
