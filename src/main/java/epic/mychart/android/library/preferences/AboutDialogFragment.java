/*
 * Builds the about dialog opened from the settings screen: its message formats the app's version
 * name and the current year into a string resource, an OK button dismisses it, and a neutral
 * button opens a privacy policy page in an in-app web view when the application component supplies
 * a non-empty URL. Instances must come from newInstance, because the preference dialog base class
 * looks up its preference through the key in the arguments and the target fragment set there.
 */
package epic.mychart.android.library.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.MyChartTheme;

import java.util.Calendar;

public class AboutDialogFragment extends PreferenceDialogFragmentCompat implements DialogInterface.OnClickListener {

    /**
     * Static constructor for the PreferenceDialogFragmentCompat.
     */
    public static AboutDialogFragment newInstance(Fragment preferenceFragment) {
        final Bundle bundle = new Bundle();
        AboutDialogFragment dialogFragment = new AboutDialogFragment();
        // The key stored under ARG_KEY must equal the about preference's key, since the base class
        // uses it to find the preference in the target fragment.
        bundle.putString(ARG_KEY, preferenceFragment.getString(R.string.wp_key_preferences_about));
        dialogFragment.setArguments(bundle);
        // The target must be the preference fragment hosting the preference; the request code is
        // not used by this class.
        dialogFragment.setTargetFragment(preferenceFragment, 0);

        return dialogFragment;
    }

    /**
     * Required by the base class; the dialog only displays information, so there is nothing to
     * save when it closes.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        // nothing required here.
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // Handles the OK button, which is the only button wired to this listener.
        dialog.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        try {
            // Flag 0 asks only for basic package info, which is enough to read versionName.
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String versionNumber = info.versionName;
            // Taken from the device clock each time the dialog is built and passed to the resource
            // as a string.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            alertDialogBuilder.setMessage(getString(R.string.wp_menuabout_text, versionNumber, String.valueOf(year)));
        } catch (PackageManager.NameNotFoundException e) {
            // without package info the dialog is shown without a message
        }

        alertDialogBuilder.setTitle(R.string.wp_menu_about);
        alertDialogBuilder.setPositiveButton(R.string.wp_generic_ok, this);
        // The component is looked up on every creation and may be absent, so the privacy button is
        // added only when it exists and reports a non-empty URL.
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null && !StringUtils.isNullOrEmpty(applicationComponentAPI.getPrivacyPolicyURL())) {
            // The lambda keeps the component and reads the URL again on tap rather than reusing
            // the value checked here.
            alertDialogBuilder.setNeutralButton(R.string.wp_privacy_policy_button_title, (dialog, which) -> openPrivacyPolicy(applicationComponentAPI, dialog, which));
        }

        return alertDialogBuilder.create();
    }

    private void openPrivacyPolicy(IApplicationComponentAPI applicationComponentAPI, DialogInterface dialog, int which) {
        Context context = getContext();
        // Returns without launching when the fragment is no longer attached to a context.
        if (context == null) {
            return;
        }
        String privacyPolicyURL = applicationComponentAPI.getPrivacyPolicyURL();
        WebUtil.launchInternalWebView(getContext(), privacyPolicyURL, MyChartTheme.getInstance());
    }
}
