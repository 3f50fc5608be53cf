/*
 * Shows a section title in the organization's branded header colour, with extra top padding when
 * it is not the first row. The adapter passes position != 0, so a header at position 0, such as
 * the PRN-only header, keeps the layout's own padding.
 */
package com.brivitra.patientengagement.medications.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.medications.R;

public class SectionHeaderViewHolder extends MedicationViewHolder<String> {

    private final Context context;
    /**
     * The root view, kept so that padding can be set on the whole header row rather than on the
     * text only.
     */
    private final View headerView;
    private final TextView textView;
    private final IPETheme theme;

    public SectionHeaderViewHolder(View view, IPETheme theme, Context context) {
        super(view);
        this.headerView = view;
        this.textView = view.findViewById(R.id.wp_sectionheader_textview);
        this.theme = theme;
        this.context = context;
    }

    private void applyTopPadding() {
        if (headerView == null) {
            return;
        }

        if (context == null || context.getResources() == null) {
            return;
        }

        // Only the top edge changes, to the double general padding dimension. Left, right and
        // bottom keep their current values.
        final int topPadding = context.getResources().getDimensionPixelSize(R.dimen.wp_general_padding_double);

        headerView.setPadding(headerView.getPaddingLeft(), topPadding, headerView.getPaddingRight(), headerView.getPaddingBottom());
    }

    public void setHeaderText(String text) {
        textView.setText(text);

        // With no theme, the text keeps the colour given by the layout.
        if (this.theme != null) {
            textView.setTextColor(this.theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    public void bind(String text, boolean applyTopPadding) {
        setHeaderText(text);

        // A false value does not remove padding added by an earlier bind of this holder.
        if (applyTopPadding) {
            applyTopPadding();
        }
    }
}
