/*
 * Shows a task's comments as a label, receiving the task through the EventSelectionListener
 * callback instead of a bind method.
 */
package com.brivitra.patientengagement.happeningsoon.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.details.callbacks.EventSelectionListener;
import com.brivitra.patientengagement.happeningsoon.model.ActionTask;

public class TaskLabelViewHolder extends RecyclerView.ViewHolder implements EventSelectionListener {

    private View rootView;
    private TextView labelText;

    public TaskLabelViewHolder(View rootView) {
        super(rootView);

        this.rootView = rootView;
        bindViews();
    }

    private void bindViews() {
        labelText = this.rootView.findViewById(R.id.event_details_task_label);
    }

    /**
     * Each selection replaces the label text with the selected task's comments.
     */
    @Override
    public void onEventSelected(ActionTask event, EncounterContext context) {
        labelText.setText(event.getComments());
    }

}
