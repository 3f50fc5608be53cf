/*
 * Shows a label that opens a single-choice dialog of message recipients. Choosing a row calls
 * selectItem, which lets the base picker record the choice and loads that recipient's image into
 * the given provider image view. The dialog is built once on the first showPicker call, with the
 * currently selected index pre-checked, and is reused on later calls.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.customviews.SingleChoicePicker;

/**
 * A dialog that pops up to select a recipient.
 */
public class RecipientPickerDialog extends SingleChoicePicker<MessageRecipient> {

    /**
     * This view is updated with the recipient's image on every in-range selection.
     */
    private ProviderImageView providerImage;

    public RecipientPickerDialog(TextView label, int labelResId, ProviderImageView image) {
        super(label, labelResId);

        this.providerImage = image;
    }

    @Override
    protected String getItemLabel(int index) {
        return this.items.get(index).getDisplayName();
    }

    @Override
    public void selectItem(int index) {
        super.selectItem(index);

        // The base class handles every index, but only an index inside the list, so not -1 for
        // example, loads a recipient image.
        if (index >= 0 && index < getItemCount()) {
            MessageRecipient recipient = this.items.get(index);
            providerImage.loadRecipientImage(recipient, recipient.getDisplayName());
        }
    }

    @Override
    protected int getItemCount() {
        return this.items.size();
    }

    public ProviderImageView getProviderImage() {
        return providerImage;
    }

    @Override
    public void showPicker(final Activity activity, View view) {
        // The dialog is built only on the first call and reused afterwards.
        if (dialog == null)
        {
            // Build a new dialog with a singleChoice adapter.
            RecipientChoiceAdapter adapter = new RecipientChoiceAdapter(activity, this.items);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(titleResId));

            // The row at selectedIndex starts checked when the dialog is built.
            builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // A tap records the selection through selectItem and then closes the dialog.
                    selectItem(which);
                    dialog.dismiss();
                }
            });

            dialog = builder.create();
            // Ties the dialog to the activity that first showed it.
            dialog.setOwnerActivity(activity);
        }

        dialog.show();
    }


}
