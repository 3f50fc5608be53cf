/*
 * Asks for the name of the person to share with in an alert dialog and reports the outcome to a
 * ShareTokenAlertListener. onCreateDialog builds the dialog from a layout that holds the text
 * field. onStart runs once the dialog is shown: it enables the request button only for non-blank
 * text, installs a text watcher that keeps the button in step, applies an input filter, and
 * focuses the field with the keyboard. The request button sends the typed name to
 * onConfirmTokenRequest, while the cancel button and a dialog cancel both send
 * onCancelTokenRequest.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

public class ShareTokenAlertFragment extends DialogFragment {
    /**
     * Set by the caller after newInstance; every callback checks it for null before using it.
     */
    private ShareTokenAlertListener listener;
    /**
     * Kept so that a repeated onStart can remove the previous watcher before adding a new one,
     * leaving exactly one attached.
     */
    private TextWatcher inputTextWatcher;

    public interface ShareTokenAlertListener {
        void onCancelTokenRequest();
        void onConfirmTokenRequest(String accessorName);
    }

    public static ShareTokenAlertFragment newInstance() {
        return new ShareTokenAlertFragment();
    }

    public void setListener(ShareTokenAlertListener listener) {
        this.listener = listener;
    }

    private Button getPositiveButton() {
        // Returns null when no dialog exists yet.
        AlertDialog dialog = (AlertDialog)getDialog();
        if (dialog == null) {
            return null;
        }
        return dialog.getButton(Dialog.BUTTON_POSITIVE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog with all the necessary configuration items
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.wp_share_everywhere_alert_title));
        builder.setMessage(getContext().getString(R.string.wp_share_everywhere_alert_message));
        builder.setView(R.layout.wp_sew2_request_token_alert_fragment);
        builder.setPositiveButton(R.string.wp_share_everywhere_alert_button_request, this::onPositiveClicked);
        builder.setNegativeButton(R.string.wp_share_everywhere_alert_button_cancel, this::onNegativeClicked);

        AlertDialog dialog = builder.create();
        // The tint is applied when the dialog is shown, because an AlertDialog's buttons do not
        // exist before then.
        dialog.setOnShowListener(di -> onDialogShow(dialog, di));
        return dialog;
    }

    private void onDialogShow(AlertDialog dialog, DialogInterface di) {
        applyButtonTint(dialog);
    }

    private void applyButtonTint(AlertDialog dialog) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without a theme, both buttons keep the platform's text colour.
        if (theme == null) {
            // nothing to do here
            return;
        }

        // The returned value is passed straight to setTextColor as a colour int.
        int tintColorId = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(tintColorId);
        }

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(tintColorId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set in onStart, after the dialog is shown, since the button is null before then; it is
        // enabled only for a non-blank name, and the text watcher keeps it in step.
        Button positiveButton = getPositiveButton();
        if (positiveButton != null) {
            // disable the Positive button while the text field is blank
            // it is re-enabled when the user types something into the text field
            EditText currentInput = findInputField();
            positiveButton.setEnabled(currentInput != null
                    && !StringUtils.isNullOrWhiteSpace(currentInput.getText()));
        }


        // Runs after the initial button state is set, so the watcher tracks typing from this point
        // on; setFilters replaces any existing filters with the single character-set filter.
        setupInputField();
        final EditText inputField = findInputField();
        if (inputField != null) {
            inputField.requestFocus();
            // Posted so that the keyboard request runs after the field has taken focus.
            inputField.post(() -> showKeyboard(inputField));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancelTokenRequest();
        }
    }

    private void onNegativeClicked(@NonNull DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onCancelTokenRequest();
        }
    }

    private void onPositiveClicked(@NonNull DialogInterface dialog,
                                   int which) {
        EditText inputField = findInputField();
        // Falls back to an empty name when the field cannot be found; the typed text is passed on
        // untrimmed.
        String accessorName = inputField != null ? inputField.getText().toString() : "";
        if (listener != null) {
            listener.onConfirmTokenRequest(accessorName);
        }
    }

    private EditText findInputField() {
        AlertDialog dialog = (AlertDialog) getDialog();
        if(dialog == null) {
            return null;
        }
        return (EditText) dialog.findViewById(R.id.wp_share_everywhere_alert_edittext);
    }

    private void setupInputField() {
        EditText inputField = findInputField();
        if (inputField == null) {
            return;
        }

        if (inputTextWatcher != null) {
            inputField.removeTextChangedListener(inputTextWatcher);
        }

        // enable the request button if the user entered something
        inputTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, text of only spaces keeps the button disabled, and any non-space
                // character enables it.
                boolean enableButton = !StringUtils.isNullOrWhiteSpace(s);
                Button positiveButton = getPositiveButton();

                if (positiveButton != null) {
                    positiveButton.setEnabled(enableButton);
                }
            }
        };
        inputField.addTextChangedListener(inputTextWatcher);

        InputFilter characterSetInputFilter = new CharacterSetInputFilter(getContext());
        InputFilter[] filters = new InputFilter[] { characterSetInputFilter };
        inputField.setFilters(filters);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            // The field background is recoloured only when a current organization theme exists.
            UiUtil.colorifyDrawable(getContext(), inputField.getBackground());
        }
    }

    private void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        // Announces the alert message to accessibility services after the keyboard is requested.
        editText.announceForAccessibility(getContext().getString(R.string.wp_share_everywhere_alert_message));
    }

}
