/*
 * Turns one kind of event details into a flat list of RecyclerView rows. Each row is an Object[]
 * pair of a layout resource ID and the item to bind. Each of the three setters clears and rebuilds
 * the list, then signals a full data change. getItemViewType returns the stored layout ID,
 * onCreateViewHolder inflates that same ID and picks the matching holder, and onBindViewHolder
 * binds the item by holder class. Nursing-task rows bind the task field rather than their item,
 * and the provider rows pass selections on to the listener.
 */
package com.brivitra.patientengagement.happeningsoon.details.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.details.callbacks.ProviderSelectionListener;
import com.brivitra.patientengagement.happeningsoon.model.ActionTask;
import com.brivitra.patientengagement.happeningsoon.model.EventDetails;
import com.brivitra.patientengagement.happeningsoon.model.HappeningSoonEvent;
import com.brivitra.patientengagement.happeningsoon.model.MedicationsSection;
import com.brivitra.patientengagement.happeningsoon.model.Procedure;
import com.brivitra.patientengagement.happeningsoon.model.Provider;
import com.brivitra.patientengagement.happeningsoon.view.HiddenMedicationsViewHolder;
import com.brivitra.patientengagement.happeningsoon.view.InstructionsViewHolder;
import com.brivitra.patientengagement.happeningsoon.view.MedicationAdminViewHolder;
import com.brivitra.patientengagement.happeningsoon.view.MedicationSectionHeaderViewHolder;
import com.brivitra.patientengagement.happeningsoon.view.ProcedureViewHolder;
import com.brivitra.patientengagement.happeningsoon.view.ProviderViewHolder;
import com.brivitra.patientengagement.happeningsoon.view.TaskFrequencyViewHolder;
import com.brivitra.patientengagement.happeningsoon.view.TaskLabelViewHolder;
import com.brivitra.patientengagement.happeningsoon.view.TaskStatusViewHolder;
import com.brivitra.patientengagement.happeningsoon.views.HappeningSoonHeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an event's details: a nursing task's frequency, status and label, an appointment's
 * instructions, procedures and providers, or a medication administration's medications. Each row's
 * view type is the layout it is shown with.
 */
public class EventDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final EncounterContext encounterContext;
    private final HappeningSoonEvent event;
    private final ProviderSelectionListener listener;
    private final IComponentHost componentHost;
    private final IPETheme theme;
    /**
     * Index 0 of each entry holds the layout ID and index 1 the item. One layout can carry items
     * of different classes; for example, the section header holds either a joined string or a
     * linked medication group.
     */
    private final List<Object[]> rows = new ArrayList<>();
    /**
     * Set only by setEventDetails. The other setters never add task rows, so a stale value here is
     * not read.
     */
    private ActionTask task;

    public EventDetailsAdapter(EncounterContext encounterContext, Context context, HappeningSoonEvent event, ProviderSelectionListener listener) {
        this.encounterContext = encounterContext;
        this.event = event;
        this.listener = listener;
        // Null when the context is not a component host; the inline-education bindings then
        // receive null.
        this.componentHost = context instanceof IComponentHost ? (IComponentHost) context : null;
        // The organization's theme, or null when there is no organization; it is handed to the
        // holders that take one.
        this.theme = encounterContext != null && encounterContext.getOrganization() != null ? encounterContext.getOrganization().getTheme() : null;
    }

    /** A nursing task: the header with its frequency, the completion status once complete, and its comments. */
    public void setEventDetails(ActionTask task) {
        // The frequency row always comes first. For example, a completed task with comments gives
        // three rows (frequency, status, label), while an incomplete task without comments gives
        // only the frequency row.
        this.task = task;
        rows.clear();
        add(R.layout.event_details_task_frequency_row, task);
        // Boolean.TRUE.equals treats a null completion flag as not complete, instead of failing on
        // unboxing.
        if (Boolean.TRUE.equals(task.isComplete())) {
            add(R.layout.event_details_task_status_row, task);
        }
        if (!StringUtils.isNullOrWhiteSpace(task.getComments())) {
            add(R.layout.event_details_task_label_row, task);
        }
        notifyDataSetChanged();
    }

    /** An appointment: its visit types, instructions, patient notes, procedures and providers. */
    public void setAppointmentDetails(EventDetails details) {
        rows.clear();
        // The header row always comes first and binds the event given to the constructor, not the
        // fetched details.
        add(R.layout.event_details_header_row, event);
        if (details.hasVisitTypeNames()) {
            // Visit type names reuse the section header layout as one joined string, e.g. names A
            // and B give "A, B". onBindViewHolder tells this row from a linked group by its String
            // class.
            add(R.layout.event_details_med_section_header_row, TextUtils.join(", ", details.getVisitTypeNames()));
        }
        if (details.hasInstructions()) {
            // The details object itself is the item, so the binder can choose between its HTML and
            // plain-text instructions.
            add(R.layout.event_details_instructions_row, details);
        }
        if (details.hasPatientNotes()) {
            // Patient notes reuse the instructions layout as a plain String, which the binder
            // shows as plain text.
            add(R.layout.event_details_instructions_row, details.getPatientNotes());
        }
        if (details.hasProcedures()) {
            for (Procedure procedure : details.getProcedures()) {
                add(R.layout.event_details_procedure_row, procedure);
            }
        }
        if (details.hasProviders()) {
            for (Provider provider : details.getUniqueProviders()) {
                add(R.layout.event_details_provider_row, provider);
            }
        }
        notifyDataSetChanged();
    }

    /** A medication administration: a notice of medications hidden from proxies, then each medication and each linked group. */
    public void setMedications(MedicationsSection section) {
        rows.clear();
        // Header first, as for appointments. This also keeps every medication row off position 0,
        // which the divider check in onBindViewHolder relies on.
        add(R.layout.event_details_header_row, event);
        if (section.isHighlightConfMeds()) {
            // The notice row's item is the list of proxies who cannot see confidential
            // medications.
            add(R.layout.event_details_hidden_medications_row, section.getProxiesWhoCantAccessConfMeds());
        }
        if (section.getMedications() != null) {
            for (MedicationsSection.Medication medication : section.getMedications()) {
                add(R.layout.event_details_medication_row, medication);
            }
        }
        if (section.getLinkedMedications() != null) {
            for (MedicationsSection.LinkedMedication linked : section.getLinkedMedications()) {
                add(R.layout.event_details_med_section_header_row, linked);
                // Each linked group is a header row followed by its own medication rows. The
                // group's list is iterated without a null check, so it must be non-null.
                for (MedicationsSection.Medication medication : linked.getMedications()) {
                    add(R.layout.event_details_medication_row, medication);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The layout ID is autoboxed into the pair, and getItemViewType unboxes it again.
     */
    private void add(int layout, Object item) {
        rows.add(new Object[]{layout, item});
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the layout resource ID itself, so onCreateViewHolder inflates it
        // directly with no lookup table.
        return (Integer) rows.get(position)[0];
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated before the holder is chosen, since every view type names a real layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.event_details_task_frequency_row) {
            return new TaskFrequencyViewHolder(view);
        } else if (viewType == R.layout.event_details_task_status_row) {
            return new TaskStatusViewHolder(view);
        } else if (viewType == R.layout.event_details_task_label_row) {
            return new TaskLabelViewHolder(view);
        } else if (viewType == R.layout.event_details_header_row) {
            return new HappeningSoonHeaderViewHolder(view);
        } else if (viewType == R.layout.event_details_instructions_row) {
            return new InstructionsViewHolder(view);
        } else if (viewType == R.layout.event_details_procedure_row) {
            return new ProcedureViewHolder(view);
        } else if (viewType == R.layout.event_details_provider_row) {
            return new ProviderViewHolder(view);
        } else if (viewType == R.layout.event_details_med_section_header_row) {
            return new MedicationSectionHeaderViewHolder(view);
        } else if (viewType == R.layout.event_details_hidden_medications_row) {
            return new HiddenMedicationsViewHolder(view);
        }
        // Any other view type, which among the rows added here means the medication row, gets the
        // medication holder.
        return new MedicationAdminViewHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only some holders use this item; the task and header holders bind the adapter's task and
        // event fields instead.
        Object item = rows.get(position)[1];
        // The listener doubles as the hosting fragment when it is one, as both popups are;
        // otherwise inline education gets null.
        Fragment fragment = listener instanceof Fragment ? (Fragment) listener : null;
        if (holder instanceof TaskFrequencyViewHolder) {
            ((TaskFrequencyViewHolder) holder).bindFrequency(event, task, theme);
        } else if (holder instanceof TaskStatusViewHolder) {
            ((TaskStatusViewHolder) holder).bindTask(task, encounterContext, listener);
        } else if (holder instanceof TaskLabelViewHolder) {
            ((TaskLabelViewHolder) holder).onEventSelected(task, encounterContext);
        } else if (holder instanceof HappeningSoonHeaderViewHolder) {
            ((HappeningSoonHeaderViewHolder) holder).bind(event);
        } else if (holder instanceof InstructionsViewHolder) {
            InstructionsViewHolder instructions = (InstructionsViewHolder) holder;
            // A String item is the patient-notes row. An EventDetails item shows its HTML
            // instructions when present and falls back to plain text.
            if (item instanceof String) {
                instructions.bindPlainText((String) item);
            } else if (!StringUtils.isNullOrWhiteSpace(((EventDetails) item).getInstructionsHtml())) {
                instructions.bindHtml(((EventDetails) item).getInstructionsHtml(), encounterContext);
            } else {
                instructions.bindPlainText(((EventDetails) item).getInstructionsPlainText());
            }
        } else if (holder instanceof ProcedureViewHolder) {
            ((ProcedureViewHolder) holder).bindProcedure((Procedure) item);
            ((ProcedureViewHolder) holder).bindInlineEducation((Procedure) item, componentHost, encounterContext, fragment);
        } else if (holder instanceof ProviderViewHolder) {
            ((ProviderViewHolder) holder).bindProvider((Provider) item, encounterContext, listener);
        } else if (holder instanceof MedicationSectionHeaderViewHolder) {
            // A String is the joined visit type names; anything else is a linked medication group.
            if (item instanceof String) {
                ((MedicationSectionHeaderViewHolder) holder).bindHeaderText((String) item, theme);
            } else {
                ((MedicationSectionHeaderViewHolder) holder).bindSectionHeader((MedicationsSection.LinkedMedication) item, theme);
            }
        } else if (holder instanceof HiddenMedicationsViewHolder) {
            ((HiddenMedicationsViewHolder) holder).bind(true, (List<String>) item, theme);
        } else if (holder instanceof MedicationAdminViewHolder) {
            // Example: the rows are header(0), medication(1), medication(2), group header(3),
            // medication(4). Position 1 follows the header, so it gets no divider; 2 follows a
            // medication, so it gets one; 4 follows a group header, so it gets none. Only 4 is
            // flagged as last. position - 1 is never negative, because the header row always holds
            // position 0.
            MedicationsSection.Medication medication = (MedicationsSection.Medication) item;
            // A divider separates a medication from the one above it.
            boolean followsMedication = getItemViewType(position - 1) == R.layout.event_details_medication_row;
            ((MedicationAdminViewHolder) holder).launchEventDetails(medication, encounterContext, position == rows.size() - 1, theme, listener, followsMedication);
            ((MedicationAdminViewHolder) holder).bindInlineEducation(medication, componentHost, encounterContext, fragment);
        }
    }
}
