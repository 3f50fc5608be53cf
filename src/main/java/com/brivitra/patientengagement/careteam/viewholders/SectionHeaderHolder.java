/*
 * Shows a care team section title, tinted with the organization's branded header text color when a
 * theme is available.
 */
package com.brivitra.patientengagement.careteam.viewholders;

import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

public class SectionHeaderHolder extends CareTeamHolder {

    private final TextView headerText;

    public SectionHeaderHolder(View itemView) {
        super(itemView);
        headerText = (TextView) itemView.findViewById(R.id.wp_careteam_sectionheader_textview);
    }

    @Override
    public void bind(Object object, PatientContext patientContext) {

        // Items that are not strings are ignored and leave the header unchanged.
        String title = (object instanceof String) ? (String) object : null;
        if (title == null) {
            return;
        }

        headerText.setText(title);
        // The title doubles as the content description read by accessibility services.
        headerText.setContentDescription(title);

        IPEOrganization organization = patientContext.getOrganization();
        IPETheme theme = organization == null ? null : organization.getTheme();
        // Without an organization or a theme, the text color is left as it already was.
        if (theme != null) {
            headerText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }
}
