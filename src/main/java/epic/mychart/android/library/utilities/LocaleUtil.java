/*
 * Resolves the SDK's display locale in priority order and pushes it into the process default and
 * the Resources configuration. The device locale is captured once, when the class loads. The
 * server locale is a static that applyServerLocale sets and updateLocale can clear. The override
 * is read fresh from MyChartManager on every getLocale call. Every apply path calls getLocale
 * again, so a changed override takes effect at the next apply.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.WebServer;

import java.util.Locale;

/**
 * The language the SDK shows: the user's override, else the signed-in server's language, else
 * the device's.
 */
public final class LocaleUtil {
    /**
     * Captured at class load, before applyLocale replaces the process default, so it still holds
     * the device's own locale afterwards.
     */
    private static final Locale sDeviceLocale = Locale.getDefault();
    private static Locale sServerLocale;

    private LocaleUtil() {
    }

    public static Locale getLocale() {
        Locale override = MyChartManager.getMyChartManager().getLanguageLocaleOverride();
        if (override != null) {
            return override;
        }
        return sServerLocale != null ? sServerLocale : sDeviceLocale;
    }

    /** Uses the server's language, if its phonebook entry names one. */
    public static void applyServerLocale(WebServer server, Resources resources) {
        String language = server.getLanguage();
        // A null or blank language clears the server locale. A tag like "es-MX" becomes Spanish
        // for Mexico.
        sServerLocale = StringUtils.isNullOrWhiteSpace(language) ? null : Locale.forLanguageTag(language);
        applyResources(resources);
    }

    @SuppressWarnings("deprecation")
    public static void applyResources(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(getLocale());
        // updateConfiguration is deprecated but changes these Resources in place, so strings
        // loaded from them afterwards use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void applyLocale(Context context) {
        Locale.setDefault(getLocale());
        applyResources(context.getResources());
    }

    /** Applies the current language; before a login, the server's language is dropped first. */
    public static void updateLocale(Context context, boolean clearServerLocale) {
        if (clearServerLocale) {
            sServerLocale = null;
        }
        applyLocale(context);
    }

    public static String getCountryDisplayName(String countryCode) {
        // The empty language makes a locale that names only the country. For example, "DE"
        // displayed in an English locale gives "Germany".
        return new Locale("", countryCode).getDisplayCountry(getLocale());
    }

    /** The flag drawable wp_flag_&lt;code&gt;, or 0 when there is none. */
    public static int getCountryFlagResourceId(String countryCode) {
        Context context = MyChartManager.getMyChartManager().getContext();
        // The code is lowercased with Locale.US so a Turkish default locale can't turn "I" into a
        // dotless i. getIdentifier returns 0 when no such drawable exists, for example
        // "wp_flag_xx".
        return context == null ? 0 : context.getResources().getIdentifier("wp_flag_" + countryCode.toLowerCase(Locale.US), "drawable", context.getPackageName());
    }
}
