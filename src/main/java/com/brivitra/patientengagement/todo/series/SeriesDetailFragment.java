/*
 * Shows the questionnaire tasks of one series type as a list of titles, and hands a tapped task
 * back to the target fragment. newInstance stores the patient context and the type's enum name in
 * the arguments. onCreateView reads the type back, asks the target fragment for its tasks, and
 * inflates one row per matching task. The fragment keeps no task state of its own, so every new
 * view rebuilds the list from the host's current tasks.
 */
package com.brivitra.patientengagement.todo.series;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.brivitra.patientengagement.todo.models.TaskCollection;
import com.brivitra.patientengagement.todo.models.TaskDetailsRecord;

/**
 * The questionnaire tasks of one kind; opening one opens its questionnaire through the To Do host.
 */
public class SeriesDetailFragment extends Fragment {
    private static final String KEY_SERIES_TYPE = "ToDo.SeriesDetailFragment#SeriesType";

    /** The host's side: the tasks, and the opening of one. */
    public interface ResultListener {
        TaskCollection getTasks();

        void onTaskClicked(TaskDetailsRecord item);
    }

    public static Fragment newInstance(PatientContext patientContext, QuestionnaireSeries.SeriesType type) {
        Fragment fragment = new SeriesDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        // The type is stored as its enum name so valueOf can restore it below; a name that no
        // longer matches a constant makes valueOf throw.
        args.putString(KEY_SERIES_TYPE, type.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_list_fragment, container, false);
        // The list is built at once from tasks the host already holds, so the layout's loading
        // indicator is hidden straight away.
        view.findViewById(R.id.wp_todo_list_loading).setVisibility(View.GONE);
        LinearLayout list = view.findViewById(R.id.wp_todo_list);
        // The target fragment must be set and must implement ResultListener; otherwise this cast
        // or the getTasks call below throws.
        ResultListener listener = (ResultListener) getTargetFragment();
        QuestionnaireSeries.SeriesType type = QuestionnaireSeries.SeriesType.valueOf(requireArguments().getString(KEY_SERIES_TYPE));
        for (TaskDetailsRecord task : listener.getTasks().getQuestionnaireTasksOfType(type)) {
            TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, list, false);
            row.setText(task.getTitle());
            row.setOnClickListener(v -> listener.onTaskClicked(task));
            list.addView(row);
        }
        return view;
    }
}
