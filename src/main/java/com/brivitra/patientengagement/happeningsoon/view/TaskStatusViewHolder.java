/*
 * Shows a task's completion status: a status icon and text, plus a "documented by" line with a
 * chevron when the completing provider is known. In that case the whole row opens that provider
 * when tapped. The theme is read from the current organization at bind time, not passed in by the
 * caller. It picks positive coloring for COMPLETED and negative coloring for other statuses. The
 * static tintIcon helper is also used by MedicationAdminViewHolder for its chevrons and status
 * icon.
 */
package com.brivitra.patientengagement.happeningsoon.view;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.details.callbacks.ProviderSelectionListener;
import com.brivitra.patientengagement.happeningsoon.model.ActionTask;

public class TaskStatusViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView statusProvider;
    private ImageView providerChevron;

    public TaskStatusViewHolder(View rootView) {
        super(rootView);

        this.rootView = rootView;

        bindViews();
    }

    private void bindViews() {
        statusIcon = rootView.findViewById(R.id.event_details_task_status_icon);
        statusText = rootView.findViewById(R.id.event_details_task_status_text);
        statusProvider = rootView.findViewById(R.id.event_details_task_status_provider);
        providerChevron = rootView.findViewById(R.id.event_details_task_status_provider_chevron);
    }

    /**
     * Colors the image's current drawable with SRC_ATOP, which keeps the drawable's shape and
     * alpha and recolors only its visible pixels. Called after setImageResource, it colors the new
     * drawable. The ImageView must already hold a drawable, because the filter is set on whatever
     * getDrawable returns.
     */
    public static void tintIcon(ImageView imageView, int color) {
        Drawable drawable = imageView.getDrawable();
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        drawable.setColorFilter(filter);
    }

    /**
     * The text color is set only when both a status and a theme exist: COMPLETED is positive, and
     * every other status is negative.
     */
    public void bindTask(final ActionTask task, EncounterContext context, final ProviderSelectionListener providerSelectionListener) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        if (task.getStatus() != null && theme != null) {
            if (task.getStatus() == ActionTask.TaskStatus.COMPLETED) {
                statusText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
            } else {
                statusText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
            }
        }

        // The icon and the completed text are set on every bind, independent of the theme and the
        // provider.
        statusIcon.setImageResource(task.getStatusIconRes());
        statusText.setText(task.getCompletedText(this.rootView.getContext()));

        // The status icon is tinted only inside this branch, so a task with no completing provider
        // keeps the icon's own colors.
        if (task.getCompletedByProvider() != null) {
            String documentedByText = rootView.getContext().getString(R.string.wp_happening_soon_task_details_documented_by, task.getCompletedByProvider().getName());
            statusProvider.setText(documentedByText);
            statusProvider.setVisibility(View.VISIBLE);
            providerChevron.setVisibility(View.VISIBLE);
            statusProvider.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));

            tintIcon(providerChevron, itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));

            if (theme != null) {
                if (task.getStatus() == ActionTask.TaskStatus.COMPLETED) {
                    tintIcon(statusIcon, theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                } else {
                    tintIcon(statusIcon, theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                }
            }

            // The whole row becomes the tap target for the completing provider. The else branch
            // clears it, so a reused row does not open a stale provider.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    providerSelectionListener.onProviderSelected(task.getCompletedByProvider());
                }
            });
        } else {
            statusProvider.setVisibility(View.GONE);
            providerChevron.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
        }
    }

}
