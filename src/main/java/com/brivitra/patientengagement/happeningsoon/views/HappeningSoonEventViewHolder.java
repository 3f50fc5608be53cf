/*
 * Binds one event into a fixed-width timeline cell. The constructor looks up the child views once.
 * bind sizes the cell from getScaledWidth and the caller's height, shows or hides the separator
 * and section header, fills icon, title and detail label from the event, then applies either
 * normal or dimmed styling. Theme colors come from the IPETheme passed to each bind call.
 */
package com.brivitra.patientengagement.happeningsoon.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.model2.HappeningSoonEventInfo;

public class HappeningSoonEventViewHolder extends RecyclerView.ViewHolder {
    private View container;

    private ImageView iconView;
    private TextView nameLabel;
    private TextView timeLabel;
    private TextView sectionHeaderLabel;
    private ImageView dottedLine;
    private View timelineSeparator;


    public HappeningSoonEventViewHolder(View view)
    {
        super(view);
        container = view;
        bindViews();
    }

    /**
     * Represents the base scaled width of a timeline, this gets scaled further with font sizes
     * @param context The context to check the scale for accessibility
     * @return A scaled width for this timeline based on the scaling preference
     */
    public static float getScaledWidth(Context context) {
        // Base width in dp; bind converts it to pixels.
        float baseWidth = 120;

        // Missing resources fall back to the base width, and a font scale at or below 1 keeps it,
        // so cells never narrow for small fonts; a fontScale of 1.3 gives 156.
        if (context == null ||
                context.getResources() == null ||
                context.getResources().getConfiguration() == null ||
                context.getResources().getConfiguration().fontScale <= 1) {
            return baseWidth;
        }

        return context.getResources().getConfiguration().fontScale * baseWidth;
    }

    private void bindViews()
    {
        iconView = container.findViewById(R.id.event_icon);
        nameLabel = container.findViewById(R.id.name_label);
        timeLabel = container.findViewById(R.id.time_label);
        sectionHeaderLabel = container.findViewById(R.id.section_header_label);
        dottedLine = container.findViewById(R.id.dotted_line);
        timelineSeparator = container.findViewById(R.id.timeline_separator);
    }

    public void bind(HappeningSoonEventInfo event, Boolean isDimmed, IPETheme theme, Boolean showSectionHeader, Boolean showSeparator, String sectionTitle, int height)
    {
        Context context = container.getContext();

        // Width is the scaled dp converted to pixels and truncated to int; height is used as
        // given, in pixels.
        container.setLayoutParams(new LinearLayout.LayoutParams((int)UiUtil.convertDPtoPX(context, HappeningSoonEventViewHolder.getScaledWidth(context)),
                height));

        // Show separator
        if(showSeparator) {
            timelineSeparator.setVisibility(View.VISIBLE);
            timelineSeparator.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            // 51 of 255 leaves the separator color at about 20% opacity.
            timelineSeparator.getBackground().setAlpha(51);
        }
        else
            timelineSeparator.setVisibility(View.GONE);


        // Setup section header
        sectionHeaderLabel.setText(sectionTitle);
        // Text and color are set even when the header is hidden below.
        sectionHeaderLabel.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));

        if(showSectionHeader) {
            sectionHeaderLabel.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the header's space in the layout, unlike the GONE used for the
            // separator.
            sectionHeaderLabel.setVisibility(View.INVISIBLE);
        }

        iconView.setImageDrawable(event.getIcon(context));
        nameLabel.setText(event.getTitle(context));
        timeLabel.setText(event.getDetailLabel(context));
        dottedLine.setColorFilter(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));

        // isDimmed, like showSeparator and showSectionHeader, is unboxed, so none of them may be
        // null.
        if (!isDimmed) {
            // Show regular text
            container.setBackgroundColor(container.getResources().getColor(R.color.wp_Clear));
            // Each branch resets every property the other one changes, because a recycled holder
            // may carry dimmed styling; without restoring the drawable and alpha here, a normal
            // row would keep the solid dimmed line.
            dottedLine.setImageDrawable(container.getResources().getDrawable(R.drawable.dashed_line));
            dottedLine.setBackgroundColor(container.getResources().getColor(R.color.wp_Clear));
            dottedLine.setAlpha(1);

            nameLabel.setTextColor(container.getResources().getColor(R.color.wp_Black));
            timeLabel.setTextColor(container.getResources().getColor(R.color.wp_Black));
        } else {
            // Show dimmed text
            int grey69 = container.getResources().getColor(R.color.wp_Grey69);
            container.setBackgroundColor(grey69);
            // 25 of 255 gives the grey background roughly 10% opacity.
            container.getBackground().setAlpha(25);

            dottedLine.setImageDrawable(null);
            // Dimmed rows drop the dashed image and show a solid tint-colored fill at half opacity
            // instead.
            dottedLine.setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));
            dottedLine.setAlpha(0.5f);

            nameLabel.setTextColor(grey69);
            timeLabel.setTextColor(grey69);
        }
    }
}
