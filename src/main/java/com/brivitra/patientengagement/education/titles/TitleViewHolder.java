package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.model.EducationTitle;

/**
 * <p>
 *  TitleViewHolder represents an item view inside of a RecyclerView
 *  This item will be bound to EducationTitle list items in this component
 * </p>
 */

class TitleViewHolder extends RecyclerView.ViewHolder {

    private TextView titleLabel;
    private TextView completedDateLabel;

    /**
     * <p>
     * Constructs a new TitleViewHolder
     * </p>
     * @param rootView the view for the ViewHolder
     * @param theme the IPETheme for the view
     */
    TitleViewHolder(View rootView, IPETheme theme) {
        super(rootView);

        ImageView checkmarkView = rootView.findViewById(R.id.checkmark);
        // Theme must be non-null; the fragment may pass a null theme to the adapter.
        int colorInt = theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
        checkmarkView.setColorFilter(colorInt);

        titleLabel = rootView.findViewById(R.id.title_label);
        completedDateLabel = rootView.findViewById(R.id.completed_date_label);
    }

    /**
     * <p>
     * Bind an item in the recycler view to show the fields of a given EducationTitle
     * </p>
     * @param title the EducationTitle to bind to this ViewHolder
     * @param listener OnTitleClickListener to call onTitleSelected with the bound EducationTitle if the row is selected
     */
    void bind(final EducationTitle title, final EducationTitlesAdapter.OnTitleClickListener listener) {
        Context context = itemView.getContext();

        if (titleLabel != null) {
            titleLabel.setText(title.getDisplayName());
        }

        if (completedDateLabel != null) {
            // Shows the completion date when one exists, otherwise the assigned date, regardless
            // of the complete flag.
            if (title.getCompletedAt() != null) {
                String dateStr = DateUtil.getDateString(title.getCompletedAt(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
                completedDateLabel.setText(context.getString(R.string.wp_education_title_completed, dateStr));
            } else {
                // getAssignedAt may be null; how DateUtil handles that is not shown here.
                String dateStr = DateUtil.getDateString(title.getAssignedAt(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
                completedDateLabel.setText(context.getString(R.string.wp_education_title_assigned_date_label, dateStr));
            }
        }

        // With a null listener, a recycled row keeps its previous click listener and would report
        // the old title.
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
