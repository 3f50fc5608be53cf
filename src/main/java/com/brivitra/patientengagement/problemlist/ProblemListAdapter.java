/*
 * Flattens the encounter problems response into one item list for a RecyclerView: a header string
 * followed by that section's problems, first for the hospital section and then for the other
 * section. The item's class decides its view type, with a String giving a header cell and anything
 * else a problem cell, so items, getItemViewType and onBindViewHolder must stay in step. The list
 * is built once in the constructor and not changed afterwards.
 */
package com.brivitra.patientengagement.problemlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.problemlist.models.EncounterProblem;
import com.brivitra.patientengagement.problemlist.models.EncounterProblemsResponse;
import com.brivitra.patientengagement.problemlist.viewholder.EncounterSpecificProblemViewHolder;
import com.brivitra.patientengagement.problemlist.viewholder.ProblemListViewHolder;
import com.brivitra.patientengagement.problemlist.viewholder.SectionHeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of section headers (Strings) and problems: the encounter's problems, then the others.
 * An empty section has no header.
 */
public class ProblemListAdapter extends RecyclerView.Adapter<ProblemListViewHolder> {
    /**
     * View types; the item's class, not its position, picks one.
     */
    private static final int SECTION_HEADER = 0;
    private static final int PROBLEM = 1;

    /**
     * A mixed list of String headers and EncounterProblem rows, e.g. [hospital header, p1, p2,
     * other header, p3].
     */
    private final List<Object> items = new ArrayList<>();
    private final EncounterContext encounterContext;
    private final IComponentHost componentHost;
    private final Fragment fragment;

    public ProblemListAdapter(Context context, EncounterContext encounterContext, EncounterProblemsResponse problems, IComponentHost componentHost, Fragment fragment) {
        this.encounterContext = encounterContext;
        this.componentHost = componentHost;
        this.fragment = fragment;
        // The hospital section goes first, so its header, when present, sits at position 0.
        addSection(context.getString(R.string.wp_problemlist_hospital_header), problems.getHospitalProblems());
        addSection(context.getString(R.string.wp_problemlist_other_header), problems.getOtherProblems());
    }

    private void addSection(String header, List<EncounterProblem> problems) {
        // An empty section adds neither a header nor rows; the response getters never return null,
        // so no null check is needed.
        if (!problems.isEmpty()) {
            items.add(header);
            items.addAll(problems);
        }
    }

    @Override
    public ProblemListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == SECTION_HEADER) {
            // Header cells get the organization's theme, or null when the encounter context has no
            // organization.
            return new SectionHeaderViewHolder(inflater.inflate(R.layout.wp_problemlist_sectionheader, parent, false),
                    encounterContext.getOrganization() == null ? null : encounterContext.getOrganization().getTheme(), parent.getContext());
        }
        return new EncounterSpecificProblemViewHolder(inflater.inflate(R.layout.wp_problemlist_encounterspecific_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(ProblemListViewHolder holder, int position) {
        Object item = items.get(position);
        // A problem gets its title plus inline education, which needs the host, the encounter
        // context and the fragment.
        if (item instanceof EncounterProblem) {
            holder.bindTitle(((EncounterProblem) item).getName());
            holder.bindInlineEducation((EncounterProblem) item, componentHost, encounterContext, fragment);
        } else {
            holder.bindTitle((String) item);
            // Every header except the one at position 0 gets extra top padding; in [h1, p1, p2,
            // h2, p3], h2 at position 3 is padded. If the hospital section is empty, the other
            // header sits at 0 and gets none.
            if (position > 0) {
                ((SectionHeaderViewHolder) holder).applyTopPadding();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof String ? SECTION_HEADER : PROBLEM;
    }
}
