/*
 * Shows a numeric keypad dialog for a fixed-length passcode and checks the passcode against the
 * hosting application. Each digit button goes through onDigitButtonClicked to appendDigit, which
 * builds up a password-masked field. When the field reaches passcodeLength, the passcode goes to
 * attemptPasscodeLogin, which calls tryPasscodeLogin and reports success or lockout to the
 * PasscodeCallback. The tint color and org id travel in the arguments bundle set by newInstance.
 * setListener must be called before a full passcode can be entered, because the success and
 * lockout paths call the listener directly.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;

public class PasscodeDialogFragment extends DialogFragment {
    /**
     * A static, mutable field shared by every instance. appendDigit stops accepting digits at this
     * length and starts a login attempt exactly when the length is reached.
     */
    public static int passcodeLength = 4;
    private TextView passcodePrompt;
    private EditText passcodeText;
    private PasscodeCallback listener;
    /**
     * Used both to attach click listeners and to tint the keys. appendDigit maps a view id to its
     * digit by comparing ids, not by position in this array.
     */
    private static final int[] passcodeButtonIds = new int[] {
            R.id.Passcode_Button0,
            R.id.Passcode_Button1,
            R.id.Passcode_Button2,
            R.id.Passcode_Button3,
            R.id.Passcode_Button4,
            R.id.Passcode_Button5,
            R.id.Passcode_Button6,
            R.id.Passcode_Button7,
            R.id.Passcode_Button8,
            R.id.Passcode_Button9};
    
    public static PasscodeDialogFragment newInstance(int tintColor, String orgId) {
        PasscodeDialogFragment frag = new PasscodeDialogFragment();
        Bundle args = new Bundle();
        args.putInt("tintColorKey", tintColor);
        args.putString("orgId", orgId);

        frag.setArguments(args);
        return frag;
    }

    /**
     * Drops one character from the end, for example "123" becomes "12". An empty field is left
     * unchanged.
     */
    private void deleteLastDigit() {
        @SuppressWarnings("ConstantConditions")
        String currText = passcodeText.getText().toString();
        if (currText.length() == 0) {
            return;
        }

        String newText =  currText.substring(0, currText.length() - 1);
        passcodeText.setText(newText);
    }

    private void initViews(View theView) {
        ConstraintLayout constraintLayoutView = theView.findViewById(R.id.Passcode_Layout);
        passcodePrompt = theView.findViewById(R.id.Passcode_Prompt);
        passcodePrompt.setText(R.string.wp_login_passcode_prompt);

        passcodeText = theView.findViewById(R.id.Passcode_Text);
        ImageButton clearButton = theView.findViewById(R.id.Passcode_Button_Clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteLastDigit();
            }
        });

        // applyTint colors only the divider and the digit buttons. The prompt, the entry text and
        // the clear icon are tinted separately below.
        applyTint(theView, getTintColor());

        passcodePrompt.setTextColor(getTintColor());
        passcodeText.setTextColor(getTintColor());
        clearButton.setColorFilter(getTintColor());

        passcodeText.setTextColor(getTintColor());
        // The password variation masks each entered digit on screen.
        passcodeText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        for (int i = 0; i < passcodeButtonIds.length; i++) {
            // Every digit key is looked up inside the constraint layout and routed through the
            // same handler, which reads the pressed view's id.
            constraintLayoutView.findViewById(passcodeButtonIds[i]).setOnClickListener(this::onDigitButtonClicked);
        }
    }

    private void applyTint(View theView, int tintColor) {
        View passcodeDivider = theView.findViewById(R.id.passcode_divider);
        passcodeDivider.setBackgroundColor(tintColor);

        for (int buttonId : passcodeButtonIds) {
            ((Button) theView.findViewById(buttonId)).setTextColor(tintColor);
        }
    }

    /**
     * Attempt to log the user in with the supplied passcode.
     * @param passcode the passcode the user has entered
     * */
    private void attemptPasscodeLogin(String passcode) {
        IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();

        // With no hosting application the dialog just closes, and the listener is not told.
        if(app == null) {
            dismiss();

            return;
        }

        // The result code selects the branch below: -1 means the login succeeded, 0 means locked
        // out, and any other value is shown to the user as a count.
        final int failureNum = app.tryPasscodeLogin(getContext(), getOrgId(), passcode);

        if (failureNum == -1) {
            // On success the stored username and device token for this org are passed to the
            // listener before the dialog closes.
            String username = app.getDeviceTokenLoginUsername(getOrgId());
            String loginToken = app.getDeviceLoginToken(getOrgId());
            listener.onDeviceLogin(username, loginToken);
            dismiss();
        } else {
            // Every failure empties the field after a delay. Until then the field still holds the
            // full passcode, so appendDigit ignores extra key presses.
            clearInputDelayed();

            if (failureNum == 0) {
                // For lockout the dialog is dismissed first, and then the listener is notified.
                dismiss();
                listener.onPasscodeLockedOut();
            } else {
                // For example, a failureNum of 2 selects the plural form for quantity 2 and fills
                // in "2" as the format argument.
                String attemptText = getResources().getQuantityString(R.plurals.wp_login_wrong_passcode_attempts, failureNum, String.valueOf(failureNum));
                passcodePrompt.setText(attemptText);
                // Moves accessibility focus to the prompt and announces the new text, so
                // screen-reader users hear about the failed attempt.
                passcodePrompt.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                passcodePrompt.announceForAccessibility(attemptText);
            }
        }
    }

    private void clearInputDelayed() {
        // The no-argument Handler binds to the Looper of the calling thread, here the UI thread
        // that ran the click handler.
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                passcodeText.setText("");
            }
        };

        // Clears the field 300 ms later.
        handler.postDelayed(r, 300);
    }

    private void appendDigit(View view) {
        // Once the field is full, further digits are dropped. For example, with a length of 4 a
        // fifth press does nothing.
        if (passcodeText.getText().toString().length() >= passcodeLength) {
            return;
        }

        // A view id that matches no digit button leaves this empty, so nothing is appended and no
        // login is attempted by that click.
        String digit = "";
        int id = view.getId();
        if (id == R.id.Passcode_Button0) {
            digit = "0";
        } else if (id == R.id.Passcode_Button1) {
            digit = "1";
        } else if (id == R.id.Passcode_Button2) {
            digit = "2";
        } else if (id == R.id.Passcode_Button3) {
            digit = "3";
        } else if (id == R.id.Passcode_Button4) {
            digit = "4";
        } else if (id == R.id.Passcode_Button5) {
            digit = "5";
        } else if (id == R.id.Passcode_Button6) {
            digit = "6";
        } else if (id == R.id.Passcode_Button7) {
            digit = "7";
        } else if (id == R.id.Passcode_Button8) {
            digit = "8";
        } else if (id == R.id.Passcode_Button9) {
            digit = "9";
        }
        passcodeText.append(digit);
        @SuppressWarnings("ConstantConditions")
        String newPasscode = passcodeText.getText().toString();
        // Triggers the login only on the press that brings the length exactly to passcodeLength.
        if (newPasscode.length() == passcodeLength) {
            attemptPasscodeLogin(newPasscode);
        }
    }

    /**
     * Implemented by the host to receive the outcome of a passcode attempt: a username and token
     * on success, or a lockout notice.
     */
    public interface PasscodeCallback {
        void onDeviceLogin(String username, String loginToken);
        void onPasscodeLockedOut();
    }

    private String getOrgId() {
        return getArguments().getString("orgId");
    }

    private void onDigitButtonClicked(View view) {
        appendDigit(view);
    }

    private int getTintColor() {
        return getArguments().getInt("tintColorKey");
    }

    /**
     * The listener is kept only in this field and not in the arguments bundle.
     */
    public void setListener(PasscodeCallback listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View theView = requireActivity().getLayoutInflater().inflate(R.layout.wp_login_enter_passcode, null);

        // Views are wired up and tinted before the builder receives the view.
        initViews(theView);
        builder.setView(theView).setNegativeButton(R.string.wp_generic_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel closes the dialog without calling the listener.
                getDialog().cancel();
            }
        });

        return builder.create();
    }
}
