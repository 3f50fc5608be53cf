/*
 * Keeps everything in one private preferences file. The chosen organization ids are stored as a
 * single caret-joined string, and each OrganizationLogin is stored as Gson JSON under a key made
 * of its org id and language key. loadOrganizationLogin starts two independent loads, the XML
 * login configuration on a background thread and the host's theme. Each load that succeeds changes
 * the same OrganizationLogin, saves it and calls back, so a caller may hear back zero, one or two
 * times, in either order.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.models.Banner;
import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationParser;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.dto.BannerFeature;
import com.brivitra.patientengagement.authentication.login.models.dto.LoginMethod;
import com.brivitra.patientengagement.authentication.login.models.xml.InfoBanner;
import com.brivitra.patientengagement.authentication.login.models.xml.LoginMessageData;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.Gson;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads an organization's login page data (its login configuration file and its branding), keeps
 * a copy per organization and language, and keeps the list of organizations the user has chosen.
 */
public final class OrganizationLoginHelper {
    /**
     * Called once per finished source, with the same OrganizationLogin instance each time.
     */
    public interface OrganizationLoginCallback {
        void onComplete(OrganizationLogin organizationLogin);
    }

    private static final String PREFS = "OrganizationLoginHelper_Prefs";
    private static final String ORG_IDS = "OrgIds";
    /**
     * Posts background configuration results to the main thread, so the login is changed and the
     * callback runs there.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private OrganizationLoginHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The copy saved for the organization and language, or null. */
    public static OrganizationLogin loadCachedLogin(Context context, String orgId, String orgKey) {
        // The key format matches saveAndReport: org id, a caret, then the key, e.g. 123^en.
        String json = prefs(context).getString(orgId + "^" + orgKey, null);
        return json == null ? null : new Gson().fromJson(json, OrganizationLogin.class);
    }

    /** The position of the organization among those the user chose, most recent first, or -1. */
    public static int findOrgIndexInPreferences(Context context, OrganizationLogin organizationLogin) {
        // Returns -1 for an organization that was never chosen, including when the list is empty.
        return getOrgIds(context).indexOf(organizationLogin.getOrgId());
    }

    /** Puts the organization first among those the user chose. */
    public static void saveOrgInPreferences(Context context, String orgId) {
        List<String> orgIds = getOrgIds(context);
        // Removing before inserting keeps each id once. With A^B^C stored, saving C gives C^A^B
        // and saving D gives D^A^B^C.
        orgIds.remove(orgId);
        orgIds.add(0, orgId);
        // apply writes in the background, but the next getOrgIds sees the new order at once.
        prefs(context).edit().putString(ORG_IDS, String.join("^", orgIds)).apply();
    }

    private static List<String> getOrgIds(Context context) {
        String orgIds = prefs(context).getString(ORG_IDS, "");
        // An empty stored string must give an empty list, since splitting it would yield one empty
        // id. The copy into an ArrayList makes the list resizable for saveOrgInPreferences. The
        // caret is escaped because split takes a regex, so an id containing a caret would be split
        // apart.
        return orgIds.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(orgIds.split("\\^")));
    }

    /**
     * Fetches the login configuration and the theme; each that arrives is applied, saved and
     * reported to the callback on the main thread.
     */
    public static void loadOrganizationLogin(Context context, OrganizationLogin organizationLogin, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry,
                                             String orgKey, OrganizationLoginCallback callback) {
        // Only the application context is captured by the background work and the theme listener,
        // so neither keeps a finished activity alive.
        final Context appContext = context.getApplicationContext();
        // The phonebook text fields are set at once, but nothing is saved or reported for them
        // until one of the loads below completes.
        organizationLogin.setOrgLogoUrl(phonebookEntry.getOrgLogoUrl());
        organizationLogin.setUsernameText(phonebookEntry.getUsernameText());
        organizationLogin.setPasswordText(phonebookEntry.getPasswordText());
        String configUrl = phonebookEntry.getLoginConfigFileUrl();
        // Without a config URL no configuration is fetched, and only the theme can call back.
        if (!StringUtils.isNullOrWhiteSpace(configUrl)) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                LoginConfigurationParser config = fetchConfiguration(configUrl);
                // A failed fetch or parse yields null, and then there is no callback.
                if (config != null) {
                    sMainHandler.post(() -> {
                        applyConfiguration(organizationLogin, config, orgKey);
                        saveAndReport(appContext, organizationLogin, orgKey, callback);
                    });
                }
            });
        }
        IAuthenticationComponentHostingApplication host = IAuthenticationComponentHostingApplication.getInstance();
        if (host != null) {
            // The second argument tells the host whether the entry has a website branding URL.
            host.loadThemeForServer(phonebookEntry, phonebookEntry.getWebsiteBrandingUrl() != null, orgKey, new IAuthenticationComponentHostingApplication.IThemeListener() {
                @Override
                public void onThemeLoaded(IPETheme theme) {
                    applyTheme(appContext, organizationLogin, theme);
                    saveAndReport(appContext, organizationLogin, orgKey, callback);
                }

                @Override
                public void onThemeFailed() {
                }
            });
        }
    }

    private static LoginConfigurationParser fetchConfiguration(String configUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(configUrl).openConnection();
            // Both connecting and reading give up after 15000 ms each, so a pool thread isn't held
            // indefinitely.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // getInputStream throws for HTTP error statuses, which lands in the catch below and
            // returns null.
            try (InputStream in = connection.getInputStream()) {
                XmlPullParser parser = Xml.newPullParser();
                // A null encoding lets the parser detect it from the XML itself.
                parser.setInput(in, null);
                // Moves to the root element's start tag, which is where parse begins.
                parser.nextTag();
                LoginConfigurationParser config = new LoginConfigurationParser();
                config.parse(parser);
                return config;
            } finally {
                // Disconnects after the stream closes, on success and on failure alike.
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs on the main thread; language is the orgKey given to loadOrganizationLogin. Each section
     * is cleared before it is refilled, so a reload replaces entries rather than appending, and a
     * section missing from the file is left empty.
     */
    private static void applyConfiguration(OrganizationLogin login, LoginConfigurationParser config, String language) {
        login.clearFeatures();
        if (config.getFeatures() != null) {
            for (LoginMessageData data : config.getFeatures().getFeatures()) {
                login.addFeature(new BannerFeature(data, language));
            }
        }
        login.clearMethods();
        if (config.getLoginMethods() != null) {
            for (LoginMessageData data : config.getLoginMethods().getFeatures()) {
                login.addMethod(new LoginMethod(data, language));
            }
        }
        login.clearBannerContent();
        InfoBanner banner = config.getInfoBanner();
        if (banner != null) {
            login.setShortText(banner.getShortText() == null ? null : banner.getShortText().getText(language));
            String longText = banner.getLongText() == null ? null : banner.getLongText().getText(language);
            // Long text counts as HTML when it contains any '<' character: 'Call <b>us</b>' does,
            // 'Call us' doesn't.
            login.setLongText(longText, longText != null && longText.contains("<"));
            login.setBannerFeature(banner.getFeature() == null ? null : new BannerFeature(banner.getFeature(), language));
            // Any banner not flagged as a warning is shown as INFO.
            login.setBannerType(banner.isWarningBanner() ? Banner.BannerType.WARNING : Banner.BannerType.INFO);
        }
        // Marks the configuration as applied, even if every section was absent.
        login.setHasConfigData(true);
    }

    /**
     * Copies the theme's branded colors and background image onto the login and marks the branding
     * as loaded.
     */
    private static void applyTheme(Context context, OrganizationLogin login, IPETheme theme) {
        login.setBackgroundColor(theme.getBrandedColor(context, BrandedColor.BACKGROUND_COLOR));
        login.setPrimaryColor(theme.getBrandedColor(context, BrandedColor.TINT_COLOR));
        login.setStatusBarColor(theme.getBrandedColor(context, BrandedColor.STATUS_BAR_TINT_COLOR));
        login.setPositiveButtonColor(theme.getBrandedColor(context, BrandedColor.LOGIN_BUTTON_COLOR));
        login.setPositiveButtonTextColor(theme.getBrandedColor(context, BrandedColor.LOGIN_BUTTON_TEXT_COLOR));
        login.setNeutralButtonColor(theme.getBrandedColor(context, BrandedColor.NEUTRAL_BUTTON_COLOR));
        login.setNeutralButtonTextColor(theme.getBrandedColor(context, BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR));
        login.setLinkColor(theme.getBrandedColor(context, BrandedColor.LINK_COLOR));
        login.setBannerWarningColor(theme.getBrandedColor(context, BrandedColor.WARNING_BACKGROUND_COLOR));
        login.setBannerInformationColor(theme.getBrandedColor(context, BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
        login.setBackgroundImageUrl(theme.getBackgroundImageUrl());
        login.setHasBrandingData(true);
    }

    private static void saveAndReport(Context context, OrganizationLogin login, String orgKey, OrganizationLoginCallback callback) {
        // Overwrites the earlier JSON copy. Because each source saves the whole login, the copy
        // saved last includes the other source's result if that one finished first.
        prefs(context).edit().putString(login.getOrgId() + "^" + orgKey, new Gson().toJson(login)).apply();
        if (callback != null) {
            callback.onComplete(login);
        }
    }
}
