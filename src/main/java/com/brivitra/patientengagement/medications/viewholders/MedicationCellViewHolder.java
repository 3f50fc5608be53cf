/*
 * Shows one medication as a title, a details line, an optional confidential note and optional
 * inline education. bind fills the text and decides the confidential note. setInlineEducation,
 * which callers run after bind, turns on the education view and makes the name area open it. Both
 * end with updateContentDescription, so the name container's spoken description covers every part
 * that is visible at that moment.
 */
package com.brivitra.patientengagement.medications.viewholders;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.medications.R;
import com.brivitra.patientengagement.medications.orderlinks.Medication2;

import java.util.List;

public class MedicationCellViewHolder extends MedicationViewHolder<MedicationCellViewHolder.MedicationCellData> {
    private final Context context;

    private final TextView titleView;
    private final TextView detailsView;
    private final InlineEducationView inlineEducationView;
    private final ConstraintLayout nameContainer;
    private final View confidentialContainer;
    private final TextView confidentialInfoText;
    private final ImageView confidentialInfoIcon;

    public MedicationCellViewHolder(View view, Context context) {
        super(view);
        this.titleView = view.findViewById(R.id.wp_standard_cell_title);
        this.detailsView = view.findViewById(R.id.wp_standard_cell_details);

        this.inlineEducationView = view.findViewById(R.id.wp_medication_cell_inlineeducation);
        this.nameContainer = view.findViewById(R.id.wp_medication_cell_name_container);

        this.confidentialContainer = view.findViewById(R.id.wp_medication_confidential_med_container);
        this.confidentialInfoText = view.findViewById(R.id.wp_medication_confidential_med_info_text);
        this.confidentialInfoIcon = view.findViewById(R.id.wp_medication_confidential_med_info_icon);

        this.context = context;
    }

    /**
     * With a null context this returns an empty details line rather than formatting.
     */
    private String formatDetails(Context context, String dose, String doseUnits, String route, String frequency) {
        if (context == null) {
            return "";
        }

        // Trimming and collapsing runs of two or more spaces to one stop empty fields such as a
        // blank route from leaving gaps. For example, "5 mg  daily " becomes "5 mg daily".
        return context.getString(R.string.wp_medications_encounterspecific_medication_detail_label, dose, doseUnits, route, frequency)
                .trim().replaceAll(" {2,}", " ");
    }

    /**
     * Builds "title, details", then adds parts from the current visibility of other views. So it
     * must run after those visibilities are set.
     */
    private void updateContentDescription() {
        String contentDescription = titleView.getText().toString() + ", " + detailsView.getText().toString();

        // The confidential text is spoken only in the no-proxy-access case, where the info icon is
        // hidden. When the icon shows, the proxy names are in the clickable dialog instead.
        if (this.confidentialContainer.getVisibility() == View.VISIBLE && this.confidentialInfoIcon.getVisibility() == View.GONE) {
            contentDescription = contentDescription += ", " + this.confidentialInfoText.getText().toString();
        }

        if (this.inlineEducationView.getVisibility() == View.VISIBLE) {
            contentDescription = contentDescription + ", " + this.inlineEducationView.getAccessibilityText();
        }

        this.nameContainer.setContentDescription(contentDescription);
    }

    public void setInlineEducation(IInlineEducationSource source, IComponentHost componentHost, EncounterContext encounterContext, Fragment fragment) {
        // The encounter context is passed twice because the view's method takes it in two
        // parameter positions.
        this.inlineEducationView.setInlineEducationSource(source, componentHost, encounterContext, encounterContext, fragment);

        // Clicking anywhere in the name area opens the education view, not just the view itself.
        this.nameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MedicationCellViewHolder.this.inlineEducationView.onInlineEducationViewClick();
            }
        });

        this.inlineEducationView.setVisibility(View.VISIBLE);

        // Re-run so that the education text now joins the description bind already set.
        updateContentDescription();
    }

    public void bind(MedicationCellData data) {
        Medication2 medication = data.getMedication();

        final boolean isHighlight = data.isHighlight();
        final List<String> proxies = data.getProxies();

        if (medication == null) {
            return;
        }

        this.titleView.setText(medication.getName());

        final String details = formatDetails(context, medication.getDose(),
                medication.getDoseUnits(),
                medication.getRoute(),
                medication.getFrequency());
        this.detailsView.setText(details);

        // Clearing the listener first keeps a recycled cell from opening the previous medication's
        // proxy dialog. The listener is set again only in the some-proxies case below.
        this.confidentialContainer.setOnClickListener(null);
        this.confidentialContainer.setClickable(false);

        // The note shows only when the encounter asks for highlighting and this medication is
        // hidden from proxies. For example, highlight true, hidden true and proxies ["A", "B"]
        // shows the icon, the "some" text and a dialog listing both names.
        if (isHighlight && medication.isHiddenFromProxies()) {
            this.confidentialContainer.setVisibility(View.VISIBLE);

            // No listed proxies means no proxy has access
            if (proxies == null || proxies.size() <= 0) {
                this.confidentialInfoIcon.setVisibility(View.GONE);
                this.confidentialInfoText.setText(R.string.wp_medications_encounterspecific_confidential_meds_all);
            } else {
                this.confidentialInfoIcon.setVisibility(View.VISIBLE);
                this.confidentialInfoText.setText(R.string.wp_medications_encounterspecific_confidential_meds_some);
                this.confidentialContainer.setOnClickListener(new HiddenMedsClickListener(proxies));
            }
        } else {
            this.confidentialContainer.setVisibility(View.GONE);
        }

        updateContentDescription();
    }

    /**
     * Immutable bundle of what one bind needs: the medication plus the adapter-wide highlight flag
     * and proxy list.
     */
    public static class MedicationCellData {
        private final Medication2 medication;
        private final boolean highlight;
        private final List<String> proxies;

        public MedicationCellData(Medication2 medication, boolean highlight, List<String> proxies) {
            this.medication = medication;
            this.highlight = highlight;
            this.proxies = proxies;
        }

        Medication2 getMedication() {
            return medication;
        }

        List<String> getProxies() {
            return proxies;
        }

        boolean isHighlight() {
            return highlight;
        }
    }

    /**
     * Opens an alert listing proxy names one per line, with a blue-tinted icon and an OK button
     * that dismisses it.
     */
    private static class HiddenMedsClickListener implements View.OnClickListener {
        private final List<String> proxyNames;

        HiddenMedsClickListener(List<String> proxyNames) {
            this.proxyNames = proxyNames;
        }

        @Override
        public void onClick(View view) {
            // Shows nothing when the view, its context or the name list is null.
            if (view != null && view.getContext() != null && proxyNames != null) {
                Context context = view.getContext();
                Drawable drawable = context.getDrawable(R.drawable.wp_med_encounterspecific_hidden_medications_icon);

                // The tint is skipped when the drawable is missing, and the dialog is then shown
                // with a null icon.
                if (drawable != null) {
                    DrawableCompat.setTint(drawable, context.getResources().getColor(R.color.wp_Blue));
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
                dialog.setTitle(R.string.wp_medications_encounterspecific_confidential_meds_dialog_header);
                // For example, the names ["A", "B"] give the message "A\nB".
                dialog.setMessage(TextUtils.join("\n", proxyNames));
                dialog.setIcon(drawable);

                dialog.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                dialog.create().show();
            }
        }
    }
}
