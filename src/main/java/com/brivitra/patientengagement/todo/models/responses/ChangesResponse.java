package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.ChangeRecord;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson response of to-do changes; there is no default, so the list is null when the field is
 * absent.
 */
public class ChangesResponse {
    @SerializedName("ToDoChanges")
    private List<ChangeRecord> toDoChanges;

    public List<ChangeRecord> getToDoChanges(){
        return toDoChanges;
    }
}
