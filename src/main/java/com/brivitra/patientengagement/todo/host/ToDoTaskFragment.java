package com.brivitra.patientengagement.todo.host;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.TaskWebService;
import com.brivitra.patientengagement.todo.models.TaskData;
import com.brivitra.patientengagement.todo.models.TaskDetailsRecord;
import com.brivitra.patientengagement.todo.models.TaskStatusResponse;
import com.brivitra.patientengagement.todo.models.TodoTask;
import com.brivitra.patientengagement.todo.models.responses.TaskInstancesResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The To Do tab's task list: the instances due up to today, each opened to be marked done, skipped
 * or undone, or to answer its questionnaire.
 */
public class ToDoTaskFragment extends Fragment {
    private static final String KEY_PATIENT_CONTEXT = "ToDo_PatientContext";

    private TaskData data;
    private final List<TodoTask> shown = new ArrayList<>();
    private boolean showFinished;
    private boolean changesBannerDismissed;
    private AlertDialog taskDialog;
    private View spinner;
    private LinearLayout list;
    private TextView emptyText;
    private TextView changesBanner;

    public static ToDoTaskFragment newInstance(PatientContext patientContext) {
        ToDoTaskFragment fragment = new ToDoTaskFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    private ToDoComponentHostFragment host() {
        return (ToDoComponentHostFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_task_fragment, container, false);
        spinner = view.findViewById(R.id.wp_todo_task_spinner);
        list = view.findViewById(R.id.wp_todo_task_list);
        emptyText = view.findViewById(R.id.wp_todo_task_empty);
        changesBanner = view.findViewById(R.id.wp_todo_changes_banner);
        changesBanner.setOnClickListener(v -> {
            changesBannerDismissed = true;
            changesBanner.setVisibility(View.GONE);
        });
        bind();
        return view;
    }

    /** Shows the tasks; finished ones only while they are shown, and none due after today. */
    public void setData(TaskData data) {
        this.data = data;
        bind();
    }

    private void bind() {
        if (list == null || data == null) {
            return;
        }
        spinner.setVisibility(View.GONE);
        list.removeAllViews();
        shown.clear();
        for (TodoTask task : data.getTasks()) {
            if ((showFinished || !task.isFinished()) && !task.isDueTomorrowOrLater()) {
                shown.add(task);
                list.addView(row(task));
            }
        }
        emptyText.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        host().refreshData();
    }

    private View row(final TodoTask task) {
        View row = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, list, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(task.getTaskDetails().getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(statusLine(task));
        if (TodoTask.completedTaskColor(task.getStatus()) != 0) {
            row.setBackgroundColor(ContextCompat.getColor(requireContext(), TodoTask.completedTaskColor(task.getStatus())));
            ((TextView) row.findViewById(android.R.id.text2)).setTextColor(ContextCompat.getColor(requireContext(), TodoTask.completedTaskTextColor(task.getStatus())));
        }
        row.setOnClickListener(v -> openTask(task));
        return row;
    }

    /** When the task is due, and whether it is done, skipped or overdue. */
    private String statusLine(TodoTask task) {
        String due = getString(R.string.wp_todo_task_due, DateUtil.getDateString(task.getDueDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE),
                DateUtil.getDateString(task.getDueDate(), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
        int state = task.isSkipped() ? R.string.wp_todo_task_skipped : task.isFinished() ? R.string.wp_todo_task_completed
                : task.isPastDue() ? R.string.wp_todo_task_overdue : 0;
        return state == 0 ? due : due + " · " + getString(state);
    }

    /** A questionnaire task opens its questionnaire; any other task opens its details with what can be done with it. */
    private void openTask(final TodoTask task) {
        if (task.getType() == TaskDetailsRecord.TaskCategory.QUESTIONNAIRE) {
            for (TaskDetailsRecord record : host().getTasks().getQuestionnaireTasks()) {
                if (record.getTaskId().equals(task.getTaskDetails().getTaskId())) {
                    host().onTaskClicked(record);
                    return;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(task.getTaskDetails().getTitle())
                .setMessage(task.getStatusText(getContext()) == null ? statusLine(task) : task.getStatusText(getContext()) + "\n\n" + statusLine(task))
                .setNeutralButton(R.string.wp_generic_ok, null);
        if (task.isFinished() && task.isCompletable()) {
            builder.setPositiveButton(R.string.wp_todo_task_undo, (dialog, which) -> updateStatus(task, TaskDetailsRecord.TaskStatus.INCOMPLETE));
        } else if (!task.isFinished() && task.canShowAction()) {
            builder.setPositiveButton(R.string.wp_todo_task_done, (dialog, which) -> updateStatus(task, TaskDetailsRecord.TaskStatus.COMPLETED));
            builder.setNegativeButton(R.string.wp_todo_task_skip, (dialog, which) -> updateStatus(task, TaskDetailsRecord.TaskStatus.SKIPPED));
        }
        taskDialog = builder.show();
    }

    /** Sends the task's new status; once the server took it, the task is fetched again and shown with it. */
    private void updateStatus(final TodoTask task, TaskDetailsRecord.TaskStatus status) {
        TaskStatusResponse update = new TaskStatusResponse();
        update.setTaskId(task.getTaskDetails().getTaskId());
        update.setTaskInstant(task.getTaskInstant());
        update.setStatus(status.getLongValue());
        showSpinner();
        TaskWebService.getInstance().reorderTasks(requireArguments().getParcelable(KEY_PATIENT_CONTEXT), Collections.singletonList(update))
                .setCompleteListener((TaskInstancesResponse response) -> {
                    if (response.getTaskInstances() != null && !response.getTaskInstances().isEmpty() && response.getTaskInstances().get(0).isSuccess()) {
                        host().updateTask(update.getTaskId(), update.getTaskInstant());
                    } else {
                        showUpdateError();
                    }
                })
                .setErrorListener(e -> showUpdateError())
                .run();
    }

    private void showUpdateError() {
        if (getContext() != null) {
            spinner.setVisibility(View.GONE);
            ToastUtil.makeText(getContext(), R.string.wp_todo_task_update_failed, Toast.LENGTH_LONG).show();
        }
    }

    /** Loads the tasks again, showing the spinner until they come. */
    public void reload() {
        showSpinner();
        host().reloadTaskData();
    }

    public void showSpinner() {
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
    }

    /** The tasks still to do that can be done now, for the tab's badge. */
    public int getTaskCount() {
        int count = 0;
        if (data != null) {
            for (TodoTask task : data.getTasks()) {
                if (!task.isFinished() && task.isActionableNow() && !task.isDueTomorrowOrLater()) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Opens the task instance a link named, if the patient has it. */
    public void openDeepLinkTask(String taskId, String taskInstant) {
        for (TodoTask task : data.getTasks()) {
            if (task.getTaskDetails().getTaskId().equals(taskId) && taskInstant.equals(task.getTaskInstant())) {
                scrollTo(task);
                openTask(task);
                return;
            }
        }
    }

    /** Brings the first overdue task into view. */
    public void openOverdueTasks(boolean overdue) {
        for (TodoTask task : shown) {
            if (overdue && !task.isFinished() && task.isPastDue()) {
                scrollTo(task);
                return;
            }
        }
    }

    private void scrollTo(TodoTask task) {
        int index = shown.indexOf(task);
        if (list != null && index >= 0) {
            View row = list.getChildAt(index);
            ((ScrollView) list.getParent()).post(() -> ((ScrollView) list.getParent()).smoothScrollTo(0, row.getTop()));
        }
    }

    public void setShowFinished(boolean showFinished) {
        this.showFinished = showFinished;
        bind();
    }

    public boolean canShowChangesBanner() {
        return !changesBannerDismissed;
    }

    public void setChangesBannerVisible(boolean visible) {
        if (changesBanner != null) {
            changesBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Closes the task that is open, as the host closes. */
    public void onHostClosed() {
        if (taskDialog != null && taskDialog.isShowing()) {
            taskDialog.dismiss();
        }
    }
}
