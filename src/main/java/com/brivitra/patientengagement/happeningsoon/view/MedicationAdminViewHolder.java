/*
 * Renders one medication row of an event-details list: the name, the dose text, a marker for
 * medications hidden from proxies, an inline-education button, the ordering provider and, when
 * administration is documented, its status and administering provider. The constructor looks up
 * every child view once and keeps it in a field, so the bind methods only set text, colors,
 * visibility and click listeners. launchEventDetails fills the row from a
 * MedicationsSection.Medication and passes provider taps to the supplied
 * ProviderSelectionListener. bindInlineEducation wires the info button separately. RecyclerView
 * reuses holders, so each optional piece sets its visibility in both branches and an earlier row's
 * state does not carry over.
 */
package com.brivitra.patientengagement.happeningsoon.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.details.callbacks.EventDetailsNavigator;
import com.brivitra.patientengagement.happeningsoon.details.callbacks.ProviderSelectionListener;
import com.brivitra.patientengagement.happeningsoon.model.MedicationsSection;
import com.brivitra.patientengagement.happeningsoon.model.Provider;

public class MedicationAdminViewHolder extends RecyclerView.ViewHolder implements EventDetailsNavigator {

    private View                    rootView;
    private TextView                medNameText;
    private TextView                doseRouteText;

    private View                    divider;

    private InlineEducationView     educationView;
    private ConstraintLayout        infoContainer;
    private ImageView               hiddenIcon;

    private ConstraintLayout        orderingProviderContainer;
    private TextView                orderingProviderName;
    private ProviderImageView       orderingProviderImage;
    private ImageView               orderingProviderChevron;

    private ConstraintLayout        providerDivider;

    private ConstraintLayout        adminContainer;
    private ImageView               statusIcon;
    private TextView                statusText;
    private TextView                statusProvider;
    private ImageView               statusProviderChevron;

    /**
     * Runs the one-time view lookup. Every id must exist in the inflated layout; findViewById
     * returns null for a missing id, and the later bind calls would then fail on that field.
     */
    public MedicationAdminViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        bindViews();
    }

    private void bindViews() {
        medNameText = this.rootView.findViewById(R.id.event_details_med_admin_med_name);
        doseRouteText = this.rootView.findViewById(R.id.event_details_med_admin_dose_route_frequency);
        divider = this.rootView.findViewById(R.id.event_details_med_admin_divider_line);

        educationView = this.rootView.findViewById(R.id.event_details_med_admin_info_button);
        infoContainer = this.rootView.findViewById(R.id.event_details_med_info_container);

        hiddenIcon = this.rootView.findViewById(R.id.event_details_hidden_medications_icon);

        orderingProviderContainer = this.rootView.findViewById(R.id.event_details_med_admin_ordering_provider_container);
        orderingProviderName = this.rootView.findViewById(R.id.event_details_med_admin_ordering_provider_name);
        orderingProviderImage = this.rootView.findViewById(R.id.event_details_med_admin_ordering_provider_image);
        orderingProviderChevron = this.rootView.findViewById(R.id.event_details_med_admin_ordering_provider_chevron);

        providerDivider = this.rootView.findViewById(R.id.event_details_med_provider_divider);

        adminContainer = this.rootView.findViewById(R.id.event_details_med_admin_container);
        statusIcon = this.rootView.findViewById(R.id.event_details_med_admin_status_icon);
        statusText = this.rootView.findViewById(R.id.event_details_med_admin_status_text);
        statusProvider = this.rootView.findViewById(R.id.event_details_med_admin_status_provider);
        statusProviderChevron = this.rootView.findViewById(R.id.event_details_med_admin_status_provider_chevron);
    }

    /**
     * The education view decides from the source whether there is anything to show. Only when it
     * reports true does the whole info container become a tap target that forwards to the
     * education view's click handling. Otherwise the button is set to GONE.
     */
    public void bindInlineEducation(IInlineEducationSource inlineEducation, IComponentHost componentHost, EncounterContext encounterContext, Fragment fragment) {
        boolean shouldShowEducation = educationView.setInlineEducationSource(inlineEducation, componentHost, encounterContext, encounterContext, fragment);
        if (shouldShowEducation) {
            infoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    educationView.onInlineEducationViewClick();
                }
            });

            educationView.setVisibility(View.VISIBLE);
        } else {
            educationView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the row top to bottom: divider, name and hidden marker, dose, ordering provider,
     * status, then administering provider. showDeviderLine is unboxed by the if, so it must not be
     * null.
     */
    @Override
    public void launchEventDetails(final MedicationsSection.Medication medication, EncounterContext encounterContext, Boolean isLastMedication, IPETheme theme, final ProviderSelectionListener providerSelectionListener, Boolean showDeviderLine) {
        if (showDeviderLine) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        medNameText.setText(medication.getName());
        // The name color is set again on every bind so a reused row always starts from the same
        // black text.
        medNameText.setTextColor(rootView.getContext().getResources().getColor(R.color.wp_Black));
        // For a proxy-hidden medication the icon is shown and the spoken name gets the hidden
        // label appended, so a name "X" is read as "X, " followed by that label. Otherwise the
        // content description is reset to null, so accessibility services read the visible text
        // again.
        if (medication.isHiddenFromProxies()) {
            hiddenIcon.setVisibility(View.VISIBLE);
            String label =medNameText.getText().toString() + ", " + rootView.getContext().getString(R.string.wp_happening_soon_medications_hidden_accessibility_label);
            medNameText.setContentDescription(label);
        } else {
            hiddenIcon.setVisibility(View.GONE);
            medNameText.setContentDescription(null);
        }

        String doseDescription = medication.getDoseDescription();

        // A null or whitespace-only dose counts as absent. A dose of "  " therefore hides the line
        // instead of leaving a blank gap.
        if (!StringUtils.isNullOrWhiteSpace(doseDescription)) {
            this.doseRouteText.setText(doseDescription);
            this.doseRouteText.setVisibility(View.VISIBLE);
            this.doseRouteText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
        } else {
            this.doseRouteText.setVisibility(View.GONE);
        }

        // The listener looks up the ordering provider at tap time from the medication captured by
        // this bind. The next bind replaces the listener, so taps always follow the row's current
        // medication.
        View.OnClickListener orderingProviderListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Provider orderingProvider = medication.getOrderingProvider();
                providerSelectionListener.onProviderSelected(orderingProvider);
            }
        };
        orderingProviderContainer.setOnClickListener(orderingProviderListener);
        // The tint is applied to the chevron's drawable through the shared helper in
        // TaskStatusViewHolder, which needs the ImageView to already hold a drawable.
        TaskStatusViewHolder.tintIcon(orderingProviderChevron, itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));

        Provider orderingProvider = medication.getOrderingProvider();
        // With no ordering provider the whole container (image, name and chevron) is hidden.
        // Otherwise the image and the "ordered by" text are both built from the provider's name.
        if (orderingProvider != null) {
            this.orderingProviderContainer.setVisibility(View.VISIBLE);
            this.orderingProviderImage.setProviderImage(orderingProvider, orderingProvider.getName(), encounterContext);

            // The text is only filled when a Context is available; the image above has been set
            // either way.
            if (rootView.getContext() != null) {
                String orderingProviderText = rootView.getContext().getString(R.string.wp_happening_soon_medications_ordered_by, orderingProvider.getName());
                this.orderingProviderName.setText(orderingProviderText);
                this.orderingProviderName.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
            }
        } else {
            this.orderingProviderContainer.setVisibility(View.GONE);
        }

        TaskStatusViewHolder.tintIcon(statusProviderChevron, itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));

        // The status icon, status text and provider divider appear only for a documented
        // administration. The status text is computed once and used twice: as the visible label,
        // and wrapped in the medication-status string as its spoken description.
        if (medication.isAdminDocumented()) {
            statusIcon.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            providerDivider.setVisibility(View.VISIBLE);

            // Status information
            statusIcon.setImageResource(medication.getStatusIconRes());
            String statusText = medication.getStatusText(rootView.getContext());
            this.statusText.setText(statusText);
            this.statusText.setContentDescription(rootView.getContext().getString(R.string.wp_happening_soon_acc_medication_status, statusText));

            // Coloring needs both a theme and a known status. COMPLETED takes the branded positive
            // color and every other status takes the negative color; each is applied to the text
            // and to the icon's drawable. With no theme or no status, the existing colors are left
            // as they are.
            if (theme != null && medication.getAdminStatus() != null) {
                switch (medication.getAdminStatus()) {
                    case COMPLETED:
                        this.statusText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                        TaskStatusViewHolder.tintIcon(this.statusIcon, theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                        break;
                    default:
                        this.statusText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                        TaskStatusViewHolder.tintIcon(this.statusIcon, theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                        break;
                }
            }
        } else {
            this.statusIcon.setVisibility(View.GONE);
            this.statusText.setVisibility(View.GONE);
        }

        // This line does not depend on isAdminDocumented. It shows whenever an administering
        // provider exists, and its spoken description uses a different string from its visible
        // text.
        this.statusProvider.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));

        // Administered by provider
        if (medication.getAdministeringProvider() != null) {
            String documentedByText = rootView.getContext().getString(R.string.wp_happening_soon_task_details_documented_by, medication.getAdministeringProvider().getName());
            this.statusProvider.setText(documentedByText);
            this.statusProvider.setContentDescription(rootView.getContext().getString(R.string.wp_happening_soon_medication_status_set_by, medication.getAdministeringProvider().getName()));
            this.statusProvider.setVisibility(View.VISIBLE);
            this.statusProviderChevron.setVisibility(View.VISIBLE);

            // Taps anywhere in the admin container open the administering provider. The else
            // branch clears this listener, so a reused row cannot open a previous medication's
            // provider.
            View.OnClickListener adminProviderListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    providerSelectionListener.onProviderSelected(medication.getAdministeringProvider());
                }
            };

            adminContainer.setOnClickListener(adminProviderListener);
        } else {
            this.statusProvider.setVisibility(View.GONE);
            this.statusProviderChevron.setVisibility(View.GONE);
            adminContainer.setOnClickListener(null);
        }
    }

}
