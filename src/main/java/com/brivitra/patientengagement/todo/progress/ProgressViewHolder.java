/*
 * Base holder for progress-tab rows; the adapter calls bindItem with each row's model, and
 * subclasses fill their views from it.
 */
package com.brivitra.patientengagement.todo.progress;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Parent ViewHolder class for the Progress tab
 */
public abstract class ProgressViewHolder<T> extends RecyclerView.ViewHolder {
    public ProgressViewHolder(View view) {
        super(view);
    }

    public abstract void bindItem(@NonNull T item);
}
