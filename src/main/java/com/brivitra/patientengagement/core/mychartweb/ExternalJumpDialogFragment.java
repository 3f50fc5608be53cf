package com.brivitra.patientengagement.core.mychartweb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;

/**
 * DialogFragment which alerts the user to an external jump that may require leaving the app.
 */
public class ExternalJumpDialogFragment extends DialogFragment {

    /**
     * Enumerates possible actions to take when exiting the app.
     */
    public enum Action {
        /** Opens an application registered to handle the URI. */
        LAUNCH_APP(0),
        /** Downloads a file from a URI. */
        DOWNLOAD_FILE(1);

        private int value;
        Action(int value) {
            this.value = value;
        }

        /**
         * Maps the stored int back to an Action; any unknown value yields null, which
         * onCreateDialog handles by leaving the message and button labels unset.
         */
        private static Action fromValue(int value) {
            switch (value) {
                case 0: return LAUNCH_APP;
                case 1: return DOWNLOAD_FILE;
                default: return null;
            }
        }
    }

    /**
     * Implement to receive button clicks from the Fragment.
     */
    public interface Listener {
        /**
         * Called when the user clicks the "Yes" button to continue the external jump.
         * @param action the action taken when continuing.
         * @param targetUri URI for the external jump target.
         * @param downloadFileArgs arguments used to communicate with the download manager.  May be
         *                         null if {@link Action#DOWNLOAD_FILE} was not passed.
         */
        void onYesClicked(Action action, Uri targetUri, FileDownloadArgs downloadFileArgs);
        /**
         * Called when the user clicks the "No" button to cancel the external jump.
         * @param targetUri URI for the external jump target.
         */
        void onNoClicked(Uri targetUri);
    }

    /**
     * Keys shared by the argument bundle and the saved instance state bundle.
     */
    private static final String ACTION_KEY = "ExternalJumpDialogFragment.ACTION_KEY";
    private static final String TARGET_URI_KEY = "ExternalJumpDialogFragment.TARGET_URI_KEY";
    private static final String FILE_ARGS_KEY = "ExternalJumpDialogFragment.FILE_ARGS_KEY";

    private Action _action;
    private Uri _targetUri;
    private FileDownloadArgs _fileDownloadArgs;
    private Listener _listener;

    /**
     * Create a new instance of the dialog fragment.
     * @param action the action to be taken when the dialog is accepted.
     * @param targetUri the URI of the external jump.
     * @param fileDownloadArgs optional arguments for downloading a file from the target URI.
     * @return a new instance of {@link ExternalJumpDialogFragment} with all needed args.
     */
    public static ExternalJumpDialogFragment newInstance(Action action, Uri targetUri, FileDownloadArgs fileDownloadArgs) {
        // Action must be non-null here, since its value is read unconditionally; target URI and
        // file args may be null.
        Bundle args = new Bundle();
        args.putInt(ACTION_KEY, action.value);
        args.putParcelable(TARGET_URI_KEY, targetUri);
        args.putParcelable(FILE_ARGS_KEY, fileDownloadArgs);

        ExternalJumpDialogFragment fragment = new ExternalJumpDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the listener delegated for ok/cancel callbacks
     * @param listener callback listener
     */
    public void setListener(Listener listener) {
        _listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores from saved state first, but the arguments bundle below overrides it whenever
        // the URI or file args are missing.
        if (savedInstanceState != null) {
            _action = Action.fromValue(savedInstanceState.getInt(ACTION_KEY));
            _targetUri = savedInstanceState.getParcelable(TARGET_URI_KEY);
            _fileDownloadArgs = savedInstanceState.getParcelable(FILE_ARGS_KEY);
        }
        // The file args are null for LAUNCH_APP, so this branch always reloads from the arguments
        // in that case, replacing any restored action.
        if ((_targetUri == null || _fileDownloadArgs == null) && getArguments() != null) {
            //Get the args passed in, if savedInstanceState is missing data.
            _action = Action.fromValue(getArguments().getInt(ACTION_KEY));
            _targetUri = getArguments().getParcelable(TARGET_URI_KEY);
            _fileDownloadArgs = getArguments().getParcelable(FILE_ARGS_KEY);
        }
        // A target fragment that implements Listener replaces any listener set through
        // setListener, and keeps callbacks working after recreation, when setListener's value is
        // lost.
        if (getTargetFragment() instanceof ExternalJumpDialogFragment.Listener) {
            _listener = (ExternalJumpDialogFragment.Listener) getTargetFragment();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // These stay 0 when the action is null, so the buttons get no label resource.
        int confirmId = 0;
        int cancelId = 0;
        // Not cancelable, so the dialog is left only through the Yes or No buttons.
        setCancelable(false);

        if (_action != null) {
            switch (_action) {
                case DOWNLOAD_FILE: {
                    alertDialogBuilder.setMessage(R.string.wp_core_mychartweb_download);
                    confirmId = R.string.wp_core_mychartweb_download_yes;
                    cancelId = R.string.wp_core_mychartweb_download_no;
                    break;
                }
                case LAUNCH_APP:
                default: {
                    // Without a target URI, the launch dialog shows no message at all.
                    if (_targetUri != null) {
                        alertDialogBuilder.setMessage(getString(R.string.wp_core_mychartweb_opennewapp, _targetUri.toString()));
                    }
                    confirmId = R.string.wp_core_mychartweb_opennewapp_yes;
                    cancelId = R.string.wp_core_mychartweb_opennewapp_no;
                    break;
                }
            }
        }
        alertDialogBuilder.setPositiveButton(confirmId, (dialogInterface, i) -> {
            onYesClick();
        });
        alertDialogBuilder.setNegativeButton(cancelId, (dialogInterface, i) -> {
            onNoClick();
        });

        return alertDialogBuilder.create();
    }

    /**
     * The callback to run when the user taps the "yes" button.
     */
    private void onYesClick() {
        // With a listener, dismissing is left to the listener; without one, the dialog just
        // closes.
        if (_listener != null) {
            _listener.onYesClicked(_action, _targetUri, _fileDownloadArgs);
        } else {
            dismiss();
        }
    }

    /**
     * The callback to run when the user taps the "no" button.
     */
    private void onNoClick() {
        if (_listener != null) {
            _listener.onNoClicked(_targetUri);
        } else {
            dismiss();
        }
    }
}
