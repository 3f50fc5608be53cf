/*
 * Fills one result row's views from a TestResult each time the row is bound. Child views are found
 * once in the constructor and reused. Every bind must set every view, including its visibility, or
 * a recycled row would keep another result's values.
 */
package com.brivitra.patientengagement.testresults.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.callbacks.TestResultsListener;
import com.brivitra.patientengagement.testresults.model.TestResult;

/**
 * One result card: its name, date and preview, marked while unread. The adapter decides whether
 * the card opens the result.
 */
public class TestResultViewHolder extends RecyclerView.ViewHolder {
    private final TextView nameText;
    private final TextView dateText;
    private final TextView previewText;
    private final View unreadView;

    public TestResultViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.wp_testresults_list_item_name);
        dateText = itemView.findViewById(R.id.wp_testresults_list_item_date);
        previewText = itemView.findViewById(R.id.wp_testresults_list_item_preview);
        unreadView = itemView.findViewById(R.id.wp_testresults_list_item_unread);
    }

    public void bind(TestResult result, PatientContext patientContext, int position, TestResultsListener listener) {
        nameText.setText(result.getName());
        // A missing result date becomes an empty string, so a recycled row never shows the
        // previous result's date.
        dateText.setText(result.getResultDate() == null ? "" : DateUtil.getDateString(result.getResultDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE));
        previewText.setText(result.getPreviewBody());
        // A null or whitespace preview is hidden with GONE, so the row collapses rather than
        // leaving a blank line.
        previewText.setVisibility(StringUtils.isNullOrWhiteSpace(result.getPreviewBody()) ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows stay
        // aligned.
        unreadView.setVisibility(result.getRead() ? View.INVISIBLE : View.VISIBLE);
    }
}
