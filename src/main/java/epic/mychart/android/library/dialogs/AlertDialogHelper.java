/*
 * Static builders that create an AlertDialog, show it at once and return it, in resource-ID and
 * string variants. Each listener interface maps its methods onto the builder's button and dismiss
 * callbacks, so callers hear about the click and also the later dismissal. show is the shared core
 * for two-button string dialogs, and showChoiceDialog and showFromResources build on it.
 */
package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;

/**
 * Plain alert and confirmation dialogs.
 */
public final class AlertDialogHelper {
    /**
     * For one-button alerts: onButtonClick handles the button, and onDismiss runs afterwards
     * however the dialog closes.
     */
    public interface AlertListener {
        void onButtonClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);
    }

    /**
     * For two-button dialogs: one method per button, plus onDismiss, which also follows a button
     * click because the buttons close the dialog.
     */
    public interface DialogButtonListener {
        void onPositiveClick(DialogInterface dialog, int which);

        void onNegativeClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);
    }

    private AlertDialogHelper() {
    }

    public static AlertDialog showAlert(Context context, int messageRes) {
        // The OK button has no listener; it only closes the dialog.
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

    /**
     * Same shape as AlertListener, for the string-based showDialog.
     */
    public interface DialogActionListener {
        void onClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);
    }

    public static AlertDialog showAlert(Context context, String message) {
        return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.wp_generic_ok, null).show();
    }

    public static AlertDialog showAlert(Context context, int titleRes, int messageRes) {
        // Unlike the five-argument form, this one always sets the title.
        return new AlertDialog.Builder(context).setTitle(titleRes).setMessage(messageRes).setPositiveButton(R.string.wp_generic_ok, null).show();
    }

    public static AlertDialog showMessage(Context context, String message) {
        // Same as showAlert with a string.
        return showAlert(context, message);
    }

    /** A message with one button; a null title shows none. */
    public static AlertDialog showDialog(Context context, String title, String message, String button, DialogActionListener listener) {
        // An empty title is passed on as it is, unlike in show, which skips it.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(button, listener::onClick).setOnDismissListener(listener::onDismiss).show();
    }

    /** A question with two answers. */
    public static AlertDialog show(Context context, String title, String message, String positive, String negative, DialogButtonListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(positive, listener::onPositiveClick)
                .setNegativeButton(negative, listener::onNegativeClick)
                .setOnDismissListener(listener::onDismiss);
        // Both null and empty titles are skipped.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        return builder.show();
    }

    public static AlertDialog showChoiceDialog(Context context, String title, String message, String positive, String negative, boolean cancelable, DialogButtonListener listener) {
        AlertDialog dialog = show(context, title, message, positive, negative, listener);
        // Set after show, so it applies to the dialog already on screen. false stops back presses
        // and outside taps from closing it.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** A question with two answers from resources; a title of 0 shows none. */
    public static AlertDialog showFromResources(Context context, int titleRes, int messageRes, int positiveRes, int negativeRes, DialogButtonListener listener) {
        // Resources are resolved here and passed to show, so an empty title string is also skipped
        // there.
        return show(context, titleRes == 0 ? null : context.getString(titleRes), context.getString(messageRes),
                context.getString(positiveRes), context.getString(negativeRes), listener);
    }
}
