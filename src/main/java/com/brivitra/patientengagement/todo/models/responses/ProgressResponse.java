/*
 * Gson-mapped list of progress entries, with a lookup by task category.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.TaskDetailsRecord;
import com.brivitra.patientengagement.todo.models.TaskProgress;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProgressResponse {

    @SerializedName("ProgressList")
    private List<TaskProgress> progressList = new ArrayList<>();

    /**
     * Scans in order and returns the first entry whose content type is the same category. When
     * none matches, a fresh TaskProgress for that category is returned without being added to the
     * list, so callers never get null.
     */
    public TaskProgress findProgress(TaskDetailsRecord.TaskCategory category){
        for(int i = 0; i < progressList.size(); i++){
            if(progressList.get(i).getContentType() == category){
                return progressList.get(i);
            }
        }

        return new TaskProgress(category);
    }

    public List<TaskProgress> getProgressList() {
        return progressList;
    }

}
