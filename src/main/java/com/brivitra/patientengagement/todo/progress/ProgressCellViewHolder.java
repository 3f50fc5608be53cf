/*
 * Shows one category row of the progress tab: a title picked from the category, a
 * completed-over-total fraction, a progress bar, a watermark image, a checkmark and an optional
 * due-today line. The adapter creates it, calls bindItem for the bar, fraction text and checkmark,
 * then calls setTitle, setWatermarkImage and setDueTodayCount. The checkmark fades in only when
 * progress reaches the full fraction and is hidden otherwise.
 */
package com.brivitra.patientengagement.todo.progress;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.ui.ProgressBar;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TaskProgress;

import java.text.NumberFormat;

/**
 * A holder for each category cell in the progress tab.
 */
public class ProgressCellViewHolder extends ProgressViewHolder<TaskProgress> {

    /**
     * Bar colors are applied once per holder in the constructor; the empty part of the bar uses
     * light gray.
     */
    private static final int barBackgroundColor = Color.rgb(0xde, 0xf5, 0xe2);
    private static final int barCompletionColor = Color.rgb(0x53, 0xcc, 0x6e);

    private TextView titleText;
    private TextView fractionText;
    private ImageView watermarkImage;
    private ProgressBar progressBar;
    private ImageView checkmarkImage;

    private LinearLayout dueTodayContainer;
    private TextView dueTodayText;

    public ProgressCellViewHolder(View itemView) {
        super(itemView);

        // All child views are looked up once here and reused on every bind.
        itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.wp_coloritembackground_light));
        dueTodayContainer = (LinearLayout)itemView.findViewById(R.id.wp_todo_progress_cell_due_today);
        dueTodayText = (TextView)itemView.findViewById(R.id.wp_progress_cell_due_today_text);
        fractionText = (TextView)itemView.findViewById(R.id.wp_todo_progress_fraction_text);
        titleText = (TextView)itemView.findViewById(R.id.wp_todo_progress_title_category);
        watermarkImage = (ImageView)itemView.findViewById(R.id.wp_todo_progress_category_watermark_image);
        progressBar = (ProgressBar) itemView.findViewById(R.id.wp_todo_progress_cell_progress_bar);
        progressBar.setEmptyBarColor(Color.LTGRAY);
        progressBar.setBackgroundBarColor(barBackgroundColor);
        progressBar.setCompletionBarColor(barCompletionColor);
        checkmarkImage = (ImageView)itemView.findViewById(R.id.wp_todo_progress_bar_checkmark);
    }

    private void animateCheckmark(float progressFraction) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Clamps the fraction to 0 through 1 and treats NaN as 0. For example, 1.3 becomes 1 and
        // fades the checkmark in, while -0.2 becomes 0 and hides it.
        if (Double.isNaN(progressFraction) || progressFraction < 0) {
            progressFraction = 0;
        } else if (progressFraction > 1) {
            progressFraction = 1;
        }

       // The fade starts from the current alpha and lasts 200 ms, so rebinding an already complete
       // row does not flash. Any value below 1, such as 0.99, hides the checkmark at once.
       if (progressFraction == 1) {
           ObjectAnimator fadeIn = ObjectAnimator.ofFloat(checkmarkImage, "alpha", checkmarkImage.getAlpha(), 1);
           fadeIn.setDuration(200);
           animatorSet.play(fadeIn);
           animatorSet.start();
           // Logs the fraction at error level each time the fade starts.
           Log.e("AnimationStarted", String.valueOf(progressFraction));

       } else {
           checkmarkImage.setAlpha(0f);
       }
    }

    private String getCategoryTitle(TaskProgress item) {
        Context context = titleText.getContext();
        String title = "";
        // GENERIC, and any category not listed here, falls to the general title.
        switch(item.getContentType()) {
            case APPOINTMENT:
                title = context.getResources().getString(R.string.wp_todo_progress_title_category_appointments);
                break;
            case QUESTIONNAIRE:
                title = context.getResources().getString(R.string.wp_todo_progress_title_category_questionnaires);
                break;
            case FLOWSHEET:
                title = context.getResources().getString(R.string.wp_todo_progress_title_category_flowsheets);
                break;
            case EDUCATION:
                title = context.getResources().getString(R.string.wp_todo_progress_title_category_education);
                break;
            case MAR:
                title = context.getResources().getString(R.string.wp_todo_progress_title_category_medications);
                break;
            case OVERALL:
                title = context.getResources().getString(R.string.wp_todo_progress_title_category_overall);
                break;
            default:
                title = context.getResources().getString(R.string.wp_todo_progress_title_category_general);
                break;
        }
        return title;
    }

    private String getAccessibilityLabel(TaskProgress item) {
        Context context = dueTodayText.getContext();
        String label = "";

        // The completed and total counts are passed as plain strings into the localized label,
        // which becomes the fraction text's content description.
        String completed = String.valueOf(item.getComplete());
        String total = String.valueOf(item.getTotal());
        label = context.getString(R.string.wp_todo_progress_completion_accessibility_label, completed, total);

        return label;
    }

    private String getFractionText(TaskProgress item) {
        return StringUtils.getFractionString(item.getComplete(), item.getTotal());
    }

    /**
     * Positive counts are formatted with the default locale's number format, so 1200 may show with
     * a grouping separator.
     */
    public void setDueTodayCount(int count) {
        if (count > 0) {
            NumberFormat numberFormat = NumberFormat.getInstance();
            String numberFormatted = numberFormat.format(count);
            String dueToday = dueTodayText.getContext().getString(R.string.wp_todo_progress_tasks_due_today, numberFormatted);
            dueTodayText.setText(dueToday);

            // Wrap-content sizing restores the container after an earlier zero-size collapse when
            // the holder is recycled.
            LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                      LinearLayout.LayoutParams.WRAP_CONTENT);
            dueTodayContainer.setVisibility(View.VISIBLE);
            dueTodayContainer.setLayoutParams(containerLayout);

        } else {
            // Collapse the container when nothing is due today
            LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(0, 0);
            // Zero-by-zero params plus INVISIBLE stop the row from reserving space for the hidden
            // line.
            dueTodayContainer.setLayoutParams(containerLayout);
            dueTodayContainer.setVisibility(View.INVISIBLE);
        }
    }



    @Override
    public void bindItem(@NonNull TaskProgress item) {
        progressBar.setCompletionPercentage(item.getProgressFraction());
        // A zero total shows the no-tasks subtitle and grays both texts; any other total shows the
        // fraction in black with its accessibility label.
        if (item.getTotal() == 0) {
            fractionText.setText(R.string.wp_todo_progress_subtitle_no_tasks);
            fractionText.setTextColor(Color.LTGRAY);
            titleText.setTextColor(Color.LTGRAY);
        } else {
            fractionText.setText(getFractionText(item));
            fractionText.setContentDescription(getAccessibilityLabel(item));
            fractionText.setTextColor(Color.BLACK);
            titleText.setTextColor(Color.BLACK);
        }
        // Runs after the text is set, so the checkmark reflects the same fraction the bar just
        // received.
        animateCheckmark(item.getProgressFraction());
    }

    public void setWatermarkImage(@DrawableRes int drawableId) {
        watermarkImage.setImageResource(drawableId);
    }

    public void setTitle(TaskProgress item) {
        titleText.setText(getCategoryTitle(item));
    }


}
