/*
 * Wraps a non-dismissable-by-touch alert dialog with an indeterminate progress bar, an optional
 * message and optional positive and negative buttons. Static helpers create it from argument
 * bundles and always register it under one tag, so each helper first dismisses whatever is already
 * under that tag and callers find, dismiss or test for it by tag alone. A LoadingDialogListener,
 * given through the helpers or taken from the host context on attach, receives button clicks and
 * the dialog's cancel and dismiss events.
 */
package com.brivitra.patientengagement.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class LoadingDialog extends DialogFragment {
    private static String KEY_CANCEL = "LoadingDialog$Cancel";
    private static String KEY_MESSAGE = "LoadingDialog$Message";
    private static String KEY_POSITIVE = "LoadingDialog$Positive";
    private static String KEY_NEGATIVE = "LoadingDialog$Negative";
    private static String LOADING_TAG = "LoadingDialog$Tag";

    /**
     * Set by the static helpers before show; onAttach runs after show commits, so a context that
     * implements the interface replaces it.
     */
    private LoadingDialogListener _listener;

    /**
     * Blank message or button texts are left out of the bundle, which onCreateDialog reads as hide
     * the message or omit the button.
     */
    public static LoadingDialog getInstance(boolean cancelable, String message, String positiveButtonText, String negativeButtonText){
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putBoolean(KEY_CANCEL, cancelable);
        if(!StringUtils.isNullOrWhiteSpace(message)) {
            args.putString(KEY_MESSAGE, message);
        }
        if(!StringUtils.isNullOrWhiteSpace(positiveButtonText)) {
            args.putString(KEY_POSITIVE, positiveButtonText);
        }
        if(!StringUtils.isNullOrWhiteSpace(negativeButtonText)) {
            args.putString(KEY_NEGATIVE, negativeButtonText);
        }
        dialog.setArguments(args);
        return dialog;
    }
    public static LoadingDialog getDefaultLoadingInstance(){
        return getInstance(false, null, null, null);
    }

    /**
     * Shows the loading indicator without being cancelable.
     * @param frag The fragment that is displaying the indicator
     */
    public static void showLoadingIndicator(Fragment frag){
        //dismiss any current resources
        dismissLoadingIndicator(frag);

        //show new
        LoadingDialog dialog = getDefaultLoadingInstance();
        // Reuses the single tag, so any earlier loading dialog has just been dismissed and at most
        // one is registered.
        dialog.show(frag.getFragmentManager(), LOADING_TAG);
    }

    /**
     * Shows the loading indicator without being cancelable.
     * @param fragmentManager FragmentManager to handle commits
     * @param listener LoadingDialogListener for OK and DialogCanceled
     */
    public static void showLoadingIndicator(FragmentManager fragmentManager, LoadingDialogListener listener){
        //dismiss any current resources
        dismissLoadingIndicator(fragmentManager);

        //show new
        LoadingDialog dialog = getDefaultLoadingInstance();
        // The listener must be set before show, because onActivityCreated wires it into the
        // dialog's cancel and dismiss callbacks.
        dialog.setListener(listener);
        dialog.show(fragmentManager, LOADING_TAG);
    }

    /**
     * General form with a message, buttons and a cancelable flag; it also replaces any dialog
     * already under the tag.
     */
    public static void showLoadingDialog(boolean cancelable, String message, String positiveButtonText, String negativeButtonText, FragmentManager fragmentManager, LoadingDialogListener listener){
        //dismiss any current resources
        dismissLoadingDialog(fragmentManager);

        //create and show new
        LoadingDialog dialog = getInstance(cancelable, message, positiveButtonText, negativeButtonText);
        dialog.setListener(listener);
        dialog.show(fragmentManager, LOADING_TAG);
    }

    /**
     * Dismiss the loading dialog if one exists and no
     * longer needed
     */
    public static void dismissLoadingIndicator(Fragment frag){
        // Looks up whatever fragment holds the shared tag and casts it, so only LoadingDialogs may
        // use that tag.
        LoadingDialog dialog = (LoadingDialog) frag.getFragmentManager().findFragmentByTag(LOADING_TAG);
        if(dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * Dismiss the loading dialog if one exists and no
     * longer needed
     */
    public static void dismissLoadingIndicator(FragmentManager fragmentManager){
        // Does nothing when no dialog is registered, so it is harmless to call repeatedly.
        LoadingDialog dialog = (LoadingDialog) fragmentManager.findFragmentByTag(LOADING_TAG);
        if(dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * Dismisses the loading dialog
     */
    public static void dismissLoadingDialog(FragmentManager fragmentManager){
        // Same lookup and dismissal as dismissLoadingIndicator(FragmentManager).
        LoadingDialog dialog = (LoadingDialog) fragmentManager.findFragmentByTag(LOADING_TAG);

        if(dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * Sees if the loading dialog is showing
     */
    public static boolean isShowing(FragmentManager fragmentManager){
        // Reports only that a fragment is registered under the tag, not whether its window is
        // visible.
        LoadingDialog dialog = (LoadingDialog) fragmentManager.findFragmentByTag(LOADING_TAG);
        return dialog != null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Lets a hosting context act as the listener without an explicit setListener call.
        if(context instanceof LoadingDialogListener){
            _listener = (LoadingDialogListener)context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.wp_loading_dialog, null);

        TextView message = (TextView)dialogLayout.findViewById(R.id.wp_loading_message);
        // The message view is hidden rather than left empty when no message was given.
        if(getArguments().containsKey(KEY_MESSAGE) && !StringUtils.isNullOrWhiteSpace(getArguments().getString(KEY_MESSAGE))){
            message.setText(getArguments().getString(KEY_MESSAGE));
        }
        else{
            message.setVisibility(View.GONE);
        }

        ProgressBar loadingProgress = (ProgressBar)dialogLayout.findViewById(R.id.Loading_Progress);
        loadingProgress.setIndeterminate(true);

        builder.setView(dialogLayout);

        // A button is added only when its text was supplied; with neither, the dialog has no
        // buttons and can be closed only by code or, when cancelable, by back.
        if(getArguments().containsKey(KEY_POSITIVE) && !StringUtils.isNullOrWhiteSpace(getArguments().getString(KEY_POSITIVE))) {
            builder.setPositiveButton(getArguments().getString(KEY_POSITIVE),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (_listener != null){
                                _listener.onPositiveDialogClicked();
                            }
                        }
            });
        }

        if(getArguments().containsKey(KEY_NEGATIVE) && !StringUtils.isNullOrWhiteSpace(getArguments().getString(KEY_NEGATIVE))) {
            builder.setNegativeButton(getArguments().getString(KEY_NEGATIVE),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (_listener != null){
                                _listener.onNegativeDialogClicked();
                            }
                        }
            });
        }
        return builder.create();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();
        setListenerMethods(dialog, _listener);

        // A missing bundle or flag means not cancelable; outside touches never cancel, even when
        // cancelable is true.
        if(getArguments() != null && getArguments().containsKey(KEY_CANCEL) && getArguments().getBoolean(KEY_CANCEL)) {
            setCancelable(true);
        }
        else{
            setCancelable(false);
        }

        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Forwards the dialog window's cancel and dismiss events to the listener captured at this
     * point; a later listener change does not reach them.
     */
    private void setListenerMethods(Dialog dialog, final LoadingDialogListener listener){
        //Map the interface methods to the dialog
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(listener != null){
                    listener.onDialogCanceled();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener != null){
                    listener.onDialogDismiss();

                }
            }
        });
    }

    /**
     * Private, so outside classes provide a listener only through the static show methods or by
     * being the host context.
     */
    private void setListener(LoadingDialogListener listener){
        //this should be used by the static methods only
        _listener = listener;
    }
    
    public interface LoadingDialogListener{
        void onDialogCanceled();

        void onDialogDismiss();

        void onNegativeDialogClicked();

        void onPositiveDialogClicked();
    }
}
