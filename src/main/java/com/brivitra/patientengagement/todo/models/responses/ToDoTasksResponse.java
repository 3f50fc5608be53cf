/*
 * Gson-mapped "Tasks" list of task detail records; the getter returns the live list, which starts
 * empty rather than null.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.TaskDetailsRecord;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ToDoTasksResponse {
    @SerializedName("Tasks")
    private List<TaskDetailsRecord> tasks = new ArrayList<>();

    public List<TaskDetailsRecord> getTasks(){
        return tasks;
    }
}
