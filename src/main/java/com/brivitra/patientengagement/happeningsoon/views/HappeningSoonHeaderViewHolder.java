/*
 * Puts a HappeningSoonHeaderView inside a RecyclerView row. The constructor creates the header
 * once and adds it to the row's linear layout; bind tints the whole row with the current
 * organization's background color, then hands the same theme to the header.
 */
package com.brivitra.patientengagement.happeningsoon.views;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.model2.HappeningSoonEventInfo;

/**
 * View holder containing the header view that displays time, title and day of an event
 */
public class HappeningSoonHeaderViewHolder extends RecyclerView.ViewHolder {
    private HappeningSoonHeaderView header;
    private View headerView;

    public HappeningSoonHeaderViewHolder(View view)
    {
        super(view);
        this.headerView = view;

        LinearLayout linearLayout = view.findViewById(R.id.event_details_header_view_holder);
        // Created once per holder; bind only refreshes its content.
        header = new HappeningSoonHeaderView(view.getContext());
        linearLayout.addView(header);
    }

    public void bind(HappeningSoonEventInfo event)
    {
        // Fetched on each bind; a null theme leaves the row background as it was.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            headerView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        header.bindEventWithTheme(event, theme);
    }
}
