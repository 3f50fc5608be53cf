/*
 * Shows a row noting that medications are hidden from the event details. When the names of the
 * hidden medications are given, tapping the row lists them in a dialog. bind either hides the
 * whole row or shows it, applies the theme background, and picks the label and click behavior from
 * the list. The click listener keeps the list it was built with.
 */
package com.brivitra.patientengagement.happeningsoon.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;

import java.util.List;

public class HiddenMedicationsViewHolder extends RecyclerView.ViewHolder {
    private final TextView label;
    private final ImageView infoButton;

    public HiddenMedicationsViewHolder(@NonNull View itemView) {
        super(itemView);
        label = itemView.findViewById(R.id.event_details_hidden_medications_label);
        infoButton = itemView.findViewById(R.id.event_details_hidden_medications_info_button);
    }

    public void bind(boolean medicationsHidden, List<String> medications, IPETheme theme) {
        if(medicationsHidden == false) {
            itemView.setVisibility(View.GONE);
            return;
        }

        // Visibility is set back explicitly because a recycled holder may have been hidden by an
        // earlier bind.
        itemView.setVisibility(View.VISIBLE);
        if(theme != null) {
            itemView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        // A non-empty list gets the multi label, the info icon and a listener. A null or empty
        // list gets the all label, and the listener is cleared so a reused row does not open an
        // earlier list.
        if(medications != null && medications.size() > 0) {
            label.setText(R.string.wp_happening_soon_medications_hidden_multi);
            infoButton.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new MedicationsClickListener(medications));
        } else {
            label.setText(R.string.wp_happening_soon_medications_hidden_all);
            infoButton.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
        }
    }

    private static class MedicationsClickListener implements View.OnClickListener {
        private final List<String> medications;

        MedicationsClickListener(List<String> medications) {
            this.medications = medications;
        }

        @Override
        public void onClick(View view) {
            // Without a view context no dialog can be built, so the tap is ignored.
            if(view == null || view.getContext() == null) {
                return;
            }
            if(medications == null) {
                return;
            }
            Drawable drawable = view.getContext().getDrawable(R.drawable.wp_schedule_hide_medications_icon);
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle(R.string.wp_happening_soon_medications_hidden_header);
            // Each medication name goes on its own line of the message, so ["A", "B"] shows as two
            // lines.
            builder.setMessage(TextUtils.join("\n", medications));
            builder.setIcon(drawable);
            builder.setPositiveButton(
                    R.string.wp_generic_ok,
                    new DialogInterface.OnClickListener() {
                        // The OK button only closes the dialog.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
