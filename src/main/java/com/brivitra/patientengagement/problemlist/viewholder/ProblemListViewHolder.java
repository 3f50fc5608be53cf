/*
 * Common base for the problem list's row holders, so one adapter can bind section headers and
 * problem rows through the same two calls, whatever each subclass does with them.
 */
package com.brivitra.patientengagement.problemlist.viewholder;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;

public abstract class ProblemListViewHolder extends RecyclerView.ViewHolder {
    /**
     * Package-private, so only holders in this package can extend the base.
     */
    ProblemListViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindInlineEducation(IInlineEducationSource source,
                             IComponentHost componentHost, 
                             EncounterContext eduEncounterContext,
                             Fragment fragmentHost);
    public abstract void bindTitle(String title);
}
