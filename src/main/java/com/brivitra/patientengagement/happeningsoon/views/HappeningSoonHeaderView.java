/*
 * Inflates the event details header into itself and shows an event's title, day and time.
 * bindEvent looks up the current organization's theme through ContextProvider and passes it to
 * bindEventWithTheme, which applies theme colors only when a theme exists, fills the labels, and
 * hides the time label when it is blank or matches the day text.
 */
package com.brivitra.patientengagement.happeningsoon.views;

import android.content.Context;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.model2.HappeningSoonEventInfo;

/**
 * Represents the header view to display time, title and day of an event
 */
public class HappeningSoonHeaderView extends ConstraintLayout {
    private TextView titleLabel;
    private TextView dayLabel;
    private TextView timeLabel;

    public HappeningSoonHeaderView(Context context)
    {
        super(context);

        // Inflation must come first, since getViews searches the children it adds.
        inflateLayout();
        getViews();
    }

    private void inflateLayout() {
        // Passing this as the root attaches the layout's views as children of this view.
        inflate(getContext(), R.layout.event_details_header, this);
    }

    private void getViews() {
        titleLabel = findViewById(R.id.event_details_title_label);
        dayLabel = findViewById(R.id.event_details_day_label);
        timeLabel = findViewById(R.id.event_details_time_label);
    }

    public void bindEvent(HappeningSoonEventInfo event)
    {
        // Stays null when there is no organization context or organization; bindEventWithTheme
        // then leaves colors alone.
        IPETheme theme = null;
        OrganizationContext context = ContextProvider.get().getContext();
        if (context != null) {
            IPEOrganization organization = context.getOrganization();
            if (organization != null) {
                theme = organization.getTheme();
            }
        }

        bindEventWithTheme(event, theme);
    }

    public void bindEventWithTheme(HappeningSoonEventInfo event, IPETheme theme)
    {
        // With a null theme, colors from the layout or from an earlier themed bind remain.
        if (theme != null) {
            setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            titleLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        Context context = getContext();
        titleLabel.setText(event.getTitle(context));
        dayLabel.setText(event.getDayLabel(context));
        if (theme != null) {
            // The subtle text color is applied only alongside a theme.
            dayLabel.setTextColor(getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
            timeLabel.setTextColor(getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
        }

        String timeText = event.getTimeLabel(context);

        // Do not show the subtitle if it is empty or the day label
        if(!StringUtils.isNullOrWhiteSpace(timeText))
        {
            timeLabel.setVisibility(VISIBLE);
            // Text is set only here, so a blank time label leaves the previous text in the view,
            // already hidden.
            timeLabel.setText(timeText);
        }
        else
            timeLabel.setVisibility(GONE);

        // Hide if it's the same as the day label
        if(StringUtils.isEqual(dayLabel.getText().toString(), timeLabel.getText().toString())) {
            timeLabel.setVisibility(GONE);
        }
    }
}
