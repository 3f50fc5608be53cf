/*
 * Builds the progress list's header: a three-segment range selector and an arc showing overall
 * completion as a percentage. The segments are listed as week, month, three months, so their
 * indexes 0–2 match ProgressRange values and selectRange can pass getValue directly. Only OVERALL
 * items change the display; bindItem ignores other categories. All colors come from the current
 * theme.
 */
package com.brivitra.patientengagement.todo.progress;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.patientengagement.core.ui.ArcProgress;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ThemeColors;
import com.brivitra.patientengagement.todo.models.TaskDetailsRecord;
import com.brivitra.patientengagement.todo.models.TaskProgress;
import com.brivitra.patientengagement.todo.shared.SegmentedControl;

import java.util.ArrayList;

/**
 * View holder for the view item that represents a control for displaying task progress
 */

public class ProgressHeaderViewHolder extends ProgressViewHolder <TaskProgress>{

    private ArcProgress progressArc;
    private SegmentedControl segmentedControl;
    /**
     * The OVERALL progress item currently shown by the arc.
     */
    private TaskProgress boundItem;

    public ProgressHeaderViewHolder(View view, Context context, ViewGroup parent) {
        super(view);
        // Must be assigned before setupSegments, which configures this control.
        segmentedControl = (SegmentedControl) view.findViewById(R.id.wp_header_segmented_control_id);
        setupSegments(context);

        progressArc = (ArcProgress) view.findViewById(R.id.wp_todo_progress_header_arc);
        progressArc.setTextColor(ThemeColors.getPrimaryColor(view.getContext(), ThemeColors.getTheme()));
        progressArc.setFinishedStrokeColor(ThemeColors.getPrimaryColor(view.getContext(), ThemeColors.getTheme()));
        progressArc.setUnfinishedStrokeColor(ThemeColors.getAccentColor(view.getContext(), ThemeColors.getTheme()));
        progressArc.setBottomText(view.getContext().getString(R.string.wp_todo_complete));
    }
    /**
     * The label order gives indexes 0, 1 and 2, which ProgressRange.fromInt maps back to
     * LAST_WEEK, LAST_MONTH and LAST_THREE_MONTHS.
     */
    private void setupSegments (Context context) {
        segmentedControl.setTintColor(ThemeColors.getPrimaryColor(itemView.getContext(), ThemeColors.getTheme()));
        segmentedControl.setOffColor(ThemeColors.getBackgroundColor(itemView.getContext(), ThemeColors.getTheme()));
        ArrayList<String> segments = new ArrayList<>();
        segments.add(context.getString(R.string.wp_todo_progress_range_last_week));
        segments.add(context.getString(R.string.wp_todo_progress_range_last_month));
        segments.add(context.getString(R.string.wp_todo_progress_range_last_three_months));

        segmentedControl.setSegments(segments);
    }

    private void bindProgress(TaskProgress taskProgress) {
        if (taskProgress.getContentType() == TaskDetailsRecord.TaskCategory.OVERALL) {
            boundItem = taskProgress;
            // The fraction becomes a whole percent; for example, 0.456 becomes 45.6, which rounds
            // to 46.
            int progress = Math.round(taskProgress.getProgressFraction() * 100);
            progressArc.setProgress(progress);

            // The spoken description carries the same rounded percent shown on the arc.
            String accessibilityText = itemView.getContext().getString(R.string.wp_todo_progressArc_accessibilityText, String.valueOf(progress));
            progressArc.setContentDescription(accessibilityText);
        } else {
            boundItem = new TaskProgress(TaskDetailsRecord.TaskCategory.OVERALL);
            progressArc.setProgress(Math.round(boundItem.getProgressFraction() * 100));
        }
    }

    public void selectRange(ProgressFragment.ProgressRange range){
        // The range's value is the segment index; UNKNOWN would pass -1.
        segmentedControl.setSelection(range.getValue());
    }

    /**
     * @param item The item of the appropriate type to be bound to this ViewHolder
     */
    @Override
    public void bindItem(TaskProgress item) {
        // Items of any other category leave the arc and the bound item unchanged.
        if (item.getContentType() == TaskDetailsRecord.TaskCategory.OVERALL) {
            boundItem = null;
            boundItem = item;
            bindProgress(item);
        }
    }

    /**
     * Sets the listener for handling user interaction
     *
     * @param handler the SegmentSelection handler
     */
    public void setSegmentHandler(SegmentedControl.SelectionHandler handler) {
        // The handler receives the chosen segment index; ProgressFragment turns it into a range
        // with fromInt.
        segmentedControl.setHandler(handler);
    }

    /**
     * Enables or disables this controls touch responsiveness
     * @param enabled whether or not this control should respond to touch
     */
    public void setControlEnabled(boolean enabled){
        // Disabling removes only touch handling, so selectRange can still change the selected
        // segment.
        if (enabled) {
            segmentedControl.addTouchListeners();
        } else {
            segmentedControl.removeTouchListeners();
        }
    }
}
