/*
 * Declares the To Do component's server calls. Each method takes the patient context as its first
 * argument and returns an IWebService typed to the response model for that request, which the
 * caller then runs. The declared calls cover category and task lists, paged and ID-based task
 * lookups, and task actions such as dismissing, reordering, responding, flagging and saving. They
 * also cover progress data and the filter and display settings.
 */
package com.brivitra.patientengagement.todo.component;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.todo.models.ReminderSettings;
import com.brivitra.patientengagement.todo.models.ScheduledTask;
import com.brivitra.patientengagement.todo.models.TaskActionRequest;
import com.brivitra.patientengagement.todo.models.TaskStatusResponse;
import com.brivitra.patientengagement.todo.models.responses.ChangesResponse;
import com.brivitra.patientengagement.todo.models.responses.ProgressCategoriesResponse;
import com.brivitra.patientengagement.todo.models.responses.ProgressDetailsResponse;
import com.brivitra.patientengagement.todo.models.responses.ProgressResponse;
import com.brivitra.patientengagement.todo.models.responses.ProgressSummaryResponse;
import com.brivitra.patientengagement.todo.models.responses.SuccessResponse;
import com.brivitra.patientengagement.todo.models.responses.TaskInstancesResponse;
import com.brivitra.patientengagement.todo.models.responses.TasksResponse;
import com.brivitra.patientengagement.todo.models.responses.ToDoDataResponse;
import com.brivitra.patientengagement.todo.models.responses.ToDoTasksResponse;

import java.util.List;

public interface ToDoWebService {

    IWebService<ToDoTasksResponse> getCategoryList(PatientContext patientContext);

    IWebService<TasksResponse> getTaskList(PatientContext patientContext);

    /**
     * Takes the sort field and direction as strings, plus a page number and page size for paging.
     */
    IWebService<SuccessResponse> getFilteredTaskPage(PatientContext patientContext, String sortOrder, String sortDirection,
                                                      int pageNumber, int pageSize);

    /**
     * Takes a list of task ID strings rather than paging parameters.
     */
    IWebService<ToDoDataResponse> getTasksByIds(PatientContext patientContext, List<String> taskIds);

    /**
     * Paged like getFilteredTaskPage but without sort parameters, and typed to a changes response.
     */
    IWebService<ChangesResponse> getTasksPage(PatientContext patientContext, int pageNumber, int pageSize);

    IWebService<SuccessResponse> dismissTask(PatientContext patientContext, String id);

    IWebService<TaskInstancesResponse> reorderTasks(PatientContext patientContext, List<TaskStatusResponse> taskStatuses);

    IWebService<SuccessResponse> postTaskResponse(PatientContext patientContext, String id, String response);

    IWebService<ProgressCategoriesResponse> getProgressCategories(PatientContext patientContext);

    IWebService<ProgressDetailsResponse> getProgressDetails(PatientContext patientContext);

    IWebService<ProgressSummaryResponse> getProgressSummary(PatientContext patientContext);

    /**
     * Sends the past-task, overdue-notification and reminder settings together in one call.
     */
    IWebService<SuccessResponse> updateTaskFilter(PatientContext patientContext, boolean hidePastTasks, boolean pushOverdueTaskNotification, String reminders, ReminderSettings reminderSettings);

    IWebService<SuccessResponse> removeTask(PatientContext patientContext, ScheduledTask task);

    IWebService<SuccessResponse> setShowCompleted(PatientContext patientContext, boolean isChecked);

    /**
     * Takes a list position alongside the task ID.
     */
    IWebService<ProgressResponse> getTaskDetail(PatientContext patientContext, int position, String id);

    IWebService<SuccessResponse> submitTaskOrder(PatientContext patientContext, List<TaskActionRequest> taskActionRequests);

    IWebService<SuccessResponse> setTaskFlag(PatientContext patientContext, String taskID, String order, boolean selected);

    IWebService<SuccessResponse> saveTask(PatientContext patientContext, ScheduledTask scheduledTask);


}
