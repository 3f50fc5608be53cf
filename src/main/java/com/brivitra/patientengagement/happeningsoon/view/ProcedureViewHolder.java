/*
 * Binds one procedure row: its name and, when the source supplies one, an inline education view
 * that the whole row opens on tap. bindProcedure or setName fills the name. bindInlineEducation
 * shows or hides the education view based on what setInlineEducationSource returns.
 */
package com.brivitra.patientengagement.happeningsoon.view;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.model.Procedure;

public class ProcedureViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView;
    private InlineEducationView inlineEducationView;
    private ConstraintLayout container;

    public ProcedureViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.event_details_appointment_procedure_name);
        inlineEducationView = itemView.findViewById(R.id.event_details_appointment_procedure_inlineeducation);
        container = itemView.findViewById(R.id.event_details_appointment_container);
    }

    public void bindInlineEducation(final IInlineEducationSource source, final IComponentHost componentHost, EncounterContext encounterContext, Fragment fragment) {
        // The same encounter context is passed for two parameters. A true result means the view
        // has content, and only then is the row made visible and clickable.
        if (inlineEducationView.setInlineEducationSource(source, componentHost, encounterContext, encounterContext, fragment)) {
            inlineEducationView.setVisibility(View.VISIBLE);
            // Taps anywhere in the container are forwarded to the education view's own click
            // handling.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inlineEducationView.onInlineEducationViewClick();
                }
            });
        } else {
            // When the source yields nothing, the education view is hidden and no listener is set
            // here.
            inlineEducationView.setVisibility(View.GONE);
        }
    }

    public void bindProcedure(Procedure procedure) {
        nameView.setText(procedure.getName());
    }

    public void setName(String name)
    {
        nameView.setText(name);
    }
}
