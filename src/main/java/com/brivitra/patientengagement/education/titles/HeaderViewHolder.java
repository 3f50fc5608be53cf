/*
 * Holds a section header row whose text view is coloured once, at creation, with the theme's
 * branded header text colour; setHeaderText then sets the string resource on each bind.
 */
package com.brivitra.patientengagement.education.titles;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;

class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView headerView;

    HeaderViewHolder(TextView headerView, IPETheme theme) {
        super(headerView);
        this.headerView = headerView;

        int textColor = theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
        headerView.setTextColor(textColor);
    }

    void setHeaderText(int rowTitleId) {
        headerView.setText(rowTitleId);
    }
}
