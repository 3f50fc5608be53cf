/*
 * Every request method funnels into build. build resolves the base URL, composes the
 * patient-indexed path, and sets authorization, headers and JSON processors before returning the
 * service unrun; each method only adds its named parameters on top. The shared instance holds no
 * state, so every call yields an independent service. Callers own starting the request and
 * handling both its result and its error.
 */
package com.brivitra.patientengagement.todo.component;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.todo.models.ReminderSettings;
import com.brivitra.patientengagement.todo.models.ScheduledTask;
import com.brivitra.patientengagement.todo.models.TaskActionRequest;
import com.brivitra.patientengagement.todo.models.TaskStatusResponse;
import com.brivitra.patientengagement.todo.models.responses.ChangesResponse;
import com.brivitra.patientengagement.todo.models.responses.ProgressCategoriesResponse;
import com.brivitra.patientengagement.todo.models.responses.ProgressDetailsResponse;
import com.brivitra.patientengagement.todo.models.responses.ProgressResponse;
import com.brivitra.patientengagement.todo.models.responses.ProgressSummaryResponse;
import com.brivitra.patientengagement.todo.models.responses.ReminderSettingsResponse;
import com.brivitra.patientengagement.todo.models.responses.SuccessResponse;
import com.brivitra.patientengagement.todo.models.responses.TaskInstancesResponse;
import com.brivitra.patientengagement.todo.models.responses.TasksResponse;
import com.brivitra.patientengagement.todo.models.responses.ToDoDataResponse;
import com.brivitra.patientengagement.todo.models.responses.ToDoTasksResponse;

import java.util.List;

/**
 * The To Do component's requests: each builds an unsent web service to the patient's
 * "ToDo/{method}" endpoint, which the caller gives its listeners and runs.
 */
public class TaskWebService implements ToDoWebService {
    /**
     * Static, so all callers share one instance, created lazily by getInstance on the first call.
     */
    private static TaskWebService instance;

    public static TaskWebService getInstance() {
        if (instance == null) {
            instance = new TaskWebService();
        }
        return instance;
    }

    @Override
    public IWebService<ToDoTasksResponse> getCategoryList(PatientContext patientContext) {
        return build(patientContext, "GetCategoryList", ToDoTasksResponse.class);
    }

    @Override
    public IWebService<TasksResponse> getTaskList(PatientContext patientContext) {
        return build(patientContext, "GetTaskList", TasksResponse.class);
    }

    @Override
    public IWebService<SuccessResponse> getFilteredTaskPage(PatientContext patientContext, String sortOrder, String sortDirection, int pageNumber, int pageSize) {
        // Sort and paging values are sent exactly as given, with no checks, so an invalid page
        // size reaches the server unchanged.
        return build(patientContext, "GetFilteredTaskPage", SuccessResponse.class).addParameter("SortOrder", sortOrder)
                .addParameter("SortDirection", sortDirection).addParameter("PageNumber", pageNumber).addParameter("PageSize", pageSize);
    }

    /** The patient's tasks with the given IDs, or all of them for an empty list, with the time zone settings. */
    @Override
    public IWebService<ToDoDataResponse> getTasksByIds(PatientContext patientContext, List<String> taskIds) {
        // The list goes in as one TaskIDs value, serialized by the JSON request processor that
        // build sets.
        return build(patientContext, "GetTasksByIds", ToDoDataResponse.class).addParameter("TaskIDs", taskIds);
    }

    /** One page of the changes made to the patient's tasks, newest first. */
    @Override
    public IWebService<ChangesResponse> getTasksPage(PatientContext patientContext, int pageNumber, int pageSize) {
        return build(patientContext, "GetTasksPage", ChangesResponse.class).addParameter("PageNumber", pageNumber).addParameter("PageSize", pageSize);
    }

    @Override
    public IWebService<SuccessResponse> dismissTask(PatientContext patientContext, String id) {
        // DismissTask and RemoveTask both send only a TaskID; they differ only in the server
        // method named in the path.
        return build(patientContext, "DismissTask", SuccessResponse.class).addParameter("TaskID", id);
    }

    /** Sets the status of each task instance named; each comes back with whether that succeeded. */
    @Override
    public IWebService<TaskInstancesResponse> reorderTasks(PatientContext patientContext, List<TaskStatusResponse> taskStatuses) {
        return build(patientContext, "ReorderTasks", TaskInstancesResponse.class).addParameter("TaskInstances", taskStatuses);
    }

    @Override
    public IWebService<SuccessResponse> postTaskResponse(PatientContext patientContext, String id, String response) {
        // Sends the task ID and the response text together; neither is checked here.
        return build(patientContext, "PostTaskResponse", SuccessResponse.class).addParameter("TaskID", id).addParameter("Response", response);
    }

    @Override
    public IWebService<ProgressCategoriesResponse> getProgressCategories(PatientContext patientContext) {
        return build(patientContext, "GetProgressCategories", ProgressCategoriesResponse.class);
    }

    @Override
    public IWebService<ProgressDetailsResponse> getProgressDetails(PatientContext patientContext) {
        return build(patientContext, "GetProgressDetails", ProgressDetailsResponse.class);
    }

    @Override
    public IWebService<ProgressSummaryResponse> getProgressSummary(PatientContext patientContext) {
        return build(patientContext, "GetProgressSummary", ProgressSummaryResponse.class);
    }

    @Override
    public IWebService<SuccessResponse> updateTaskFilter(PatientContext patientContext, boolean hidePastTasks, boolean pushOverdueTaskNotification, String reminders, ReminderSettings reminderSettings) {
        // The reminders string and the ReminderSettings object are both sent, each under its own
        // key, in the same request as the two flags.
        return build(patientContext, "UpdateTaskFilter", SuccessResponse.class).addParameter("HidePastTasks", hidePastTasks)
                .addParameter("PushOverdueTaskNotification", pushOverdueTaskNotification).addParameter("Reminders", reminders)
                .addParameter("ReminderSettings", reminderSettings);
    }

    @Override
    public IWebService<SuccessResponse> removeTask(PatientContext patientContext, ScheduledTask task) {
        // Only the task's ID is taken from the ScheduledTask; its other fields are not sent.
        return build(patientContext, "RemoveTask", SuccessResponse.class).addParameter("TaskID", task.getTaskId());
    }

    @Override
    public IWebService<SuccessResponse> setShowCompleted(PatientContext patientContext, boolean isChecked) {
        return build(patientContext, "SetShowCompleted", SuccessResponse.class).addParameter("ShowCompleted", isChecked);
    }

    @Override
    public IWebService<ProgressResponse> getTaskDetail(PatientContext patientContext, int position, String id) {
        // Sends the position alongside the task ID; neither is validated here.
        return build(patientContext, "GetTaskDetail", ProgressResponse.class).addParameter("Position", position).addParameter("TaskID", id);
    }

    @Override
    public IWebService<SuccessResponse> submitTaskOrder(PatientContext patientContext, List<TaskActionRequest> taskActionRequests) {
        // The whole list of task actions is sent under TaskActions in one request.
        return build(patientContext, "SubmitTaskOrder", SuccessResponse.class).addParameter("TaskActions", taskActionRequests);
    }

    @Override
    public IWebService<SuccessResponse> setTaskFlag(PatientContext patientContext, String taskID, String order, boolean selected) {
        // Order is sent as a string, alongside the task ID and the selected flag.
        return build(patientContext, "SetTaskFlag", SuccessResponse.class).addParameter("TaskID", taskID).addParameter("Order", order)
                .addParameter("Selected", selected);
    }

    /** Creates the patient's own task with its title, description and repeat schedule. */
    @Override
    public IWebService<SuccessResponse> saveTask(PatientContext patientContext, ScheduledTask scheduledTask) {
        // Only the title, description and frequency are taken from the ScheduledTask; when called
        // from the create form, the title and description arrive already trimmed.
        return build(patientContext, "SaveTask", SuccessResponse.class).addParameter("Title", scheduledTask.getTitle())
                .addParameter("TaskDescription", scheduledTask.getTaskDescription()).addParameter("FrequencyInfo", scheduledTask.getFrequency());
    }

    /** Makes the zone with the title the one the patient's reminders are sent in. */
    public IWebService<SuccessResponse> putTimeZone(PatientContext patientContext, String title) {
        return build(patientContext, "PutTimeZone", SuccessResponse.class).addParameter("TimeZoneTitle", title);
    }

    /** Marks a change to the patient's tasks as seen; all of them when acknowledgeAll is set. */
    public IWebService<SuccessResponse> acknowledgeChanges(PatientContext patientContext, String changeId, String changeDate, boolean acknowledgeAll) {
        // The date goes under the key ChangeDAT as written. Both the ID and the date are sent even
        // when acknowledgeAll is set.
        return build(patientContext, "AcknowledgeChanges", SuccessResponse.class).addParameter("ChangeID", changeId)
                .addParameter("ChangeDAT", changeDate).addParameter("AcknowledgeAll", acknowledgeAll);
    }

    /** The share of tasks done per category over the days up to and including today (a server date). */
    public IWebService<ProgressResponse> fetchProgress(PatientContext patientContext, int days, String today) {
        // NumberOfDays and EndDate are sent as given; the server method named in the path is
        // GetProgress.
        return build(patientContext, "GetProgress", ProgressResponse.class).addParameter("NumberOfDays", days).addParameter("EndDate", today);
    }

    public IWebService<ReminderSettingsResponse> getReminderSettings(PatientContext patientContext) {
        return build(patientContext, "GetReminderSettings", ReminderSettingsResponse.class);
    }

    private <T> IWebService<T> build(PatientContext context, String method, Class<T> type) {
        // The base URL comes from the patient, then the user, then the app's setting.
        String urlBase = context.getPatient() != null ? context.getPatient().getWebServiceUrl(UrlType.Interconnect) : null;
        // The user's URL is tried only when the patient gave none or only whitespace. For example,
        // a blank patient URL with a set user URL yields the user's URL.
        if (StringUtils.isNullOrWhiteSpace(urlBase) && context.getUser() != null) {
            urlBase = context.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        // The app-wide URL is the last fallback and is used even when both the patient and the
        // user are missing.
        if (StringUtils.isNullOrWhiteSpace(urlBase)) {
            urlBase = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        // A patient implementing IPEPatientIndex supplies its index as the first path segment. Any
        // other patient, or none, leaves the literal "{PatientIndex}" text in the path.
        String index = context.getPatient() instanceof IPEPatientIndex ? "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex() : "{PatientIndex}";
        Uri.Builder url = new Uri.Builder().encodedPath(urlBase + "_2019").appendEncodedPath(index + "/ToDo/" + method);
        WebService<T> service = new WebService<>(false);
        service.setUrl(url.build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        // From here on, the user and organization must be present; the null checks above only
        // guard the URL lookup.
        service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
        // The locale, device ID and website name go as headers on every To Do request.
        service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
        service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
        service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
        // Parameters are serialized as JSON, and the reply is parsed into the requested type with
        // the patient context.
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, type, context));
        // Returned without running, so the caller can attach listeners first.
        return service;
    }
}
