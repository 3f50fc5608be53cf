/*
 * Shows one group of linked medications as a single list row. It has a label for the link type and
 * a container holding one nested medication cell per member. setComponentHost stores the host,
 * fragment and encounter. bind then reads them when it wires inline education on each nested cell,
 * so the adapter calls setComponentHost before bind. The nested cells are built fresh on every
 * bind and are not kept as fields.
 */
package com.brivitra.patientengagement.medications.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.medications.R;
import com.brivitra.patientengagement.medications.orderlinks.Medication2;
import com.brivitra.patientengagement.medications.orderlinks.MedicationLinkGroup;
import com.brivitra.patientengagement.medications.orderlinks.OrderLinkType;

import java.util.ArrayList;
import java.util.List;

public class LinkedMedicationViewHolder extends MedicationViewHolder<LinkedMedicationViewHolder.LinkedMedicationItem> {
    private final Context context;
    private IComponentHost hostComponent;
    private Fragment fragment;
    private EncounterContext encounterContext;

    private final TextView linkLabel;
    private final LinearLayout container;

    public LinkedMedicationViewHolder(View view, Context context) {
        super(view);
        this.linkLabel = view.findViewById(R.id.wp_linked_cell_label);
        // The label colour is set once here because bind only changes the label's text and
        // visibility.
        this.linkLabel.setTextColor(Color.DKGRAY);
        this.container = view.findViewById(R.id.wp_linked_cell_container);
        this.context = context;
    }

    /**
     * Must run before bind, because the nested cells take these values when they are bound. If it
     * has not run, they get nulls.
     */
    public void setComponentHost(IComponentHost component, Fragment fragment, EncounterContext encounterContext) {
        this.hostComponent = component;
        this.fragment = fragment;
        this.encounterContext = encounterContext;
    }

    /**
     * Only OR and AND have label strings. BLANK and FOLLOWED_BY leave the text empty, which hides
     * the label.
     */
    private void showLinkTypeLabel(OrderLinkType linkType) {
        String text = "";

        switch (linkType) {
            case OR:
                text = context.getString(R.string.wp_medications_encounterspecific_linked_medication_or_label);
                break;
            case AND:
                text = context
                        .getString(R.string.wp_medications_encounterspecific_linked_medication_and_label);
                break;
        }

        if (StringUtils.isNullOrWhiteSpace(text)) {
            this.linkLabel.setVisibility(View.GONE);
        } else {
            this.linkLabel.setVisibility(View.VISIBLE);
            this.linkLabel.setText(text);
        }
    }

    public void bind(LinkedMedicationItem item) {
        MedicationLinkGroup linkGroup = item.getLinkGroup();

        final boolean isHighlight = item.isHighlight();
        final List<String> proxies = item.getProxies();

        // Returns before touching the views, so a group-less item leaves the label and the
        // previous group's cells on screen.
        if (linkGroup == null) {
            return;
        }

        showLinkTypeLabel(linkGroup.getLinkType());

        ArrayList<Medication2> medications = linkGroup.getLinkedMedications();

        // A recycled holder still holds the cells of its previous group
        container.removeAllViews();

        for (Medication2 medication : medications) {
            // Each member uses the constraint-layout variant of the standard cell, inflated into
            // this container with attachToRoot false and then added by addView below. This keeps
            // the members in list order.
            final View v = LayoutInflater.from(context).inflate(R.layout.wp_med_encounterspecific_standard_constraintlayout, container, false);
            final MedicationCellViewHolder cellHolder = new MedicationCellViewHolder(v, context);

            // Every member gets the group's shared highlight flag and proxy list, so confidential
            // marking works the same as for single cells.
            cellHolder.bind(new MedicationCellViewHolder.MedicationCellData(medication, isHighlight, proxies));

            if (medication.hasEducationSource()) {
                cellHolder.setInlineEducation(medication, hostComponent, encounterContext, fragment);
            }

            container.addView(v);
        }
    }

    /**
     * Immutable bundle of what one bind needs: the group plus the adapter-wide highlight flag and
     * proxy list.
     */
    public static class LinkedMedicationItem {
        private final MedicationLinkGroup linkGroup;
        private final boolean highlight;
        private final List<String> proxies;

        public LinkedMedicationItem(MedicationLinkGroup linkGroup, boolean highlight, List<String> proxies) {
            this.linkGroup = linkGroup;
            this.highlight = highlight;
            this.proxies = proxies;
        }

        MedicationLinkGroup getLinkGroup() {
            return linkGroup;
        }

        List<String> getProxies() {
            return proxies;
        }

        boolean isHighlight() {
            return highlight;
        }
    }
}
