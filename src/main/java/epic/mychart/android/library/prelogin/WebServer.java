/*
 * Holds one organization's phonebook entry, which parseXml reads from XML into three places: a
 * case-insensitive map of named values, the allowed hosts and the feature numbers. Most getters
 * are lookups in that map, with defaults for labels and names. Per-user choices, such as
 * remembering the username, live in PreferenceStore under keys built from the org id. Colours and
 * images come from an optional branding configuration, or else from the app theme. Only the map
 * and the two lists survive parcelling. A static registry keyed by org id answers questions about
 * servers that are known only by their id.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.general.MyChartTheme;
import epic.mychart.android.library.utilities.DeviceSettings;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An organization's server, as its phonebook entry describes it: where it is, what its login
 * page offers and looks like, and what it supports.
 */
public class WebServer implements IParcelable, IAuthenticationComponentAPI.IPhonebookEntry, IPEOrganization, IPETheme {
    /**
     * CUSTOM_SERVER_PHONEBOOK is reported only when the phonebook URL preference holds something
     * other than whitespace.
     */
    public enum CustomServerType {
        CUSTOM_SERVER_NONE,
        CUSTOM_SERVER_PHONEBOOK
    }

    /**
     * Shared by the whole process and keyed by org id. Registering a server whose id is already
     * present replaces the older entry.
     */
    private static final Map<String, WebServer> sKnownServers = new HashMap<>();

    /**
     * Keys are lower-cased both when parsed and when looked up, so "OrgId" and "orgid" name the
     * same value.
     */
    private final Map<String, String> values = new HashMap<>();
    private ArrayList<String> allowedHosts = new ArrayList<>();
    private ArrayList<Integer> features = new ArrayList<>();
    /**
     * Neither transient field is written by writeToParcel. A copy made through a Parcel has no
     * branding configuration and no cached banner until they are set again.
     */
    private transient MyChartBrandingConfiguration brandingConfiguration;
    private transient Bitmap cachedBanner;

    public WebServer() {
    }

    /** A custom phonebook URL is set in the preferences. */
    public static CustomServerType getCustomServerType() {
        return StringUtils.isNullOrWhiteSpace(PreferenceStore.getString("Preference_Phonebook_URL", ""))
                ? CustomServerType.CUSTOM_SERVER_NONE : CustomServerType.CUSTOM_SERVER_PHONEBOOK;
    }

    /** The server of the current session, if any. */
    public static WebServer getActiveServer(Context context) {
        return SessionStore.getServer();
    }

    /** Remembers the servers of a phonebook by organization id. */
    public static void register(List<WebServer> servers) {
        for (WebServer server : servers) {
            sKnownServers.put(server.getOrgId(), server);
        }
    }

    /** A server whose login happens only on its web page, with no native form. */
    public static boolean isUnsecuredServer(String orgId) {
        WebServer server = sKnownServers.get(orgId);
        // Unknown org ids are never unsecured. A known server counts as unsecured only when its
        // entry explicitly turns password login off and also gives a LoginUrl.
        return server != null && !server.isUsernamePasswordLoginAllowed() && !StringUtils.isNullOrWhiteSpace(server.value("LoginUrl"));
    }

    private String value(String name) {
        // Returns null for any element the entry did not contain.
        return values.get(name.toLowerCase());
    }

    private boolean flag(String name) {
        // Only the text "true", in any case, gives true. Missing values and any other text give
        // false.
        return Boolean.parseBoolean(value(name));
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        // Reads child elements until elementName closes. Text and end events are skipped, so only
        // start tags are handled.
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = XmlParseUtil.getElementName(parser);
            if (name.equalsIgnoreCase("AllowedHost")) {
                // AllowedHost and Feature may repeat, and each occurrence is appended. A Feature
                // whose text is not an integer throws NumberFormatException out of the parse.
                allowedHosts.add(parser.nextText().trim());
            } else if (name.equalsIgnoreCase("Feature")) {
                features.add(Integer.parseInt(parser.nextText().trim()));
            } else if (!name.equalsIgnoreCase("AllowedHosts") && !name.equalsIgnoreCase("Features")) {
                values.put(name.toLowerCase(), parser.nextText().trim());
            }
        }
    }

    public String getName() {
        return value("Name");
    }

    public String getOrganizationName() {
        String name = value("OrganizationName");
        // Falls back to the Name value when the entry has no organization name of its own.
        return StringUtils.isNullOrWhiteSpace(name) ? getName() : name;
    }

    public String getLanguage() {
        return value("Language");
    }

    public String getCountry() {
        return value("Country");
    }

    @Override
    public String getOrgId() {
        return value("OrgId");
    }

    @Override
    public String getUrl() {
        return value("Url");
    }

    @Override
    public String getCustomLoginUrl() {
        return value("CustomLoginUrl");
    }

    @Override
    public String getLoginConfigFileUrl() {
        return value("LoginConfigUrl");
    }

    @Override
    public String getWebsiteName() {
        return value("WebsiteName");
    }

    @Override
    public String getWebsiteBrandingUrl() {
        return value("BrandingUrl");
    }

    @Override
    public String getOrgLogoUrl() {
        return value("OrgLogoUrl");
    }

    @Override
    public String getMyChartBrandName() {
        String brand = value("BrandName");
        // Falls back to the Name value when no brand name is given.
        return StringUtils.isNullOrWhiteSpace(brand) ? getName() : brand;
    }

    @Override
    public boolean isUsernamePasswordLoginAllowed() {
        // Password login stays allowed unless the value is explicitly "false". A missing value, or
        // text such as "no", leaves it allowed.
        return !"false".equalsIgnoreCase(value("UsernamePasswordLoginAllowed"));
    }

    @Override
    public ArrayList<String> getAllowedHosts() {
        // Returns the live list that updateServerInfo adds to. getOrganizationAllowedHosts returns
        // a copy instead.
        return allowedHosts;
    }

    public boolean isSecondaryLoginDisabled() {
        return flag("SecondaryLoginDisabled");
    }

    public boolean isAppReviewDisabled() {
        return flag("AppReviewDisabled");
    }

    public String getSignUpUrl() {
        return value("SignUpUrl");
    }

    public String getPasswordRecoveryUrl() {
        return value("PasswordRecoveryUrl");
    }

    public String getUsernameRecoveryUrl() {
        return value("UsernameRecoveryUrl");
    }

    /** The server's web login page; the native form is used when there is none. */
    public boolean hasWebLogin(Context context) {
        return !StringUtils.isNullOrWhiteSpace(value("LoginUrl"));
    }

    public String getLoginUrl(Context context) {
        return value("LoginUrl");
    }

    /** The page the web login starts from and returns to. */
    public String getStartUrl(Context context) {
        return getLoginUrl(context);
    }

    public String getUsernameLabel(Context context) {
        String label = value("UsernameLabel");
        // A blank or missing label from the phonebook falls back to the app's own string.
        // getUsernameText returns the raw value, which may be null.
        return StringUtils.isNullOrWhiteSpace(label) ? context.getString(R.string.wp_login_username_label) : label;
    }

    public String getPasswordLabel(Context context) {
        String label = value("PasswordLabel");
        return StringUtils.isNullOrWhiteSpace(label) ? context.getString(R.string.wp_login_password_label) : label;
    }

    @Override
    public String getUsernameText() {
        return value("UsernameLabel");
    }

    @Override
    public String getPasswordText() {
        return value("PasswordLabel");
    }

    public String getBannerUrl() {
        return value("BannerUrl");
    }

    /** The address the cached banner was loaded from. */
    public String getBannerSourceUrl() {
        // Only a missing value falls back to getBannerUrl. A stored empty string is returned as it
        // is.
        return value("BannerSourceUrl") == null ? getBannerUrl() : value("BannerSourceUrl");
    }

    /** The organization's banner that came with its branding, if any. */
    public Bitmap getBrandingBanner() {
        return null;
    }

    public Bitmap getCachedBanner() {
        return cachedBanner;
    }

    public void setCachedBanner(Bitmap banner) {
        cachedBanner = banner;
        // Records the banner URL in use at the time of caching. After a re-parse changes
        // BannerUrl, getBannerSourceUrl and getBannerUrl can differ.
        values.put("bannersourceurl", getBannerUrl());
    }

    public void setBrandingConfiguration(MyChartBrandingConfiguration configuration) {
        brandingConfiguration = configuration;
    }

    /** Takes the hosts the login answer allows the web pages to visit. */
    public void updateServerInfo(com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse info) {
        // Nothing happens when the answer or its host list is null. Hosts already present are not
        // added twice.
        if (info != null && info.getAllowedHosts() != null) {
            for (String host : info.getAllowedHosts()) {
                if (!allowedHosts.contains(host)) {
                    allowedHosts.add(host);
                }
            }
        }
    }

    @Override
    public boolean getRememberUsernameSetting() {
        // The key is built from the org id, for example "abc#rememberUsername" for org "abc". Each
        // organization therefore keeps its own setting, and it defaults to off.
        return PreferenceStore.getBoolean(getOrgId() + "#rememberUsername", false);
    }

    @Override
    public void setRememberUsernameSetting(boolean rememberUser) {
        PreferenceStore.putBoolean(getOrgId() + "#rememberUsername", rememberUser);
    }

    @Override
    public void deleteRememberUserSetting() {
        PreferenceStore.remove(getOrgId() + "#rememberUsername");
    }

    @Nullable
    @Override
    public String getSavedUsername() {
        // Uses the same org-id prefix as the remember setting. Returns null when nothing was
        // saved.
        return PreferenceStore.getString(getOrgId() + "#savedUsername", null);
    }

    @Override
    public void saveUsername(String username) {
        PreferenceStore.putString(getOrgId() + "#savedUsername", username);
    }

    @Override
    public void deleteSavedUsername() {
        PreferenceStore.remove(getOrgId() + "#savedUsername");
    }

    @Override
    public boolean hasPasscodeSetUp() {
        return DeviceSettings.hasPasscodeFor(getOrgId());
    }

    @Override
    public boolean hasBiometricsSetUp(@NonNull Context context) {
        // Both conditions must hold: biometrics were turned on for this org, and the device can
        // currently use them.
        return DeviceSettings.isFingerprintEnabledFor(getOrgId()) && BiometricUtils.isBiometricAvailable(context);
    }

    @Override
    public int getLoginStatusBarColor(@NonNull Context context) {
        return getBrandedColor(context, BrandedColor.STATUS_BAR_TINT_COLOR);
    }

    @Override
    public int getLoginBackgroundColor(@NonNull Context context) {
        return getBrandedColor(context, BrandedColor.BACKGROUND_COLOR);
    }

    @Override
    public int getNeutralButtonColor(@NonNull Context context) {
        return getBrandedColor(context, BrandedColor.NEUTRAL_BUTTON_COLOR);
    }

    @Override
    public int getNeutralButtonTextColor(@NonNull Context context) {
        return getBrandedColor(context, BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR);
    }

    /** The organization's branded colour, else the default. */
    @Override
    public int getBrandedColor(Context context, BrandedColor color) {
        // A configuration that exists but is not configured counts as none, so the app theme's
        // colour is used.
        return brandingConfiguration != null && brandingConfiguration.isConfigured()
                ? brandingConfiguration.getBrandedColor(context, color) : MyChartTheme.getInstance().getBrandedColor(context, color);
    }

    @Override
    public String getBackgroundImageUrl() {
        return brandingConfiguration == null ? null : brandingConfiguration.getBackgroundImageUrl();
    }

    @Override
    public boolean shouldTurnOffToDoTheme(Context context) {
        return false;
    }

    @Override
    public IPETheme getTheme() {
        return this;
    }

    @Override
    public String getIdentifier() {
        return getOrgId();
    }

    @Override
    public String getBaseImageUrlPath() {
        return brandingConfiguration == null ? null : brandingConfiguration.getBaseImageUrl();
    }

    @Override
    public void getBrandHeader(Context context, IImageLoaderListener imageLoaderListener) {
        getBrandLogo(context, imageLoaderListener, false);
    }

    @Override
    public void getBrandLogo(Context context, IImageLoaderListener imageLoaderListener, boolean retrieveWithDarkerOverlay) {
        // The logo address is supplied through a method reference, so it is read when the loader
        // asks for it.
        ICacheableImageDataSource logo = this::getOrgLogoUrl;
        ImageLoader.loadImage(context, logo, imageLoaderListener);
    }

    @Override
    public String getCustomString(Context context, OrganizationCustomString customStringType) {
        return getCustomString(context, customStringType, null);
    }

    /** The organization's wording from its phonebook entry, with each @KEY@ filled in. */
    @Override
    public String getCustomString(Context context, OrganizationCustomString customStringType, Map<String, String> replacements) {
        // The key is "CustomString_" plus the enum constant's name, and lookup is
        // case-insensitive. When the text is missing, null is returned and the replacements are
        // ignored.
        String text = value("CustomString_" + customStringType.name());
        if (text != null && replacements != null) {
            for (Map.Entry<String, String> replacement : replacements.entrySet()) {
                // Each key is wrapped in @ signs, for example {"APP": "Portal"} turns "Open @APP@"
                // into "Open Portal". Replacements are applied in the map's iteration order.
                text = text.replace("@" + replacement.getKey() + "@", replacement.getValue());
            }
        }
        return text;
    }

    @Override
    public boolean getHasAcordexLicense() {
        // Requires a configured branding configuration. A missing or unconfigured one gives false.
        return brandingConfiguration != null && brandingConfiguration.isConfigured() && brandingConfiguration.hasAcordexLicense();
    }

    @Override
    public ArrayList<String> getOrganizationAllowedHosts() {
        return new ArrayList<>(allowedHosts);
    }

    @Override
    public ArrayList<String> getSamlLoginCookiesToPersist() {
        String cookies = value("SamlCookiesToPersist");
        // Splits on commas without trimming, so "a, b" gives "a" and " b". A missing value gives
        // an empty list.
        return cookies == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(cookies.split(",")));
    }

    @Override
    public String getSamlLoginDomainToUseForCookiesToPersist() {
        return value("SamlCookieDomain");
    }

    /** The features the phonebook lists for the organization. */
    @Override
    public boolean isFeatureAvailable(SupportedFeature supportedFeature) {
        // True only if the phonebook listed the feature's number in a Feature element.
        return features.contains(supportedFeature.getValue());
    }

    @Override
    public boolean shouldSuppressHomepageOnboarding(Context context) {
        return flag("SuppressHomepageOnboarding");
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, map then string list then list, must match the read order in the Parcel
        // constructor.
        dest.writeMap(values);
        dest.writeStringList(allowedHosts);
        dest.writeList(features);
    }

    @SuppressWarnings("unchecked")
    private WebServer(Parcel in) {
        // Reads into the already-created fields, in the same order writeToParcel wrote them.
        in.readMap(values, String.class.getClassLoader());
        in.readStringList(allowedHosts);
        in.readList(features, Integer.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild servers from a Parcel, for example the list LoginActivity reads
     * from its intent extras.
     */
    public static final Parcelable.Creator<WebServer> CREATOR = new Parcelable.Creator<WebServer>() {
        public WebServer createFromParcel(Parcel source) {
            return new WebServer(source);
        }

        public WebServer[] newArray(int size) {
            return new WebServer[size];
        }
    };
}
