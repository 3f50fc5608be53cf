/*
 * Shows the create-task form and submits it through TaskWebService.saveTask. The task, with its
 * schedule, arrives in the arguments. On save the form copies in the trimmed title and description
 * and disables the button while the request runs. On success it reports to the target fragment and
 * closes through the component host; any failure re-enables the button and shows a generic error.
 */
package com.brivitra.patientengagement.todo.createtask;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.TaskWebService;
import com.brivitra.patientengagement.todo.host.HostCallbacks;
import com.brivitra.patientengagement.todo.models.RequestCode;
import com.brivitra.patientengagement.todo.models.ResultCode;
import com.brivitra.patientengagement.todo.models.ScheduledTask;

/**
 * The form for a task of the patient's own: a title and a description, repeated on the task's
 * schedule. Once saved, the To Do host reloads the tasks and the form closes.
 */
public class CreateTaskFragment extends Fragment {
    private static final String KEY_PATIENT_CONTEXT = "ToDo_PatientContext";
    private static final String KEY_TASK = "ToDo.CreateTaskFragment#Task";
    /**
     * Set in onAttach; onCreateView relies on it, so the fragment must be attached to a host
     * activity first.
     */
    private IComponentHost componentHost;

    public static Fragment newInstance(PatientContext patientContext, ScheduledTask task) {
        Fragment fragment = new CreateTaskFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_TASK, task);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching activity must implement IComponentHost, or this cast throws.
        componentHost = (IComponentHost) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_create_task_fragment, container, false);
        componentHost.setComponentTitle(getString(R.string.wp_todo_create_task_title));
        EditText title = view.findViewById(R.id.wp_todo_create_task_name);
        EditText description = view.findViewById(R.id.wp_todo_create_task_description);
        TextView error = view.findViewById(R.id.wp_todo_create_task_error);
        view.findViewById(R.id.wp_todo_create_task_save).setOnClickListener(v -> {
            // A blank or whitespace-only title stops the save before any request is sent and shows
            // the missing-name message.
            if (StringUtils.isNullOrWhiteSpace(title.getText().toString())) {
                error.setText(R.string.wp_todo_create_task_name_missing);
                error.setVisibility(View.VISIBLE);
                return;
            }
            ScheduledTask task = requireArguments().getParcelable(KEY_TASK);
            task.setTitle(title.getText().toString().trim());
            task.setTaskDescription(description.getText().toString().trim());
            // The button stays disabled until the reply, so repeated taps cannot send duplicate
            // tasks; showError is the only path that re-enables it.
            v.setEnabled(false);
            TaskWebService.getInstance().saveTask(requireArguments().getParcelable(KEY_PATIENT_CONTEXT), task)
                    .setCompleteListener(response -> {
                        // A reply without success is handled like a network failure. On success,
                        // the target fragment, which must implement HostCallbacks, is told that a
                        // patient task was created before the form closes.
                        if (response.getSuccess()) {
                            ((HostCallbacks) getTargetFragment()).onComponentResult(RequestCode.PATIENT_CREATED_TASK, ResultCode.OK, null);
                            componentHost.closeComponentFragment(0);
                        } else {
                            showError(v, error);
                        }
                    })
                    .setErrorListener(e -> showError(v, error))
                    .run();
        });
        return view;
    }

    /**
     * Restores the save button so the patient can retry. It replaces any earlier message,
     * including the missing-name one, with the generic server error.
     */
    private void showError(View save, TextView error) {
        save.setEnabled(true);
        error.setText(R.string.wp_generic_servererror);
        error.setVisibility(View.VISIBLE);
    }
}
