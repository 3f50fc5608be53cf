package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;

/**
 * Plain alert and confirmation dialogs.
 */
public final class AlertDialogHelper {
    public interface AlertListener {
        void onButtonClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);
    }

    public interface DialogButtonListener {
        void onPositiveClick(DialogInterface dialog, int which);

        void onNegativeClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);
    }

    private AlertDialogHelper() {
    }

    public static AlertDialog showAlert(Context context, int messageRes) {
        return new AlertDialog.Builder(context).setMessage(messageRes).setPositiveButton(R.string.wp_generic_ok, null).show();
    }

    /** An alert with one button; a title of 0 shows none. */
    public static AlertDialog showAlert(Context context, int titleRes, int messageRes, int buttonRes, AlertListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(messageRes)
                .setPositiveButton(buttonRes, listener::onButtonClick).setOnDismissListener(listener::onDismiss);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        return builder.show();
    }

    /** A question with a confirming and a cancelling button; a title of 0 shows none. */
    public static AlertDialog showConfirmDialog(Context context, int titleRes, int messageRes, int positiveRes, int negativeRes, DialogButtonListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(messageRes)
                .setPositiveButton(positiveRes, listener::onPositiveClick)
                .setNegativeButton(negativeRes, listener::onNegativeClick)
                .setOnDismissListener(listener::onDismiss);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        return builder.show();
    }
}
