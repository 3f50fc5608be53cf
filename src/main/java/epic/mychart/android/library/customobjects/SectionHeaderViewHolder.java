/*
 * Puts a section title into a RecyclerView header row and colours it from the current
 * organization's theme.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;

/**
 * A list's section header row: its title, in the organization's header colour.
 */
public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView title;

    public SectionHeaderViewHolder(View itemView) {
        super(itemView);
        // The item view must contain wp_section_header_title; otherwise title is null and bind
        // cannot set text.
        title = itemView.findViewById(R.id.wp_section_header_title);
    }

    public void bind(String text, Context context) {
        title.setText(text);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme, the text keeps whatever colour it already had.
        if (theme != null) {
            title.setTextColor(theme.getBrandedColor(context, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }
}
