/*
 * Common base for the holders this adapter builds. The type parameter records what each subclass
 * binds, and the package-private constructor means only classes in this package can extend it.
 */
package com.brivitra.patientengagement.medications.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MedicationViewHolder<T> extends RecyclerView.ViewHolder {
    MedicationViewHolder(View view) {
        super(view);
    }
}
