/*
 * Holds one organization's login screen data: login methods, banner features, branding colors,
 * texts and image URLs, mapped with Gson, plus the transient phonebook entry and login-attempt
 * state. The constructor is private, so code builds instances through create, which reuses a copy
 * from OrganizationLoginHelper.loadCachedLogin when one exists. create then attaches the phonebook
 * entry, resets the attempt state and calls load. load asks OrganizationLoginHelper to fetch the
 * organization's data at most once per instance, guarded by loginStarted. Getters fall back to
 * resource strings for blank texts and build image sources and a banner link from the stored
 * fields.
 */
package com.brivitra.patientengagement.authentication.login.models;

import android.content.Context;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.dto.BannerFeature;
import com.brivitra.patientengagement.authentication.login.models.dto.LoginMethod;
import com.brivitra.patientengagement.authentication.login.utilities.LoginLinkHandler;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class OrganizationLogin {
    /**
     * Transient, so it is never in the Gson data; create sets it on every use, and getOrgId and
     * hasAnyLoginMethod read through it.
     */
    private transient IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry;

    @SerializedName("Features")
    private List<BannerFeature> features = new ArrayList<>();
    @SerializedName("Methods")
    private List<LoginMethod> methods = new ArrayList<>();
    @SerializedName("HasConfigData")
    private boolean hasConfigData = false;
    @SerializedName("HasBrandingData")
    private boolean hasBrandingData = false;

    @SerializedName("BackgroundColor")
    private int backgroundColor;
    @SerializedName("PrimaryColor")
    private int primaryColor;
    @SerializedName("StatusBarColor")
    private int statusBarColor;
    @SerializedName("PositiveButtonColor")
    private int positiveButtonColor;
    @SerializedName("PositiveButtonTextColor")
    private int positiveButtonTextColor;
    @SerializedName("NeutralButtonColor")
    private int neutralButtonColor;
    @SerializedName("NeutralButtonTextColor")
    private int neutralButtonTextColor;
    @SerializedName("Link Color")
    private int linkColor;
    @SerializedName("BannerWarningColor")
    private int bannerWarningColor;
    @SerializedName("BannerInformationColor")
    private int bannerInformationColor;

    @SerializedName("BackgroundImageUrl")
    private String backgroundImageUrl;
    @SerializedName("UsernameText")
    private String usernameText;
    @SerializedName("PasswordText")
    private String passwordText;
    @SerializedName("OrgLogoUrl")
    private String orgLogoUrl;

    /**
     * Banner content; clearBannerContent resets the two texts and the feature but leaves
     * bannerType and longTextHtml as they are.
     */
    @SerializedName("ShortText")
    private String shortText;
    @SerializedName("LongText")
    private String longText;
    @SerializedName("LongTextHtml")
    private boolean longTextHtml;
    @SerializedName("BannerFeature")
    private BannerFeature bannerFeature;
    @SerializedName("BannerType")
    private Banner.BannerType bannerType;

    /**
     * Transient guard that stops a second load on the same instance from starting another fetch;
     * create resets it, so a cached copy loads again.
     */
    private transient boolean loginStarted = false;
    /**
     * Transient; create sets it back to Other each time an instance is handed out.
     */
    private transient LoginAttemptType loginAttemptType = LoginAttemptType.Other;

    /**
     * Kind of login being attempted, kept in memory only.
     */
    public enum LoginAttemptType {
        UsernamePassword,
        Biometric,
        Passcode,
        Token,
        Other
    }

    private OrganizationLogin(){}

    /**
     * Returns the cached {@link OrganizationLogin} for the phonebook entry, or a new one,
     * and starts loading its data
     *
     * @return {@link OrganizationLogin}
     */
    public static OrganizationLogin create(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, String orgKey, OrganizationLoginHelper.OrganizationLoginCallback organizationLoginCallback) {
        // A cached copy keeps its Gson-stored fields; only the transient fields set below need
        // resetting.
        OrganizationLogin organizationLogin = OrganizationLoginHelper.loadCachedLogin(context, phonebookEntry.getOrgId(), orgKey);
        if(organizationLogin == null) {
            organizationLogin = new OrganizationLogin();
        }
        organizationLogin.phonebookEntry = phonebookEntry;
        organizationLogin.loginStarted = false;
        organizationLogin.loginAttemptType = LoginAttemptType.Other;
        // Runs after the entry is attached, because load passes phonebookEntry to the helper and
        // gives it this object for the preference lookup.
        organizationLogin.load(context, orgKey, organizationLoginCallback);

        return organizationLogin;
    }


    public void clearBannerContent() {
        shortText = null;
        longText = null;
        bannerFeature = null;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Starts loading the organization's login data once, if the organization is found
     */
    public void load(Context context, String orgKey, OrganizationLoginHelper.OrganizationLoginCallback organizationLoginCallback) {
        // A null context or an org not found in preferences (index -1) skips loading without
        // setting loginStarted, so a later call can still start it.
        if(context != null && OrganizationLoginHelper.findOrgIndexInPreferences(context, this) != -1) {
            if (!loginStarted) {
                // Set before the helper call so a repeated load call does nothing while the first
                // one is under way.
                loginStarted = true;
                OrganizationLoginHelper.loadOrganizationLogin(context, this, phonebookEntry, orgKey, organizationLoginCallback);
            }
        }
    }

    public void setBannerType(Banner.BannerType bannerType) {
        this.bannerType = bannerType;
    }

    public void setLoginAttemptType(LoginAttemptType loginAttemptType) {
        this.loginAttemptType = loginAttemptType;
    }

    public void addFeature(BannerFeature feature) {
        features.add(feature);
    }

    public void addMethod(LoginMethod method) {
        methods.add(method);
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }

    /**
     * The HTML flag travels with the text because getLoginUrl chooses the link key from it.
     */
    public void setLongText(String longText, boolean longTextHtml) {
        this.longText = longText;
        this.longTextHtml = longTextHtml;
    }

    public void setHasBrandingData(boolean hasBrandingData) {
        this.hasBrandingData = hasBrandingData;
    }

    /**
     * Returns whether biometrics, a passcode or any login method is available
     *
     * @return whether this OrganizationLogin has any of the supported login methods
     */
    public boolean hasAnyLoginMethod(Context context) {
        // Checks biometrics, then passcode, then the methods list; it returns false only when
        // neither is set up and the list is empty. phonebookEntry must be set.
        if(getPhonebookEntry().hasBiometricsSetUp(context)) {
            return true;
        }
        if(getPhonebookEntry().hasPasscodeSetUp()) {
            return true;
        }
        if(getMethods().size() > 0) {
            return true;
        }

        return false;
    }

    public String getShortTextTruncated(Context context) {
        // Text over 100 characters is cut to its first 100 and passed into the
        // wp_ellipsize_long_banner format string; a 150-character text gives that string around
        // characters 0 to 99. Null or shorter text is returned unchanged.
        if(shortText != null && shortText.length() > 100) {
            return context.getResources().getString(R.string.wp_ellipsize_long_banner, shortText.substring(0, 100));
        } else {
            return shortText;
        }
    }

    public void clearFeatures() {
        features.clear();
    }

    public void setBannerInformationColor(int bannerInformationColor) {
        this.bannerInformationColor = bannerInformationColor;
    }

    public void setBannerFeature(BannerFeature bannerFeature) {
        this.bannerFeature = bannerFeature;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public void setHasConfigData(boolean hasConfigData) {
        this.hasConfigData = hasConfigData;
    }

    public IImageDataSource getOrgLogoDataSource(Context context) {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider
                .getComponentAPIProvider()
                .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // The bundled banner drawable is used only in a branded app whose org id equals this org's
        // and only when no logo URL is set; otherwise a URL source is returned, even for a blank
        // URL. getOrgId needs phonebookEntry set.
        if(applicationComponentAPI != null
                && applicationComponentAPI.isBrandedApp()
                && getOrgId().equals(applicationComponentAPI.getBrandedAppOrgId(context))
                && StringUtils.isNullOrWhiteSpace(orgLogoUrl)
                ) {
            return new LocalImageDataSource(context, R.drawable.branding_login_banner);
        }

        // The anonymous source reads orgLogoUrl when asked, so a later setOrgLogoUrl changes the
        // URL it reports.
        return new ICacheableImageDataSource() {
            @Override
            public String getImageURL() {
                return orgLogoUrl;
            }
        };
    }

    public void clearMethods() {
        methods.clear();
    }

    public void setBannerWarningColor(int bannerWarningColor) {
        this.bannerWarningColor = bannerWarningColor;
    }

    public void setOrgLogoUrl(String orgLogoUrl) {
        this.orgLogoUrl = orgLogoUrl;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getPasswordText(Context context) {
        // Falls back to the wp_login_password resource when the stored text is null or whitespace.
        return (StringUtils.isNullOrWhiteSpace(passwordText))? context.getResources().getString(R.string.wp_login_password) : passwordText;
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public void setPasswordText(String passwordText) {
        this.passwordText = passwordText;
    }

    public ICacheableImageDataSource getBackgroundImageDataSource() {
        // Unlike the logo source, a blank background URL gives null, so callers must handle having
        // no background image.
        if(StringUtils.isNullOrWhiteSpace(backgroundImageUrl)) {
            return null;
        }

        return new ICacheableImageDataSource() {
            @Override
            public String getImageURL() {
                return backgroundImageUrl;
            }
        };
    }

    public String getUsernameText(Context context) {
        // Falls back to the wp_login_username resource when the stored text is null or whitespace.
        return (StringUtils.isNullOrWhiteSpace(usernameText))? context.getResources().getString(R.string.wp_login_username) : usernameText;
    }

    public void setNeutralButtonColor(int neutralButtonColor) {
        this.neutralButtonColor = neutralButtonColor;
    }

    public void setUsernameText(String usernameText) {
        this.usernameText = usernameText;
    }

    public int getBannerInformationColor() {
        return bannerInformationColor;
    }

    public void setNeutralButtonTextColor(int neutralButtonTextColor) {
        this.neutralButtonTextColor = neutralButtonTextColor;
    }

    public int getBannerWarningColor() {
        return bannerWarningColor;
    }

    public void setPositiveButtonColor(int positiveButtonColor) {
        this.positiveButtonColor = positiveButtonColor;
    }

    public LoginAttemptType getLoginAttemptType() {
        return loginAttemptType;
    }

    public void setPositiveButtonTextColor(int positiveButtonTextColor) {
        this.positiveButtonTextColor = positiveButtonTextColor;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public List<BannerFeature> getFeatures() {
        return features;
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public List<LoginMethod> getMethods() {
        return methods;
    }

    public String getLoginUrl() {
        // The banner feature's link wins; otherwise build a link carrying the encoded long text
        if(bannerFeature != null && !StringUtils.isNullOrWhiteSpace(bannerFeature.getUrl())) {
            return bannerFeature.getUrl();
        }

        if(!StringUtils.isNullOrWhiteSpace(longText)) {
            try {
                // URLEncoder turns spaces into + and escapes reserved characters, so "a b&c"
                // becomes a+b%26c and fits in the query value.
                String longTextEncoded = URLEncoder.encode(longText, "UTF-8");

                String longTextKey = LoginLinkHandler.longStringKey;
                // The path key tells the link's receiver whether the text is HTML.
                if (longTextHtml) {
                    longTextKey = LoginLinkHandler.longStringHtmlKey;
                }

                return LoginLinkHandler.deepLinkPrefix
                    + longTextKey
                    + "?"
                    + LoginLinkHandler.stringKey
                    + "=" + longTextEncoded;
            } catch (Exception e) {
                // Any encoding failure yields an empty link, the same result as having neither a
                // banner URL nor long text.
                e.printStackTrace();
                return "";
            }
        }

        return "";
    }

    public int getNeutralButtonColor() {
        return neutralButtonColor;
    }

    public int getNeutralButtonTextColor() {
        return neutralButtonTextColor;
    }

    /**
     * Delegates to the transient phonebook entry, so it works only after create has attached one.
     */
    public String getOrgId() {
        return phonebookEntry.getOrgId();
    }
    public IAuthenticationComponentAPI.IPhonebookEntry getPhonebookEntry() {
        return phonebookEntry;
    }

    public int getPositiveButtonColor() {
        return positiveButtonColor;
    }

    public int getPositiveButtonTextColor() {
        return positiveButtonTextColor;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public boolean isHasBrandingData() {
        return hasBrandingData;
    }

    /**
     * Uses the same blank test as the texts' getters, so whitespace-only text counts as absent.
     */
    public boolean hasShortText() {
        return !StringUtils.isNullOrWhiteSpace(shortText);
    }

    /**
     * True when a banner feature exists even if its URL is blank, in which case getLoginUrl can
     * still return an empty string.
     */
    public boolean hasLongTextOrBanner(){
        return !StringUtils.isNullOrWhiteSpace(longText) || bannerFeature != null;
    }

    /**
     * A null bannerType counts as not a warning.
     */
    public boolean isWarningBanner() {
        return bannerType == Banner.BannerType.WARNING;
    }
}
