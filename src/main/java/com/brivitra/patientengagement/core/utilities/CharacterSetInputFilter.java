/*
 * Works as an Android InputFilter that rejects edits containing any character the ISO-8859-15
 * encoder cannot encode. It can also show one reusable alert about it. When a character is
 * rejected, the whole inserted chunk is dropped, not just the offending characters.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.R;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class CharacterSetInputFilter implements InputFilter {

    // Only characters that can be encoded in ISO-8859-15 are accepted as input.
    private final static CharsetEncoder ENCODER = Charset.forName("ISO-8859-15").newEncoder();

    /**
     * Set once at construction; the one-argument constructor turns alerts on.
     */
    private boolean _shouldDisplayErrorAlerts;
    private Context _context;
    /**
     * Built on first use and kept, so repeated bad input reuses one dialog.
     */
    private AlertDialog _errorAlertDialog;

    public CharacterSetInputFilter(Context context) {
        this(context, true);
    }

    public CharacterSetInputFilter(Context context, boolean shouldDisplayErrorAlerts) {
        _shouldDisplayErrorAlerts = shouldDisplayErrorAlerts;
        _context = context;
    }

    /**
     * Returning null accepts the edit as typed. On rejection it returns the span of dest being
     * replaced, so a replacement leaves the old text in place, or an empty string, so an insertion
     * adds nothing.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        boolean hasSpecialChars = false;

        for (int i = 0; i < end; i++)
        {
            if (!isAllowedStringInput(source.charAt(i)))
            {
                hasSpecialChars = true;
                break;
            }
        }

        if (hasSpecialChars)
        {
            if(_shouldDisplayErrorAlerts) {
                showErrorAlertDialog(_context);
            }

            if ((dend - dstart) > 0)
            {
                return dest.subSequence(dstart, dend);
            }

            return "";
        }

        return null;
    }

    private boolean isAllowedStringInput(char c)
    {
        // Checks a single char, so each half of a surrogate pair, as in emoji, fails on its own
        // and is rejected.
        return ENCODER.canEncode(c);
    }


    private void showErrorAlertDialog(Context context)
    {
        if (_errorAlertDialog == null)
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(R.string.wp_core_validation_specialcharacters_title);
            dialogBuilder.setMessage(context.getString(R.string.wp_core_validation_specialcharacters_message));
            dialogBuilder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            _errorAlertDialog = dialogBuilder.create();
            _errorAlertDialog.setCanceledOnTouchOutside(false);
        }

        // The isShowing check stops a burst of rejected input from calling show again on a dialog
        // that is already open.
        if (!_errorAlertDialog.isShowing())
        {
            _errorAlertDialog.show();
        }
    }
}
