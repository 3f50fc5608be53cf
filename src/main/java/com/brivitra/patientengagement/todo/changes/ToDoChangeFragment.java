package com.brivitra.patientengagement.todo.changes;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ChangeRecord;
import com.brivitra.patientengagement.todo.models.MessageSentChange;
import com.brivitra.patientengagement.todo.models.TaskDetailsRecord;
import com.brivitra.patientengagement.todo.models.TaskGroup;
import com.brivitra.patientengagement.todo.models.responses.ChangesResponse;

/**
 * The Changes tab: what the care team changed in the patient's tasks, unseen changes first in bold;
 * opening one marks it seen.
 */
public class ToDoChangeFragment extends Fragment {
    private ChangesResponse changes;
    private ChangeListener listener;
    private LinearLayout list;
    private TextView message;

    /** The host's side of the changes. */
    public interface ChangeListener {
        ChangesResponse getProgressSummary();

        void acknowledgeChange(ChangeRecord change);

        void refreshData();
    }

    public static ToDoChangeFragment newInstance(PatientContext patientContext) {
        ToDoChangeFragment fragment = new ToDoChangeFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listener = (ChangeListener) getParentFragment();
        View view = inflater.inflate(R.layout.wp_todo_list_fragment, container, false);
        list = view.findViewById(R.id.wp_todo_list);
        message = view.findViewById(R.id.wp_todo_list_message);
        if (changes == null) {
            changes = listener.getProgressSummary();
        }
        bind();
        return view;
    }

    public void setChanges(ChangesResponse changes) {
        this.changes = changes;
        bind();
    }

    private void bind() {
        if (list == null || changes == null) {
            return;
        }
        list.removeAllViews();
        find(R.id.wp_todo_list_loading).setVisibility(View.GONE);
        message.setText(R.string.wp_todo_changes_empty);
        message.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
        if (isEmpty()) {
            return;
        }
        for (final ChangeRecord change : changes.getToDoChanges()) {
            final View row = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, list, false);
            TextView title = row.findViewById(android.R.id.text1);
            title.setText(DateUtil.getDateString(change.getChangeInstant(), DateUtil.DateFormatStyle.LONG_MONTH_DATE));
            title.setTypeface(null, change.isViewedByUser() ? Typeface.NORMAL : Typeface.BOLD);
            ((TextView) row.findViewById(android.R.id.text2)).setText(describe(change));
            row.setOnClickListener(v -> {
                if (!change.isViewedByUser()) {
                    change.setViewedByUser(true);
                    title.setTypeface(null, Typeface.NORMAL);
                    listener.acknowledgeChange(change);
                    listener.refreshData();
                }
            });
            list.addView(row);
        }
        listener.refreshData();
    }

    private View find(int id) {
        return requireView().findViewById(id);
    }

    /** The reasons for the change, the tasks it added and the messages it sent. */
    private String describe(ChangeRecord change) {
        StringBuilder text = new StringBuilder(change.getChangeReasonText());
        for (TaskGroup group : change.getChangeActionsOfType(TaskGroup.class)) {
            for (TaskDetailsRecord task : group.getTasks()) {
                text.append(text.length() > 0 ? "\n" : "").append(getString(R.string.wp_todo_change_task_added, task.getTitle()));
            }
        }
        for (MessageSentChange sent : change.getChangeActionsOfType(MessageSentChange.class)) {
            if (sent.getProviderContacted() != null) {
                text.append(text.length() > 0 ? "\n" : "").append(getString(R.string.wp_todo_change_message_sent,
                        sent.getProviderContacted().getName(), sent.getProviderContacted().getDisplayText(getContext())));
            }
        }
        return text.toString();
    }

    /** The changes the patient has not seen, for the tab's badge. */
    public int getUnreadCount() {
        int count = 0;
        if (!isEmpty()) {
            for (ChangeRecord change : changes.getToDoChanges()) {
                count += change.isViewedByUser() ? 0 : 1;
            }
        }
        return count;
    }

    public boolean isEmpty() {
        return changes == null || changes.getToDoChanges() == null || changes.getToDoChanges().isEmpty();
    }

    public void onLoadError(WebServiceFailedException exception) {
        if (message != null) {
            find(R.id.wp_todo_list_loading).setVisibility(View.GONE);
            message.setText(R.string.wp_generic_servererror);
            message.setVisibility(View.VISIBLE);
        }
    }
}
