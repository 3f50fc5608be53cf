/*
 * Holds one instructions row that shows either plain text or HTML, switching which child is
 * visible on each bind. bindPlainText fills the text view, while bindHtml builds a fresh
 * InstructionsHtmlView and places it in the HTML container.
 */
package com.brivitra.patientengagement.happeningsoon.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.happeningsoon.R;

public class InstructionsViewHolder extends RecyclerView.ViewHolder {
    private View itemView;

    private TextView plainTextView;
    private FrameLayout htmlContainer;

    public InstructionsViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        bindViews();
    }

    private void bindViews() {
        plainTextView = itemView.findViewById(R.id.wp_event_details_plain_text_instructions);
        htmlContainer = itemView.findViewById(R.id.wp_event_details_html_instructions_container);
    }

    public void bindPlainText(String plainText) {
        // Both visibilities are set on every bind because a recycled holder may last have shown
        // HTML.
        htmlContainer.setVisibility(View.GONE);
        plainTextView.setVisibility(View.VISIBLE);

        plainTextView.setText(plainText);
    }

    /**
     * Each call replaces any earlier HTML view in the container with a newly built one, so a
     * rebound holder shows a single view.
     */
    public void bindHtml(String html, EncounterContext encounterContext) {
        // The HTML starts loading before the view is attached to the container.
        InstructionsHtmlView htmlView = new InstructionsHtmlView(itemView.getContext());
        htmlView.loadHtml(html, encounterContext);

        plainTextView.setVisibility(View.GONE);
        htmlContainer.setVisibility(View.VISIBLE);
        htmlContainer.removeAllViews();
        htmlContainer.addView(htmlView);
    }
}
