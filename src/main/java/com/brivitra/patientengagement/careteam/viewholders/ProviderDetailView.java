/*
 * Builds a standalone detail view for an outpatient care team provider in one pass in the
 * constructor. It inflates the layout, fills the photo, badges, name, role, specialty, external
 * organization rows and a hide-restriction note, and decides which of the message, schedule and
 * hide buttons appear. That choice combines the flags passed in, the provider's own permissions
 * and the features of the patient's organization. Visible buttons route clicks to this object, and
 * onClick forwards them with the provider to a listener set later through setListener. Callers
 * take the finished view from getView.
 */
package com.brivitra.patientengagement.careteam.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.model.CareTeamOrganization;
import com.brivitra.patientengagement.careteam.model.CareTeamProvider;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class ProviderDetailView implements View.OnClickListener {

    /**
     * Receives button actions; each method gets the provider this view was built for.
     */
    public interface ProviderActionListener{
        void onMessageClick(CareTeamProvider provider);
        void onScheduleClick(CareTeamProvider provider);
        void onHideClick(CareTeamProvider provider);
    }

    private final View rootView;
    private final CareTeamProvider provider;
    /**
     * Not final and may stay null; clicks that arrive before setListener, or with no listener set,
     * are dropped.
     */
    private ProviderActionListener listener;

    public ProviderDetailView(Context context,
                              CareTeamProvider provider,
                              PatientContext patientContext,
                              boolean messagingEnabled,
                              boolean schedulingEnabled,
                              boolean hideRestrictionsVisible) {

        this.provider = provider;
        // Inflated with a null parent, so the root element's layout parameters are not applied
        // until the caller attaches the view somewhere.
        rootView = LayoutInflater.from(context).inflate(R.layout.wp_careteam_outpatient_providerdetail_fragment, null);

        ProviderImageView providerImage = (ProviderImageView) rootView.findViewById(R.id.wp_fragment_pt_providers_photo);
        // The photo view collapses entirely when ImageLoader reports that no image can be loaded
        // for this provider and patient.
        if (ImageLoader.canLoadImage(provider, patientContext)) {
            providerImage.setProviderImage(provider, provider.getName(), patientContext);
        } else {
            providerImage.setVisibility(View.GONE);
        }

        // The badge stays hidden unless the organization exists and supports the feature.
        if (patientContext.getOrganization() != null && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.HAPPY_TOGETHER)) {
            ImageView externalDataBadge = (ImageView)rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_external_data_badge);
            if (provider.isExternal()) {
                RelativeLayout externalPhotoLayout = (RelativeLayout) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_photo_group);
                // Converts 8dp to pixels, rounded to nearest. At density 2.0, 8 * 2.0 + 0.5 = 16.5
                // truncates to 16 px; at 1.5 it is 12.5, giving 12 px. The end padding is added
                // only when the external badge is shown.
                float scale = context.getResources().getDisplayMetrics().density;
                int dpToPadding = (int) (8 * scale + 0.5f);
                externalPhotoLayout.setPaddingRelative(0,0,dpToPadding,0);
                externalDataBadge.setVisibility(View.VISIBLE);
            }
        }

        // The hidden icon's visibility is set both ways instead of relying on the layout default.
        ImageView hiddenIcon = (ImageView)rootView.findViewById(R.id.wp_careteam_providerlist_item_hidden_provider_icon);

        if(provider.isHidden()) {
            hiddenIcon.setVisibility(View.VISIBLE);
        } else {
            hiddenIcon.setVisibility(View.GONE);
        }

        TextView providerName = (TextView) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_name);
        providerName.setText(provider.getName());

        TextView roleView = (TextView) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_role);
        // Lines here are only ever hidden, never made visible again, because this view is inflated
        // fresh and is never bound a second time.
        String role = provider.getRolesText(roleView.getContext());
        if(!StringUtils.isNullOrWhiteSpace(role)) {
            roleView.setText(role);
        } else {
            roleView.setVisibility(View.GONE);
        }

        TextView specialtyView = (TextView) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_specialty);
        String specialty = provider.getRoleDescription();
        if(!StringUtils.isNullOrWhiteSpace(specialty)) {
            specialtyView.setText(specialty);
        } else {
            specialtyView.setVisibility(View.GONE);
        }

        if(provider.isExternal()) {
            LinearLayout externalOrgListLayout = (LinearLayout)rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_external_org_list);
            // A null organization list adds no rows and counts as a single organization below.
            if(provider.getOrganizations() != null) {
                // One text row per organization is inflated into the list, in array order.
                // attachToRoot is false so each row is styled first and then added explicitly.
                for (CareTeamOrganization org : provider.getOrganizations()) {
                    TextView orgNameTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.wp_empty_text_view, externalOrgListLayout, false);
                    orgNameTextView.setText(org.getOrganizationName());
                    orgNameTextView.setTextAppearance(context, R.style.WP_Text_Subhead_Secondary);
                    orgNameTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
                    externalOrgListLayout.addView(orgNameTextView);
                }
            }

            // The note starts as the generic organization-does-not-support text, or the variant
            // naming provider.getOrganization() when there is more than one organization. If the
            // provider can hide, that is replaced by the can't-unhide or can't-hide text for
            // hidden or visible providers, again naming the organization only when there is more
            // than one. Example: a hidden, hideable provider with 2 organizations gets the
            // can't-unhide text with the organization name.
            if(hideRestrictionsVisible) {
                TextView cantHideText = (TextView) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_cant_hide_provider);
                String cantHideTextString = context.getResources().getString(R.string.wp_care_team_popup_org_not_support_hide_provider);
                if (provider.getOrganizations() != null && provider.getOrganizations().length > 1) {
                    cantHideTextString = context.getResources().getString(R.string.wp_care_team_popup_org_not_support_hide_provider_with_org_name, provider.getOrganization().getOrganizationName());
                }
                if (provider.canHide()) {
                    if (provider.isHidden()) {
                        cantHideTextString = (provider.getOrganizations() != null && provider.getOrganizations().length > 1) ? context.getResources().getString(R.string.wp_care_team_popup_cant_unhide_provider_with_org_name, provider.getOrganization().getOrganizationName()) : context.getResources().getString(R.string.wp_care_team_popup_cant_unhide_provider);
                    } else {
                        cantHideTextString = (provider.getOrganizations() != null && provider.getOrganizations().length > 1) ? context.getResources().getString(R.string.wp_care_team_popup_cant_hide_provider_with_org_name, provider.getOrganization().getOrganizationName()) : context.getResources().getString(R.string.wp_care_team_popup_cant_hide_provider);
                    }
                }

                // A resolved string that is empty or whitespace collapses the note.
                if (!StringUtils.isNullOrWhiteSpace(cantHideTextString)) {
                    cantHideText.setText(cantHideTextString);
                } else {
                    cantHideText.setVisibility(View.GONE);
                }
            }

        }

        // The message button is hidden on any failed condition; otherwise it forwards clicks to
        // this object.
        Button messageButton = (Button)rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_messagebutton);
        // External providers also need an organization that supports H2G_ACTIONS.
        if(!messagingEnabled || !provider.canMessage() || (provider.isExternal() && (patientContext.getOrganization() == null || !patientContext.getOrganization().isFeatureAvailable(SupportedFeature.H2G_ACTIONS)))) {
            messageButton.setVisibility(View.GONE);
        } else {
            messageButton.setOnClickListener(this);
        }

        Button scheduleButton = (Button)rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_schedulebutton);
        // Scheduling needs all of these: the caller's flag, either direct scheduling or
        // appointment requests, a non-null organization with CARETEAM_SCHEDULING, and the
        // provider's own scheduling availability.
        if (schedulingEnabled && (provider.canSchedule() || provider.canRequestAppointment()) && patientContext.getOrganization() != null && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.CARETEAM_SCHEDULING) && provider.isSchedulingAvailable()) {
            // Direct scheduling wins when both are allowed, so the label reads schedule rather
            // than request.
            if (provider.canSchedule()) {
                scheduleButton.setText(R.string.wp_care_team_popup_schedule_appointment);
            } else if (provider.canRequestAppointment()) {
                scheduleButton.setText(R.string.wp_care_team_popup_request_appointment);
            }
            // As with messaging, an external provider also needs H2G_ACTIONS; otherwise the button
            // is hidden even though its label was already set.
            if (!provider.isExternal() || patientContext.getOrganization().isFeatureAvailable(SupportedFeature.H2G_ACTIONS)) {
                scheduleButton.setOnClickListener(this);
            } else {
                scheduleButton.setVisibility(View.GONE);
            }
        } else {
            scheduleButton.setVisibility(View.GONE);
        }


        Button hideButton = (Button) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_hidebutton);
        // Hide is never offered for external providers. For the others, the label toggles between
        // unhide and hide based on the current hidden state.
        if(provider.isExternal() || !provider.canHide()) {
            hideButton.setVisibility(View.GONE);
        } else {
            hideButton.setOnClickListener(this);
            hideButton.setText(provider.isHidden() ? R.string.wp_care_team_popup_unhide_provider : R.string.wp_care_team_popup_hide_provider);
        }

    }

    public View getView() {
        return rootView;
    }

    public void setListener(ProviderActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(listener != null) {
            if (v.getId() == R.id.wp_careteam_outpatient_providerdetail_fragment_messagebutton)
                listener.onMessageClick(provider);
            else if(v.getId() == R.id.wp_careteam_outpatient_providerdetail_fragment_schedulebutton)
                listener.onScheduleClick(provider);
            else if(v.getId() == R.id.wp_careteam_outpatient_providerdetail_fragment_hidebutton)
                listener.onHideClick(provider);
        }
    }
 }
