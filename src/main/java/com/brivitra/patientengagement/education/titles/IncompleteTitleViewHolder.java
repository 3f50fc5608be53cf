/*
 * Binds an in-progress education title into a row. It shows the title's display name and its
 * assigned date, formatted as long month, day and year inside a localized label. It also sets a
 * click handler that passes the title to the listener.
 */
package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.model.EducationTitle;

class IncompleteTitleViewHolder extends RecyclerView.ViewHolder {

    private TextView titleLabel;
    private TextView dateLabel;

    IncompleteTitleViewHolder(View view) {
        super(view);
        // Either label may be absent from the layout, so bind checks each one for null before
        // writing to it.
        titleLabel = view.findViewById(R.id.title_label);
        dateLabel = view.findViewById(R.id.assigned_date_label);
    }

    void bind(final EducationTitle title, final EducationTitlesAdapter.OnTitleClickListener listener) {
        Context context = itemView.getContext();
        if (titleLabel != null) {
            titleLabel.setText(title.getDisplayName());
        }

        if (dateLabel != null) {
            // Shows the assigned date, not the display date that the adapter uses for sorting.
            String assignedAtStr = DateUtil.getDateString(title.getAssignedAt(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
            dateLabel.setText(context.getString(R.string.wp_education_title_assigned_date_label, assignedAtStr));
        }

        // With no listener, no click handler is set on this bind.
        if (listener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onTitleSelected(title);
                }
            });
        }
    }
}
