/*
 * Builds the settings screen from an XML resource and connects three preferences to the chart
 * manager singleton: a screenshot switch, a free-text locale field and a new-login switch. Each
 * change listener writes to the manager and returns true so the preference also keeps the new
 * value. Both switches start from the manager's current state, and their listeners store the
 * negation of that state instead of reading the value passed in. Dialog requests for the about and
 * tool-tip keys open custom dialog fragments, and the base class handles all other keys.
 */
package epic.mychart.android.library.preferences;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;

import java.util.Locale;

/**
 * Fragment containing settings
 */
public class PreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.wp_preferences);

        // Pull out the screenshot settings preference from the preferences, we'll be programmatically setting this
        // directly.
        final SwitchPreference screenshotSwitchPreference = (SwitchPreference) findPreference(getString(R.string.wp_key_preferences_screenshots));

        // Initialize the initial values of the screenshot switch preference.
        screenshotSwitchPreference.setChecked(getChartManager().isScreenshotEnabledInternal());

        // Whenever the checkbox is checked, this chart manager will have its override value toggled.
        screenshotSwitchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The newValue argument is not read; if the manager currently reports true, false
                // is written.
                final boolean newScreenshotValue = !getChartManager().isScreenshotEnabledInternal();

                getChartManager().setScreenshotEnabledInternal(getActivity(), newScreenshotValue);
                // Returning true lets the switch store and show the change.
                return true;
            }
        });

        EditTextPreference languagePreferences = (EditTextPreference) findPreference(getString(R.string.wp_key_preferences_custom_locale));
        if (languagePreferences != null) {
            languagePreferences.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // An EditTextPreference passes its text as a String, or null, which the later
                    // blank checks treat as empty.
                    String localeText = (newValue != null) ? newValue.toString() : null;
                    // a special pseudo-locale code is mapped to 'mn-MN'
                    if (!StringUtils.isNullOrWhiteSpace(localeText) && localeText.equalsIgnoreCase("zz-epic")) {
                        localeText = "mn-MN";
                    }

                    Locale locale = null;
                    // A null or blank entry leaves the locale null, and that null is passed to
                    // both manager setters.
                    if(!StringUtils.isNullOrWhiteSpace(localeText)) {
                        // Examples: "en-US" gives two parts and Locale("en", "US"); "en-" gives
                        // ["en"] because split drops trailing empty strings; "zh-Hant-TW" gives
                        // three parts, matches neither branch, and leaves the locale null.
                        String[] separatedLocale = localeText.split("-");
                        if(separatedLocale.length == 2) {
                            // The string is split based on the hyphen between language-Region
                            // E.g. en-US, ['en', 'US']
                            locale = new Locale(separatedLocale[0], separatedLocale[1]);
                        }
                        else if (separatedLocale.length == 1){
                            // The string is just a language without prepending region
                            // E.g. en, ['en']
                            locale = new Locale(separatedLocale[0]);
                        }
                    }

                    try {
                        // The same locale is applied to both language and formatting, and a
                        // failure is only printed while the change is still accepted.
                        MyChartManager.getMyChartManager().setLanguageLocaleOverrideInternal(preference.getContext(), locale);
                        MyChartManager.getMyChartManager().setFormatterLocaleOverrideInternal(preference.getContext(), locale);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }

        final SwitchPreference loginSwitchPreference = (SwitchPreference) findPreference(getString(R.string.wp_key_preferences_new_login));
        // The context is captured here and reused by the listener on every later toggle.
        Context context = getContext();

        if (loginSwitchPreference != null && context != null) {
            loginSwitchPreference.setChecked(getChartManager().shouldUseNewLogin(context));
            loginSwitchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // As with the screenshot switch, the new value is the negation of the
                    // manager's current setting.
                    final boolean newLoginValue = !getChartManager().shouldUseNewLogin(context);
                    getChartManager().setShouldUseNewLogin(context, newLoginValue);
                    return true;
                }
            });
        }


    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Keys are compared with their string resources so the custom dialogs are chosen before
        // falling back to the default handling.
        if (preference.getKey().equals(getString(R.string.wp_key_preferences_about))) {
            //displays a dialog
            AboutDialogFragment dialogFragment = AboutDialogFragment.newInstance(this);
            // The tag identifies this dialog in the fragment manager.
            dialogFragment.show(getFragmentManager(), ".preferences.WPPreferenceFragment.AboutFragment");
        } else if (preference.getKey().equals(getString(R.string.wp_key_preferences_tool_tip))) {
            epic.mychart.android.library.utilities.tooltips.ToolTipsDialogFragment.newInstance().show(getFragmentManager(), "tool tips");
        } else {
            // Other dialog preferences, such as the locale text field, get the library's standard
            // dialogs here.
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Returns null when the singleton lookup throws, after printing the stack trace.
     */
    private MyChartManager getChartManager() {
        MyChartManager myChartManager = null;
        try {
            myChartManager = MyChartManager.getMyChartManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myChartManager;
    }
}
