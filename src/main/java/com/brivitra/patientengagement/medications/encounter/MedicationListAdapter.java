/*
 * Turns a patient encounter's medication lists into one flat list of rows for a RecyclerView. The
 * constructor calls loadMedications, which passes the lists to populateItems. populateItems orders
 * the rows and puts a String section header before the as-needed (PRN) part. getItemViewType reads
 * each row's runtime class and returns an int code. onCreateViewHolder turns that code back into a
 * layout and holder, and onBindViewHolder sends the row to that holder's bind. The highlight flag
 * and proxy list stored by populateItems are passed to every medication cell.
 */
package com.brivitra.patientengagement.medications.encounter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.medications.R;
import com.brivitra.patientengagement.medications.orderlinks.Medication2;
import com.brivitra.patientengagement.medications.orderlinks.MedicationLinkGroup;
import com.brivitra.patientengagement.medications.orderlinks.encounter.EncounterMedications;
import com.brivitra.patientengagement.medications.viewholders.LinkedMedicationViewHolder;
import com.brivitra.patientengagement.medications.viewholders.MedicationCellViewHolder;
import com.brivitra.patientengagement.medications.viewholders.MedicationViewHolder;
import com.brivitra.patientengagement.medications.viewholders.SectionHeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MedicationListAdapter extends RecyclerView.Adapter<MedicationViewHolder> {

    /**
     * Holds rows of three runtime types: String headers, Medication2 cells and MedicationLinkGroup
     * groups. A row's class alone decides its view type and how it is bound, so a row of any other
     * class gets no binding.
     */
    private List<Object> items = new ArrayList<>();
    private IComponentHost componentHost;
    private Fragment fragment;
    private EncounterContext encounterContext;
    /**
     * Stays null when the encounter has no organization, and SectionHeaderViewHolder then keeps
     * the layout's default text colour.
     */
    private IPETheme theme;
    /**
     * Copied from EncounterMedications by populateItems and handed, together with the proxy list
     * below, to every cell and linked group at bind time.
     */
    private boolean highlightConfMeds;
    private List<String> proxiesWhoCantAccessConfMeds;

    public MedicationListAdapter(Context context, EncounterContext encounterContext, EncounterMedications medications, IComponentHost componentHost, Fragment fragment) {
        this.componentHost = componentHost;
        this.fragment = fragment;
        this.encounterContext = encounterContext;

        if (encounterContext.getOrganization() != null) {
            this.theme = this.encounterContext.getOrganization().getTheme();
        }

        // Loading in the constructor means getItemCount is correct from the first layout pass.
        loadMedications(context, medications);
    }

    @Override
    public MedicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MedicationViewHolder vh;

        // fromInt reverses the code from getItemViewType. UNKNOWN, and any code without a case,
        // reaches the default branch, which builds a plain section header holder.
        switch (ViewType.fromInt(viewType)) {
            case SECTION_HEADER:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_med_encounterspecific_sectionheader, parent, false);
                vh = new SectionHeaderViewHolder(v, theme, parent.getContext());
                break;
            case MEDICATION_CARD_CELL:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_med_encounterspecific_standard_cell, parent, false);
                vh = new MedicationCellViewHolder(v2, parent.getContext());
                break;
            case LINKED_MEDICATION_CARD_CELL:
                View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_med_encounterspecific_linked_cell, parent, false);
                vh = new LinkedMedicationViewHolder(v3, parent.getContext());
                break;
            default:
                View v4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_med_encounterspecific_sectionheader, parent, false);
                vh = new SectionHeaderViewHolder(v4, theme, parent.getContext());
        }
        return vh;
    }

    public void loadMedications(Context context, EncounterMedications medications) {
        populateItems(context, medications.getMedications(), medications.getLinkedMedications(), medications.getPrnMedications(), medications.getLinkedPrnMedications(), medications.isHighlightConfMeds(), medications.getProxiesWhoCantAccessConfMeds());
    }

    /**
     * Replaces the row list with: regular medications, then linked groups, then at most one
     * header, then PRN medications, then linked PRN groups. For example, 2 medications, 1 linked
     * group, 1 PRN medication and 0 linked PRN groups give [Med, Med, Group, "PRN header",
     * PrnMed], a count of 5.
     */
    public void populateItems(Context context, ArrayList<Medication2> medications, ArrayList<MedicationLinkGroup> linkedMedications, ArrayList<Medication2> prnMedications, ArrayList<MedicationLinkGroup> linkedPrnMedications, boolean highlightConfMeds, List<String> proxiesWhoCantAccessConfMeds) {
        this.items = new ArrayList<>();
        this.items.addAll(medications);
        this.items.addAll(linkedMedications);

        // With no regular rows, the PRN-only header is added even if the PRN lists are empty too,
        // so fully empty input still yields one header row at position 0. The ordinary PRN header
        // is added only when regular rows exist and some PRN row follows.
        if (medications.isEmpty() && linkedMedications.isEmpty()) {
            this.items.add(context.getResources().getString(R.string.wp_medications_encounterspecific_prn_only_header_label));
        } else if (!prnMedications.isEmpty() || !linkedPrnMedications.isEmpty()) {
            this.items.add(context.getResources().getString(R.string.wp_medications_encounterspecific_prn_header_label));
        }

        this.items.addAll(prnMedications);
        this.items.addAll(linkedPrnMedications);
        this.highlightConfMeds = highlightConfMeds;
        this.proxiesWhoCantAccessConfMeds = proxiesWhoCantAccessConfMeds;
    }

    @Override
    public void onBindViewHolder(MedicationViewHolder holder, int position) {
        // A row is bound only when both the holder class and the row class match. Any other
        // pairing leaves the holder showing what it was last bound with.
        if (holder instanceof SectionHeaderViewHolder && items.get(position) instanceof String) {
            ((SectionHeaderViewHolder) holder).bind((String) items.get(position), position != 0);
        } else if (holder instanceof MedicationCellViewHolder && items.get(position) instanceof Medication2) {
            Medication2 medication = (Medication2) items.get(position);
            ((MedicationCellViewHolder) holder).bind(new MedicationCellViewHolder.MedicationCellData(medication, this.highlightConfMeds, this.proxiesWhoCantAccessConfMeds));

            // Inline education is wired only for medications that report a source. Other cells get
            // no education view or click handler from this call.
            if (medication.hasEducationSource()) {
                ((MedicationCellViewHolder) holder).setInlineEducation(medication, componentHost, encounterContext, fragment);
            }
        } else if (holder instanceof LinkedMedicationViewHolder && items.get(position) instanceof MedicationLinkGroup) {
            ((LinkedMedicationViewHolder) holder).setComponentHost(componentHost, fragment, encounterContext);
            ((LinkedMedicationViewHolder) holder).bind(new LinkedMedicationViewHolder.LinkedMedicationItem((MedicationLinkGroup) items.get(position), this.highlightConfMeds, this.proxiesWhoCantAccessConfMeds));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ViewType type;
        // String is tested first, then the two medication classes. Each row class maps to exactly
        // one code, so the holder built for a position always suits its row.
        Object item = items.get(position);

        if (item instanceof String) {
            type = ViewType.SECTION_HEADER;
        } else if (item instanceof Medication2) {
            type = ViewType.MEDICATION_CARD_CELL;
        } else if (item instanceof MedicationLinkGroup) {
            type = ViewType.LINKED_MEDICATION_CARD_CELL;
        } else {
            type = ViewType.UNKNOWN;
        }

        return type.getValue();
    }

    /**
     * These int codes are what RecyclerView stores as view types. getValue and fromInt must stay
     * in step, and 0 is kept for rows of an unrecognised class.
     */
    private enum ViewType {
        UNKNOWN(0),
        SECTION_HEADER(1),
        MEDICATION_CARD_CELL(2),
        LINKED_MEDICATION_CARD_CELL(3);

        private final int value;

        ViewType(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }

        static ViewType fromInt(int value) {
            switch (value) {
                case 1:
                    return SECTION_HEADER;
                case 2:
                    return MEDICATION_CARD_CELL;
                case 3:
                    return LINKED_MEDICATION_CARD_CELL;
                default:
                    return UNKNOWN;
            }
        }
    }
}
