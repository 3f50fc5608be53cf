/*
 * Binds one care team list row whose item is either a scheduled member or a regular provider. bind
 * first clears the two status icons, ignores anything that is not a CareTeamListItem, and fills
 * the first role line. It then branches on the item's concrete type to set colors, the second role
 * line, photo, opacity, a featured or external icon, the hidden icon and the learn-more label. The
 * name is set last, for either type.
 */
package com.brivitra.patientengagement.careteam.viewholders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.model.CareTeamListItem;
import com.brivitra.patientengagement.careteam.model.CareTeamProvider;
import com.brivitra.patientengagement.careteam.model.CareTeamScheduledMember;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class ProviderListHolder extends CareTeamHolder {

    private final ProviderImageView providerImage;
    private final ImageView statusIcon;
    private final TextView nameText;
    private final TextView roleLine1;
    private final TextView roleLine2;
    private final TextView learnMoreButton;
    private final ImageView hiddenIcon;

    public ProviderListHolder(View itemView) {
        super(itemView);

        providerImage = (ProviderImageView) itemView.findViewById(R.id.wp_careteam_providerlist_item_image);
        statusIcon = (ImageView) itemView.findViewById(R.id.wp_careteam_providerlist_item_icon);
        nameText = (TextView) itemView.findViewById(R.id.wp_careteam_providerlist_item_name);
        roleLine1 = (TextView) itemView.findViewById(R.id.wp_careteam_providerlist_item_role_line1);
        roleLine2 = (TextView) itemView.findViewById(R.id.wp_careteam_providerlist_item_role_line2);
        learnMoreButton = (TextView) itemView.findViewById(R.id.wp_careteam_providerlist_learn_more_button);
        hiddenIcon = (ImageView) itemView.findViewById(R.id.wp_careteam_providerlist_item_hidden_provider_icon);
    }


    @Override
    public void bind(Object item, PatientContext patientContext) {

        // Both icons start INVISIBLE, which keeps their space, so a reused row shows an icon only
        // when the branch below turns it on.
        statusIcon.setVisibility(View.INVISIBLE);
        hiddenIcon.setVisibility(View.INVISIBLE);

        CareTeamListItem listItem = (item instanceof CareTeamListItem) ? (CareTeamListItem) item : null;
        // A null or non-list item returns here, leaving the other views as they were.
        if (listItem == null) {
            return;
        }

        String subtitle = listItem.getRolesText(roleLine1.getContext());
        if (!StringUtils.isNullOrWhiteSpace(subtitle)) {
            roleLine1.setText(subtitle);
        } else {
            // Cleared to empty rather than left alone, because the provider branch reads this text
            // back to decide where the description goes.
            roleLine1.setText("");
        }

        if (listItem instanceof CareTeamScheduledMember) {
            CareTeamScheduledMember scheduledMember = (CareTeamScheduledMember) listItem;
            int color = scheduledMember.getAccentColor(providerImage.getContext());

            nameText.setTextColor(color);
            // Active members, meaning current or with a last-in-room time, get black role text and
            // a fully opaque photo; others get grey text and alpha 0.5.
            roleLine1.setTextColor((scheduledMember.isCurrent() || scheduledMember.getLastInRoom() != null) ? roleLine1.getContext().getResources().getColor(R.color.wp_Black) : roleLine1.getContext().getResources().getColor(R.color.wp_Grey));
            roleLine2.setVisibility(View.GONE);
            providerImage.setProviderImage(scheduledMember, scheduledMember.getName(), patientContext, color, 3);
            providerImage.setAlpha((scheduledMember.isCurrent() || scheduledMember.getLastInRoom() != null) ? 1f : 0.5f);

            // The featured pin uses the same circular drawable as the bio header, built from the
            // accent color, white and 2.
            if (scheduledMember.isFeatured()) {
                Bitmap pendingBmp = BitmapFactory.decodeResource(statusIcon.getResources(), R.drawable.wp_careteam_featured_provider_pin);
                CircularBitmapDrawable tempfeaturedIconDrawable = new CircularBitmapDrawable(statusIcon.getContext(),
                        pendingBmp,
                        ' ',
                        color,
                        statusIcon.getResources()
                                .getColor(R.color.wp_White),
                        2);
                statusIcon.setImageDrawable(tempfeaturedIconDrawable);
                statusIcon.setContentDescription(statusIcon.getResources().getString(R.string.wp_care_team_member_featured_accessibility));
                statusIcon.setVisibility(View.VISIBLE);
            }

            // learnMoreButton may be absent from the inflated layout, so it is null-checked before
            // use.
            if (learnMoreButton != null) {
                learnMoreButton.setText(R.string.wp_care_team_item_about_me_label);
                learnMoreButton.setContentDescription(learnMoreButton.getResources().getString(R.string.wp_care_team_member_show_bio_accessibility));
            }

        } else if (listItem instanceof CareTeamProvider) {
            CareTeamProvider regularProvider = (CareTeamProvider) listItem;

            nameText.setTextColor(nameText.getContext().getResources().getColor(R.color.wp_Black));

            String roleStr = regularProvider.getRoleDescription();
            roleLine2.setVisibility(View.VISIBLE);

            // If roles filled the first role line, the description goes to the second. Otherwise
            // the description moves up to the first line and the second is blanked. Example: empty
            // roles with description "Cardiology" show "Cardiology" on the first line only.
            if (!StringUtils.isNullOrWhiteSpace(roleLine1.getText())) {
                roleLine2.setText(roleStr);
            } else {
                roleLine1.setText(roleStr);
                roleLine2.setText("");
            }

            providerImage.setProviderImage(regularProvider, regularProvider.getName(), patientContext);
            providerImage.setAlpha(1f);

            // External providers show the external data badge in the same status icon slot that
            // scheduled members use for the featured pin.
            if (regularProvider.isExternal()) {
                statusIcon.setImageDrawable(statusIcon.getResources().getDrawable(com.brivitra.patientengagement.core.R.drawable.wp_external_data_badge));
                statusIcon.setContentDescription(statusIcon.getResources().getString(R.string.wp_care_team_member_external_accessibility));
                statusIcon.setVisibility(View.VISIBLE);
            }

            if (regularProvider.isHidden()) {
                hiddenIcon.setImageDrawable(hiddenIcon.getResources().getDrawable(R.drawable.wp_careteam_hidden_provider_icon));
                hiddenIcon.setVisibility(View.VISIBLE);
            }

            if (learnMoreButton != null) {
                learnMoreButton.setText(R.string.wp_care_team_item_see_more_label);
            }
        }

        // Reached for both types and for list items of any other type, so every bound list item
        // gets its name.
        nameText.setText(listItem.getName());
    }
}
