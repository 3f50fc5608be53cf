/*
 * Shows the introductory text above the results; bind writes the text straight into the root view,
 * which must therefore be a TextView or the cast fails.
 */
package com.brivitra.patientengagement.testresults.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.testresults.callbacks.TestResultsListener;

/**
 * The text above the results.
 */
public class PreTextViewHolder extends RecyclerView.ViewHolder {
    public PreTextViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(String text, TestResultsListener listener) {
        ((TextView) itemView).setText(text);
    }
}
