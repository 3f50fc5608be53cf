/*
 * Binds the single header TextView of a medication section, either from a linked-medication
 * group's order-link type or from a given string, and applies the branded background and header
 * text colors when a theme is supplied.
 */
package com.brivitra.patientengagement.happeningsoon.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.model.MedicationsSection;

public class MedicationSectionHeaderViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private TextView headerText;

    public MedicationSectionHeaderViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        bindViews();
    }

    private void bindViews() {
        this.headerText = this.rootView.findViewById(R.id.event_details_med_admin_section_header_text);
    }

    /**
     * A null group, a null list or an empty list hides the header and returns before any theming,
     * so an empty group takes no space. Otherwise the text is the order-link type's name, and the
     * header is made visible.
     */
    public void bindSectionHeader(MedicationsSection.LinkedMedication section, IPETheme theme) {
        if (section == null || section.getMedications() == null || section.getMedications().size() <= 0) {
            this.headerText.setVisibility(View.GONE);
            return;
        }

        this.headerText.setText(section.getOrderLinkType().getName(this.rootView.getContext()));
        this.headerText.setVisibility(View.VISIBLE);

        if (theme != null) {
            headerText.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            headerText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * The text is upper-cased with the default locale, and headerText must not be null.
     */
    public void bindHeaderText(String headerText, IPETheme theme) {
        this.headerText.setText(headerText.toUpperCase());

        if (theme != null) {
            this.headerText.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            this.headerText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

}
