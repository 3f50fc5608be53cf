/*
 * Fills the header of a provider biography list with a care team member's photo, name, roles,
 * featured pin, member-since and last-in-room lines, and a no-biography note. The constructor
 * looks up every child view once; bind then sets text and visibility for each part from the member
 * details and two flags the caller supplies. The member's accent color is read once at the start
 * of bind. It is then passed to the photo and the featured pin, and used to tint the last-in-room
 * icon, name, role text and separator, so the header uses one color.
 */
package com.brivitra.patientengagement.careteam.viewholders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.model.CareTeamMemberDetails;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class ProviderBioHeaderHolder extends RecyclerView.ViewHolder {

    private final ProviderImageView headerImage;
    private final TextView nameText;
    private final TextView roleText;
    private final View separatorView;
    private final View featuredView;
    private final ImageView featuredImage;
    private final TextView memberStatusText;
    private final View lastInRoomView;
    private final TextView lastInRoomText;
    private final ImageView lastInRoomImage;
    private final TextView noBioText;

    public ProviderBioHeaderHolder(View itemView) {
        super(itemView);

        headerImage = (ProviderImageView) itemView.findViewById(R.id.wp_careteam_providerbio_header_image);
        nameText = (TextView) itemView.findViewById(R.id.wp_careteam_providerbio_header_name);
        roleText = (TextView) itemView.findViewById(R.id.wp_careteam_providerbio_header_role);
        separatorView = itemView.findViewById(R.id.wp_careteam_providerbio_header_separator);
        featuredView = itemView.findViewById(R.id.wp_careteam_providerbio_header_featured_view);
        featuredImage = (ImageView) itemView.findViewById(R.id.wp_careteam_providerbio_header_featured_image);
        memberStatusText = (TextView) itemView.findViewById(R.id.wp_careteam_providerbio_header_member_status);
        lastInRoomView = itemView.findViewById(R.id.wp_careteam_providerbio_header_last_in_room_time_view);
        lastInRoomText = (TextView) itemView.findViewById(R.id.wp_careteam_providerbio_header_last_in_room_time_text);
        lastInRoomImage = (ImageView) itemView.findViewById(R.id.wp_careteam_providerbio_header_last_in_room_time_image);
        noBioText = (TextView) itemView.findViewById(R.id.wp_careteam_providerbio_no_bio_text_view);
    }

    public void bind(final CareTeamMemberDetails provider,
                     boolean providerIsFeatured,
                     boolean providerHasBiography,
                     final PatientContext patientContext) {

        int color = provider.getAccentColor(headerImage.getContext());
        headerImage.setProviderImage(provider, provider.getName(), patientContext, color, 3);
        nameText.setText(provider.getName());
        String roleStr = provider.getRolesText(roleText.getContext());
        // Optional lines use a show-or-GONE pattern: null or whitespace-only text collapses the
        // view so the layout closes the gap. VISIBLE is set explicitly because a holder that is
        // bound again may have hidden the view on an earlier call.
        if (!StringUtils.isNullOrWhiteSpace(roleStr)) {
            roleText.setVisibility(View.VISIBLE);
            roleText.setText(roleStr);
        } else {
            roleText.setVisibility(View.GONE);
        }

        featuredView.setVisibility(providerIsFeatured ? View.VISIBLE : View.GONE);
        // The pin bitmap is decoded and wrapped on every bind, whether or not featuredView is
        // shown, using the accent color, white and the value 2.
        Bitmap pendingBmp = BitmapFactory.decodeResource(featuredImage.getResources(), R.drawable.wp_careteam_featured_provider_pin);
        CircularBitmapDrawable tempfeaturedIconDrawable = new CircularBitmapDrawable(featuredImage.getContext(),
                pendingBmp,
                ' ',
                color,
                featuredImage.getResources()
                        .getColor(R.color.wp_White),
                2
        );
        featuredImage.setImageDrawable(tempfeaturedIconDrawable);

        String memberSinceString = provider.getMemberSinceText(memberStatusText.getContext(), patientContext);
        if (!StringUtils.isNullOrWhiteSpace(memberSinceString)) {
            memberStatusText.setVisibility(View.VISIBLE);
            memberStatusText.setText(memberSinceString);
        } else {
            memberStatusText.setVisibility(View.GONE);
        }

        String lastInRoomStr = provider.getLastInRoomText(lastInRoomText.getContext(), patientContext);
        // The whole last-in-room group is toggled, while its text and icon are only set when it is
        // shown; showing it also turns the member-since text grey.
        if (!StringUtils.isNullOrWhiteSpace(lastInRoomStr)) {
            lastInRoomView.setVisibility(View.VISIBLE);
            lastInRoomText.setText(lastInRoomStr);
            lastInRoomImage.setColorFilter(color);
            memberStatusText.setTextColor(ContextCompat.getColor(memberStatusText.getContext(), R.color.wp_Grey));
        } else {
            lastInRoomView.setVisibility(View.GONE);
        }

        // providerHasBiography comes from the caller, not from the provider object; the note
        // appears only when it is false.
        if (providerHasBiography) {
            noBioText.setVisibility(View.GONE);
        } else {
            noBioText.setVisibility(View.VISIBLE);
        }

        // These colors are set after all visibility decisions and apply even when roleText is
        // GONE.
        nameText.setTextColor(color);
        separatorView.setBackgroundColor(color);
        roleText.setTextColor(color);
    }
}
