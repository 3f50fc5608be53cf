/*
 * Shows a long block of text as HTML in a modal dialog. newInstance stores the text in the
 * fragment arguments. onCreateDialog inflates the layout, loads the text into its WebView and adds
 * an OK button that cancels the dialog.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class LongTextDialogFragment extends DialogFragment {
    public static LongTextDialogFragment newInstance(String longText) {
        LongTextDialogFragment fragment = new LongTextDialogFragment();
        Bundle args = new Bundle();
        args.putString("long_text_key", longText);

        fragment.setArguments(args);
        return fragment;
    }

    private String getLongText() {
        // Works only for fragments built through newInstance, since getArguments returns null when
        // no arguments bundle was set.
        return getArguments().getString("long_text_key");
    }

    private void loadText(View theView) {
        WebView webView = theView.findViewById(R.id.webView);

        // The raw text is first run through the alignment wrapper. It is then loaded as UTF-8 HTML
        // with no base URL and no history URL.
        webView.loadDataWithBaseURL(null, StringUtils.wrapHtmlContentInAlignmentCss(getContext(), getLongText()), "text/html", "UTF-8", null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View theView = requireActivity().getLayoutInflater().inflate(R.layout.wp_login_long_text, null);
        loadText(theView);

        builder.setView(theView).setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancels rather than dismisses, so any cancel handling attached to the dialog
                // runs as well.
                getDialog().cancel();
            }
        });
        return builder.create();
    }
}
