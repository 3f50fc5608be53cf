/*
 * Process-wide settings are held in one eager instance and in static fields: the application
 * Context set by init, the organization and login labels, and the locale overrides. The branding
 * checks read a string resource through that Context, so they return false until init has run. The
 * login-page choice lives in the default shared preferences and the screenshot flag goes through
 * PreferenceStore, while the organization, labels and locale overrides are kept only in memory.
 */
package epic.mychart.android.library.customobjects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.R;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.PreferenceStore;

import java.util.Locale;

/**
 * The SDK's settings for this app: which kind of app it is, the signed-in organization and its
 * labels, and the user's screenshot, login-page and language choices.
 */
public final class MyChartManager {
    /**
     * Created eagerly, so getMyChartManager never returns null; its context is null until init
     * runs.
     */
    private static final MyChartManager sInstance = new MyChartManager();
    private static WebServer sOrganization;
    private static String sLoginIdLabel;
    private static String sLoginPasswordLabel;
    private static String sRedirectToHomeUrl;

    /**
     * The application context, not an activity's, so holding it here does not keep a screen alive.
     */
    private Context context;
    /**
     * null means no override. setLanguageLocaleOverrideInternal applies its locale at once, while
     * the formatter override is only stored.
     */
    private Locale languageLocaleOverride;
    private Locale formatterLocaleOverride;

    private MyChartManager() {
    }

    public static MyChartManager getMyChartManager() {
        return sInstance;
    }

    /** Called by the SDK's start with the application. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** The web services of the signed-in server are reached from this URL. */
    public static void setServerUrl(String url) {
        UrlProvider.getInstance().setUrl(UrlType.Interconnect, url);
    }

    public static void setOrganization(WebServer server) {
        sOrganization = server;
    }

    public static WebServer getOrganization() {
        return sOrganization;
    }

    public static void setLoginIdLabel(String label) {
        sLoginIdLabel = label;
    }

    public static void setLoginPasswordLabel(String label) {
        sLoginPasswordLabel = label;
    }

    public static void setRedirectToHomeUrl(String url) {
        sRedirectToHomeUrl = url;
    }

    /** An app made for one organization names it in Branding_OrganizationID. */
    public static boolean isBrandedApp() {
        Context context = sInstance.context;
        // An ID made only of spaces counts as none because of the trim.
        return context != null && !context.getString(R.string.Branding_OrganizationID).trim().isEmpty();
    }

    /** A branded app is submitted to the store by its organization. */
    public static boolean isSelfSubmittedApp() {
        return isBrandedApp();
    }

    public static boolean isEpicSubmittedApp() {
        // True for any app without an organization ID, including before init, when isBrandedApp
        // returns false.
        return !isSelfSubmittedApp();
    }

    /** Whether this app's version is at least the given dotted version (an app without one passes). */
    public static boolean isValidVersion(String minimumVersion) {
        Context context = sInstance.context;
        String version;
        try {
            // Any failure to read the package info is treated like a missing version.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = null;
        }
        if (version == null) {
            return true;
        }
        // Parts are compared left to right as numbers, and the shorter list is padded with 0. For
        // example, "10.2.1" against "10.2" gives 10=10, 2=2, then 1>0, so the result is true.
        // "9.9" against "10" stops at 9<10 and returns false.
        String[] have = version.split("\\.");
        String[] need = minimumVersion.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int a = i < have.length ? parse(have[i]) : 0;
            int b = i < need.length ? parse(need[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        // All parts equal means the version equals the minimum, which passes.
        return true;
    }

    private static int parse(String part) {
        try {
            // Keeps only the leading digits, so "3b4" reads as 3. A part that starts with a
            // non-digit, or has too many digits for an int, reads as 0.
            return Integer.parseInt(part.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static Intent getLaunchIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package has no launchable activity.
        return packageManager.getLaunchIntentForPackage(context.getPackageName());
    }

    public boolean isScreenshotEnabledInternal() {
        // Defaults to true, so screenshots are allowed until turned off.
        return PreferenceStore.getBoolean("MyChartManager#screenshots", true);
    }

    /** Screenshots of the screen are blocked while they are turned off. */
    public void setScreenshotEnabledInternal(Activity activity, boolean enabled) {
        // The choice is stored for everyone, but only this activity's window flag is changed here.
        PreferenceStore.putBoolean("MyChartManager#screenshots", enabled);
        if (enabled) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /** The settings switch between the organization-page login and the server-list login. */
    public boolean shouldUseNewLogin(Context context) {
        // Defaults to true when the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.wp_key_preferences_new_login), true);
    }

    public void setShouldUseNewLogin(Context context, boolean useNewLogin) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.wp_key_preferences_new_login), useNewLogin).apply();
    }

    public Locale getLanguageLocaleOverride() {
        return languageLocaleOverride;
    }

    public Locale getFormatterLocaleOverride() {
        return formatterLocaleOverride;
    }

    public void setLanguageLocaleOverrideInternal(Context context, Locale locale) {
        languageLocaleOverride = locale;
        // Unlike the formatter override, this one is applied to the context straight away.
        LocaleUtil.applyLocale(context);
    }

    public void setFormatterLocaleOverrideInternal(Context context, Locale locale) {
        formatterLocaleOverride = locale;
    }
}
