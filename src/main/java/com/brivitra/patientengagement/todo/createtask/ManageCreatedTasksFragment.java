/*
 * Loads the patient's created tasks once per view creation and adds one plain text row per task to
 * a LinearLayout. Each row opens a confirmation dialog, and confirming sends removeTask. Only a
 * successful reply removes that row and notifies the target fragment, using the same request code
 * as the create form.
 */
package com.brivitra.patientengagement.todo.createtask;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.TaskWebService;
import com.brivitra.patientengagement.todo.host.HostCallbacks;
import com.brivitra.patientengagement.todo.models.RequestCode;
import com.brivitra.patientengagement.todo.models.ResultCode;
import com.brivitra.patientengagement.todo.models.ScheduledTask;

/**
 * The tasks the patient created; opening one offers to remove it, after which the To Do host
 * reloads the tasks.
 */
public class ManageCreatedTasksFragment extends Fragment {
    /**
     * Same key string as the one CreateTaskFragment uses; each fragment reads only its own
     * arguments, so the two do not collide.
     */
    private static final String KEY_PATIENT_CONTEXT = "ToDo_PatientContext";

    public static Fragment newInstance(PatientContext patientContext) {
        Fragment fragment = new ManageCreatedTasksFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read from the arguments on each call rather than cached in a field.
     */
    private PatientContext getPatientContext() {
        return requireArguments().getParcelable(KEY_PATIENT_CONTEXT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_list_fragment, container, false);
        LinearLayout list = view.findViewById(R.id.wp_todo_list);
        TextView message = view.findViewById(R.id.wp_todo_list_message);
        View loading = view.findViewById(R.id.wp_todo_list_loading);
        // A fresh request runs every time the view is created. Rows are added directly rather than
        // recycled, so each task costs one view.
        TaskWebService.getInstance().getTaskList(getPatientContext())
                .setCompleteListener(response -> {
                    loading.setVisibility(View.GONE);
                    // response.getTasks() must be non-null. Each row's click handler captures its
                    // own task and row for the removal dialog.
                    for (ScheduledTask task : response.getTasks()) {
                        View row = inflater.inflate(android.R.layout.simple_list_item_1, list, false);
                        ((TextView) row).setText(task.getTitle());
                        row.setOnClickListener(v -> confirmRemoval(task, list, row));
                        list.addView(row);
                    }
                    // The empty-list text is always set, but it is shown only when the reply holds
                    // no tasks.
                    message.setText(R.string.wp_todo_created_tasks_empty);
                    message.setVisibility(response.getTasks().isEmpty() ? View.VISIBLE : View.GONE);
                })
                .setErrorListener(e -> {
                    // On failure the loading view is hidden, and the same message view shows the
                    // generic error instead.
                    loading.setVisibility(View.GONE);
                    message.setText(R.string.wp_generic_servererror);
                    message.setVisibility(View.VISIBLE);
                })
                .run();
        return view;
    }

    private void confirmRemoval(ScheduledTask task, LinearLayout list, View row) {
        // Cancel only dismisses the dialog; removal is sent only from the positive button.
        new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.wp_todo_created_task_remove_question, task.getTitle()))
                .setNegativeButton(R.string.wp_generic_cancel, null)
                .setPositiveButton(R.string.wp_todo_created_task_remove, (dialog, which) ->
                        TaskWebService.getInstance().removeTask(getPatientContext(), task)
                                .setCompleteListener(response -> {
                                    // Without success, the row stays and nothing is shown. The
                                    // target fragment must implement HostCallbacks to receive the
                                    // result.
                                    if (response.getSuccess()) {
                                        list.removeView(row);
                                        ((HostCallbacks) getTargetFragment()).onComponentResult(RequestCode.PATIENT_CREATED_TASK, ResultCode.OK, null);
                                    }
                                })
                                .run())
                .show();
    }
}
