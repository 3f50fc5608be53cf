/*
 * Shows the closing text under the result list; setPostText casts itemView directly, so the row's
 * root view must be a TextView.
 */
package com.brivitra.patientengagement.testresults.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The text below the results.
 */
public class PostTextViewHolder extends RecyclerView.ViewHolder {
    public PostTextViewHolder(View itemView) {
        super(itemView);
    }

    public void setPostText(String text) {
        ((TextView) itemView).setText(text);
    }
}
