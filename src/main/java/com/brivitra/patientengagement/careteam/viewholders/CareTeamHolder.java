/*
 * Base for care team row holders, each filling its views from an untyped item and the patient
 * context in bind.
 */
package com.brivitra.patientengagement.careteam.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;

public abstract class CareTeamHolder extends RecyclerView.ViewHolder {

    CareTeamHolder(View itemView){
        super(itemView);
    }

    public abstract void bind(Object data, PatientContext patientContext);
}
