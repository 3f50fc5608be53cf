/*
 * Shows one care team member's details as a RecyclerView list. Row 0 is a header bound to the
 * whole details object, and each later row shows one string pair from the member's about-me items.
 * setData must be called before any rows appear, because both the header and the pairs come from
 * it and it triggers a full refresh.
 */
package com.brivitra.patientengagement.careteam.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.viewholders.ProviderBioHeaderHolder;
import com.brivitra.patientengagement.careteam.viewholders.ProviderQuestionHolder;
import com.brivitra.patientengagement.careteam.model.CareTeamMemberDetails;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;

public class ProviderBioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final PatientContext patientContext;
    private CareTeamMemberDetails data;
    /**
     * Pairs from data.getAboutMeItems; row n (n ≥ 1) shows element n - 1, so the list is offset by
     * one for the header.
     */
    private ArrayList<Pair<String, String>> providers;
    private boolean showHeader;

    public ProviderBioAdapter(PatientContext patientContext) {
        this.patientContext = patientContext;
    }

    public void setData(Context context, CareTeamMemberDetails data, boolean showHeader) {
        this.data = data;
        providers = data.getAboutMeItems(context, patientContext);
        this.showHeader = showHeader;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One header row when data is set, plus one row per pair; details with 3 pairs give 4
        // rows, and the count is 0 before setData.
        int count = 0;
        if (data != null) {
            count = 1;
        }
        if (providers != null) {
            count += providers.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header (type 0); onCreateViewHolder maps type 0 to the header
        // layout and every other type to the question layout.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Passed to the header holder so it can tell whether any pair rows follow it.
        boolean hasProviders = providers != null && providers.size() > 0;

        if (viewHolder instanceof ProviderBioHeaderHolder && data != null) {
            ProviderBioHeaderHolder holder = (ProviderBioHeaderHolder) viewHolder;
            holder.bind(data, showHeader, hasProviders, patientContext);
        } else if (viewHolder instanceof ProviderQuestionHolder && providers != null && position <= providers.size()) {
            ProviderQuestionHolder holder = (ProviderQuestionHolder) viewHolder;
            holder.bind(providers.get(position - 1));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.wp_careteam_providerbio_header, viewGroup, false);
            return new ProviderBioHeaderHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.wp_careteam_providerbio_question, viewGroup, false);
            return new ProviderQuestionHolder(view);
        }
    }
}
