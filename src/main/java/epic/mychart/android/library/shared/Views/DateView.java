/*
 * Builds a vertical, centred pair of text views in code, month above day, and fills them from a
 * DateViewModel using this view's context. The getters read back whatever text the labels show, so
 * they return empty strings until setViewModel is called.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.dates.viewmodels.DateViewModel;

/**
 * A calendar leaf: the month over the day.
 */
public class DateView extends LinearLayout {
    private final TextView monthLabel;
    private final TextView dayLabel;

    public DateView(Context context) {
        this(context, null);
    }

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        monthLabel = new TextView(context);
        dayLabel = new TextView(context);
        // The value 22 is in scaled pixels, the default unit of setTextSize(float), so the day
        // grows with the user's font scale.
        dayLabel.setTextSize(22);
        addView(monthLabel);
        addView(dayLabel);
    }

    public void setViewModel(DateViewModel viewModel) {
        monthLabel.setText(viewModel.getMonthText(getContext()));
        dayLabel.setText(viewModel.getDayText(getContext()));
    }

    public String getMonthText() {
        return monthLabel.getText().toString();
    }

    public String getDayText() {
        return dayLabel.getText().toString();
    }
}
