/*
 * Binds a section header row: its text and, when a theme was supplied, the theme's header text
 * color. Callers may also call applyTopPadding to put extra space above a header. The theme and
 * context are fixed when the holder is built.
 */
package com.brivitra.patientengagement.problemlist.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.problemlist.R;

public class SectionHeaderViewHolder extends ProblemListViewHolder {
    private final TextView sectionHeaderText;
    private final IPETheme theme;
    private final View rootView;
    private final Context context;

    public SectionHeaderViewHolder(View itemView, IPETheme theme, Context context) {
        super(itemView);
        rootView = itemView;
        sectionHeaderText = itemView.findViewById(R.id.wp_problemlist_sectionheader_textview);
        this.theme = theme;
        this.context = context;
    }

    /**
     * Replaces only the top padding with the double general padding dimension, keeping the left,
     * right and bottom padding already on the view. Nothing changes if the view, the stored
     * context or its resources are null.
     */
    public void applyTopPadding() {
        if (rootView != null && context != null && context.getResources() != null) {
            int paddingValue = context.getResources().getDimensionPixelSize(R.dimen.wp_general_padding_double);
            rootView.setPadding(rootView.getPaddingLeft(), paddingValue, rootView.getPaddingRight(), rootView.getPaddingBottom());
        }
    }

    @Override
    public void bindInlineEducation(IInlineEducationSource source, IComponentHost componentHost, EncounterContext eduEncounterContext, Fragment fragmentHost) {
        // Not applicable for item type
    }

    @Override
    public void bindTitle(String title) {
        sectionHeaderText.setText(title);
        if (theme != null) {
            // The color is resolved with the item view's own context, not the context stored at
            // construction. Without a theme, the text keeps whatever color the view already has.
            sectionHeaderText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }
}
