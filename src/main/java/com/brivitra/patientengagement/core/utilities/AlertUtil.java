package com.brivitra.patientengagement.core.utilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;

/**
 * Used to Display Alerts
 */

public class AlertUtil {
    /**
     * Returns an AlertDialogFragment with {@code title}, {@code message}, and cancellability
     * @param context Context to create the Fragment with
     * @param organizationContext Organization Context to create the Fragment with
     * @param title Title of the AlertDialogFragment
     * @param message Message of the AlertDialogFragment
     * @param cancelable Whether the AlertDialogFragment is cancelable
     * @return The new AlertDialogFragment
     */
    public static AlertDialogFragment makeAlertFragment(Context context, OrganizationContext organizationContext, String title, String message, Boolean cancelable) {
        // The theme is null when the organization is missing. The buttons then keep their default
        // colors.
        IPETheme theme = organizationContext != null && organizationContext.getOrganization() != null ? organizationContext.getOrganization().getTheme() : null;

        return makeAlertFragment(context, theme, title, message, cancelable);
    }

    /**
     * Returns an AlertDialogFragment with {@code title}, {@code message}, cancellability, and theme
     * @param context Context to create the Fragment with
     * @param theme IPETheme to create the Fragment with
     * @param title Title of the AlertDialogFragment
     * @param message Message of the AlertDialogFragment
     * @param cancelable Whether the AlertDialogFragment is cancelable
     * @return The new AlertDialogFragment
     */
    public static AlertDialogFragment makeAlertFragment(Context context, IPETheme theme, String title, String message, Boolean cancelable) {
        return AlertDialogFragment.newInstance(context, theme, title, message, cancelable, false);
    }

    /**
     * Returns an AlertDialogFragment with {@code title}, {@code message}, cancellability, and theme
     * @param context Context to create the Fragment with
     * @param theme IPETheme to create the Fragment with
     * @param title Title of the AlertDialogFragment
     * @param message Message of the AlertDialogFragment
     * @param cancelable Whether the AlertDialogFragment is cancelable
     * @param alwaysInLTR Whether the message should be displayed in LTR
     * @return The new AlertDialogFragment
     */
    public static AlertDialogFragment makeAlertFragment(Context context, IPETheme theme, String title, String message, Boolean cancelable, Boolean alwaysInLTR) {
        return AlertDialogFragment.newInstance(context, theme, title, message, cancelable, alwaysInLTR);
    }

    /**
     * A DialogFragment that allows the addition of buttons after it has been constructed.
     */
    public static class AlertDialogFragment extends DialogFragment {
        private DialogInterface.OnClickListener _buttonListener;
        private DialogInterface.OnClickListener _positiveButtonListener;
        private DialogInterface.OnClickListener _negativeButtonListener;
        private DialogInterface.OnClickListener _neutralButtonListener;

        private static final String ARG_KEY_ALWAYS_IN_LTR = "alwaysInLTR";
        private static final String ARG_KEY_TITLE = "title";
        private static final String ARG_KEY_MESSAGE = "message";
        private static final String ARG_KEY_BUTTON_TITLE = "buttonTitle";
        private static final String ARG_KEY_POSITIVE_BUTTON_TITLE = "positiveButtonTitle";
        private static final String ARG_KEY_NEGATIVE_BUTTON_TITLE = "negativeButtonTitle";
        private static final String ARG_KEY_NEUTRAL_BUTTON_TITLE = "neutralButtonTitle";
        private static final String ARG_KEY_BUTTON_COLOR = "buttonColor";
        private static final String ARG_KEY_POSITIVE_BUTTON_COLOR = "positiveButtonColor";
        private static final String ARG_KEY_NEGATIVE_BUTTON_COLOR = "negativeButtonColor";
        private static final String ARG_KEY_NEUTRAL_BUTTON_COLOR = "neutralButtonColor";

        /**
         * @param context Current Context
         * @param theme Theme to format the Dialog with
         * @param title Title of the Dialog
         * @param message Message of the Dialog
         * @param cancelable Whether the Dialog should be cancelable
         * @param alwaysInLTR Whether the message should be displayed in LTR
         * @return A new AlertDialogFragment
         */
        static AlertDialogFragment newInstance(Context context, IPETheme theme, String title, String message, Boolean cancelable, Boolean alwaysInLTR) {
            // Title, message, flags and colors go into the arguments so they survive recreation.
            // The button listeners are plain fields and do not survive it.
            AlertDialogFragment fragment = new AlertDialogFragment();
            Bundle args = new Bundle();

            args.putString(ARG_KEY_TITLE, title);
            args.putString(ARG_KEY_MESSAGE, message);
            args.putBoolean(ARG_KEY_ALWAYS_IN_LTR, alwaysInLTR);

            // Without a theme no color keys are stored. getInt later returns 0, which
            // setButtonColors treats as "leave the default".
            if(theme != null) {
                int tintColor = theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
                args.putInt(ARG_KEY_BUTTON_COLOR, tintColor);
                args.putInt(ARG_KEY_POSITIVE_BUTTON_COLOR, tintColor);
                args.putInt(ARG_KEY_NEUTRAL_BUTTON_COLOR, tintColor);
                args.putInt(ARG_KEY_NEGATIVE_BUTTON_COLOR, theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR));
            }

            fragment.setArguments(args);

            fragment.setCancelable(cancelable);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // With no arguments, a blank dialog is shown.
            if(getArguments() == null) {
                return builder.create();
            }

            String title = getArguments().getString(ARG_KEY_TITLE);
            String message = getArguments().getString(ARG_KEY_MESSAGE);
            String buttonText = getArguments().getString(ARG_KEY_BUTTON_TITLE);
            String positiveButtonText = getArguments().getString(ARG_KEY_POSITIVE_BUTTON_TITLE);
            String negativeButtonText = getArguments().getString(ARG_KEY_NEGATIVE_BUTTON_TITLE);
            String neutralButtonText = getArguments().getString(ARG_KEY_NEUTRAL_BUTTON_TITLE);
            boolean isAlwaysInLTR = getArguments().getBoolean(ARG_KEY_ALWAYS_IN_LTR);

            builder.setTitle(title);

            builder.setMessage(message);

            // addButton and addPositiveButton share the positive slot. If both are set, the
            // positive one is applied last and wins.
            if(!StringUtils.isNullOrWhiteSpace(buttonText)) {
                builder.setPositiveButton(buttonText, _buttonListener);
            }

            if(!StringUtils.isNullOrWhiteSpace(positiveButtonText)) {
                builder.setPositiveButton(positiveButtonText, _positiveButtonListener);
            }

            if(!StringUtils.isNullOrWhiteSpace(negativeButtonText)) {
                builder.setNegativeButton(negativeButtonText, _negativeButtonListener);
            }

            if(!StringUtils.isNullOrWhiteSpace(neutralButtonText)) {
                builder.setNeutralButton(neutralButtonText, _neutralButtonListener);
            }

            final AlertDialog dialog = builder.create();

            // Dialog buttons exist only once the dialog is shown, so their colors are set in this
            // listener.
            dialog.setOnShowListener(dialogInterface -> {
                setButtonColors(dialog);

                // Forces right-to-left message text in RTL resources unless the caller asked for
                // LTR.
                if(getContext() != null && !isAlwaysInLTR && getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)){
                    TextView textView = dialog.findViewById(android.R.id.message);

                    if(textView != null){
                        textView.setTextDirection(View.TEXT_DIRECTION_RTL);
                    }
                }
            });

            return dialog;
        }

        /**
         * Adds a single button to the AlertDialogFragment
         * @param buttonText Text to display on the button
         * @param listener Listener for when the button is clicked
         */
        public void addButton(String buttonText, DialogInterface.OnClickListener listener) {
            // Buttons must be added before onCreateDialog runs, since it reads the titles from the
            // arguments.
            if(getArguments() != null) {
                getArguments().putString(ARG_KEY_BUTTON_TITLE, buttonText);
            }

            _buttonListener = listener;
        }

        /**
         * Adds an "OK" button to the AlertDialogFragment
         * @param context Context to populate the button with
         * @param listener Listener for when the button is clicked
         */
        public void addOKButton(Context context, DialogInterface.OnClickListener listener) {
            // The OK button takes the single-button slot, so it is also a positive button.
            addButton(context.getString(R.string.wp_generic_ok), listener);
        }

        /**
         * Add a positive button to the AlertDialogFragment
         * @param buttonText Text to display on the button
         * @param listener Listener for when the button is clicked
         */
        public void addPositiveButton(String buttonText, DialogInterface.OnClickListener listener) {
            if(getArguments() != null) {
                getArguments().putString(ARG_KEY_POSITIVE_BUTTON_TITLE, buttonText);
            }

            _positiveButtonListener = listener;
        }

        /**
         * Add a negative button to the AlertDialogFragment
         * @param buttonText Text to display on the button
         * @param listener Listener for when the button is clicked
         */
        public void addNegativeButton(String buttonText, DialogInterface.OnClickListener listener) {
            if(getArguments() != null) {
                getArguments().putString(ARG_KEY_NEGATIVE_BUTTON_TITLE, buttonText);
            }

            _negativeButtonListener = listener;
        }

        /**
         * Add a neutral button to the AlertDialogFragment
         * @param buttonText Text to display on the button
         * @param listener Listener for when the button is clicked
         */
        public void addNeutralButton(String buttonText, DialogInterface.OnClickListener listener) {
            if(getArguments() != null) {
                getArguments().putString(ARG_KEY_NEUTRAL_BUTTON_TITLE, buttonText);
            }

            _neutralButtonListener = listener;
        }

        private void setButtonColors(AlertDialog dialog) {
            if(getArguments() == null) {
                return;
            }

            int tintColor = getArguments().getInt(ARG_KEY_BUTTON_COLOR);
            int positiveTintColor = getArguments().getInt(ARG_KEY_POSITIVE_BUTTON_COLOR);
            int negativeTintColor = getArguments().getInt(ARG_KEY_NEGATIVE_BUTTON_COLOR);
            int neutralTintColor = getArguments().getInt(ARG_KEY_NEUTRAL_BUTTON_COLOR);

            // The plain and positive buttons are the same BUTTON_POSITIVE view. The positive color
            // is applied second and wins.
            Button plainButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // 0 means no color was stored, so a color value of exactly 0 can never be applied.
            if(plainButton != null && tintColor != 0) {
                plainButton.setTextColor(tintColor);
            }

            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if(positiveButton != null && positiveTintColor != 0) {
                positiveButton.setTextColor(positiveTintColor);
            }

            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if(negativeButton != null && negativeTintColor != 0) {
                negativeButton.setTextColor(negativeTintColor);
            }

            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if(neutralButton != null && neutralTintColor != 0) {
                neutralButton.setTextColor(neutralTintColor);
            }
        }
    }
}
