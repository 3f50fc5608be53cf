/*
 * Shows a task's frequency beneath a shared event header. The constructor creates one
 * HappeningSoonHeaderView and adds it to the layout's header container, so later binds reuse that
 * header rather than adding another. bindFrequency then fills the header from the event, themes
 * the row and sets the frequency text from the task.
 */
package com.brivitra.patientengagement.happeningsoon.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.model.ActionTask;
import com.brivitra.patientengagement.happeningsoon.model.HappeningSoonEvent;
import com.brivitra.patientengagement.happeningsoon.views.HappeningSoonHeaderView;

public class TaskFrequencyViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private HappeningSoonHeaderView headerView;
    private TextView frequencyText;

    public TaskFrequencyViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;

        // The header is added in code instead of being inflated, so this container id must exist
        // in the item layout.
        LinearLayout container = this.rootView.findViewById(R.id.event_details_header_view_container);
        headerView = new HappeningSoonHeaderView(rootView.getContext());
        container.addView(headerView);

        bindViews();
    }

    private void bindViews() {
        frequencyText = this.rootView.findViewById(R.id.event_details_task_frequency);
    }

    public void bindFrequency(HappeningSoonEvent event, ActionTask task, IPETheme theme) {
        headerView.bindEvent(event);

        // The row and the text both take the branded background. The text gets a fixed subtle
        // color, but only when a theme exists.
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            frequencyText.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            frequencyText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
        }
        // The frequency text is set after theming and is set whether or not a theme was given.
        frequencyText.setText(task.getFrequencyText(itemView.getContext()));
    }

}
