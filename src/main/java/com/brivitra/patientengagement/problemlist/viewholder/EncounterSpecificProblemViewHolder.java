/*
 * Binds one problem row: the title text, plus an inline education view whose visibility and
 * whole-cell tap handler depend on whether the education source could be set. The three child
 * views are looked up once in the constructor and reused on every later bind of this holder.
 */
package com.brivitra.patientengagement.problemlist.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.problemlist.R;

public class EncounterSpecificProblemViewHolder extends ProblemListViewHolder {

    private final TextView problemText;
    private final InlineEducationView inlineEducationView;
    private final ConstraintLayout cellLayout;

    public EncounterSpecificProblemViewHolder(View itemView) {
        super(itemView);
        problemText = itemView.findViewById(R.id.wp_problemlist_encounterspecific_problemtext);
        inlineEducationView = itemView.findViewById(R.id.wp_problemlist_inlineeducation);
        cellLayout = itemView.findViewById(R.id.wp_problemlist_cell);
    }

    @Override
    public void bindInlineEducation(IInlineEducationSource source, IComponentHost componentHost, EncounterContext eduEncounterContext, Fragment fragmentHost) {
        // The boolean result picks the branch. When it is true, a tap anywhere on the cell is
        // forwarded to the education view, so the row and the view open the same content. The
        // encounter context fills both of the two context arguments.
        if (inlineEducationView.setInlineEducationSource(source, componentHost, eduEncounterContext, eduEncounterContext, fragmentHost)) {
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inlineEducationView.onInlineEducationViewClick();
                }
            });
            inlineEducationView.setVisibility(View.VISIBLE);
        }
        else {
            // GONE rather than INVISIBLE, so a row without education takes no space for the view.
            // A recycled holder may carry a listener from an earlier bind, so it is cleared here.
            inlineEducationView.setVisibility(View.GONE);
            cellLayout.setOnClickListener(null);
        }
    }

    @Override
    public void bindTitle(String title) {
        problemText.setText(title);
    }
}
