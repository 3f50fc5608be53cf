/*
 * Listens to the relink dialog. The positive button sets the fragment's relinkRequested flag, and
 * dismissal resumes loading through finishLoading with the callback's openLinks value, so loading
 * continues once the dialog is dismissed.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.AlertDialogHelper;

class RelinkDialogListener implements AlertDialogHelper.DialogButtonListener
{

    final FlowsheetGoogleFitCallback callback;

    RelinkDialogListener(FlowsheetGoogleFitCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int button)
    {
        // There's no action here
    }

    @Override
    public void onPositiveClick(DialogInterface dialog, int button)
    {
        callback.fragment.relinkRequested = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        callback.fragment.finishLoading(callback.openLinks);
    }

}
