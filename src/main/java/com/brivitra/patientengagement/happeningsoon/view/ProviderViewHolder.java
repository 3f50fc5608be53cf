/*
 * Binds one provider row with the provider's name, image and chevron, and reports taps to a
 * selection listener. bindProvider hides the row when no provider is given. Otherwise it shows the
 * row, fills the views and attaches a listener that passes the bound provider back.
 */
package com.brivitra.patientengagement.happeningsoon.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.details.callbacks.ProviderSelectionListener;
import com.brivitra.patientengagement.happeningsoon.model.Provider;

public class ProviderViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private TextView nameView;
    private ProviderImageView imageView;
    private ImageView chevron;

    public ProviderViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        bindViews();
    }

    private void bindViews() {
        nameView = rootView.findViewById(R.id.event_details_appointment_provider_name);
        imageView = rootView.findViewById(R.id.event_details_appointment_provider_image);
        chevron = rootView.findViewById(R.id.event_details_appointment_provider_chevron);
    }

    public void bindProvider(final Provider provider, PatientContext patientContext, final ProviderSelectionListener listener) {
        // A null provider hides the row and returns before any views or listener are set.
        if (provider == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        // Set back to visible because a recycled row may have been hidden by an earlier null bind.
        rootView.setVisibility(View.VISIBLE);
        nameView.setText(provider.getName());
        imageView.setProviderImage(provider, provider.getName(), patientContext);
        // The listener captures this bind's provider, so a reused row reports the provider it
        // currently shows.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onProviderSelected(provider);
            }
        });
        // The chevron is tinted with the subtle text color through the shared helper on
        // TaskStatusViewHolder.
        TaskStatusViewHolder.tintIcon(chevron, itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
    }
}
