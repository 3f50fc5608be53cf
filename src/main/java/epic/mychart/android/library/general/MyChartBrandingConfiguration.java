/*
 * Resolves theme colors and asset URLs for a branded app from a base URL, a path, server-supplied
 * branding assets and a parsed mobile-assets settings string. The central path is getBrandedColor,
 * which tries sources in a fixed order: an app color resource, then a color from the parsed
 * settings' color map, then a color derived by setBaseColor, then a per-color default from
 * BrandedColorsMap, and finally black. Person colors, person text colors and some defaults call
 * back into getBrandedColor, so one lookup can trigger others. The URL getters join strings onto
 * the base URL and return null unless isConfigured holds. The derived colors are instance state
 * written by setBaseColor, so calling it before lookups changes what they return.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorConverter;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.brivitra.patientengagement.core.utilities.color.HuslColor;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.StringUtils2;

import java.io.Serializable;
import java.util.List;

/**
 *
 * This class represents configuration settings for a branded MyChart application for a supported organization.
 * In this class, images and colors from the mobile assets file can be accessed.
 *
 */
public class MyChartBrandingConfiguration implements Serializable
{
    /**
     * Prefix for every URL this class builds; it is joined to other strings with no separator
     * added.
     */
    private String _baseUrl;
    /**
     * Used only by getBaseImageUrl, as the folder under which "/images/" is appended when the
     * assets give no image directory.
     */
    private String _brandingPath;
    /**
     * Server-supplied asset paths and the Acordex flag; null on an object built with the
     * no-argument constructor.
     */
    private BrandingAssets _brandingSettings;
    /**
     * Parsed form of the mobile-assets settings string, whose color map getCssColor reads; it
     * stays null if that string is blank or fails to parse, which makes isConfigured return false.
     */
    private BrandingSettings _mobileAssets;
    /**
     * The four derived colors stay null until setBaseColor is called with a non-white color; while
     * they are null, getBrandedColor moves on to the mapping defaults.
     */
    private Integer _backgroundColor;
    private Integer _barTintColor;
    private Integer _headerTextColor;
    private Integer _tintColor;

    /**
     * Constructor for MyChartBrandingConfiguration.
     * If there was a problem parsing the settings string, then isConfigured() will return false.
     */
    public MyChartBrandingConfiguration(String baseUrl, String path, BrandingAssets settings, String mobileAssetsSettings)
    {
        // A blank settings string returns before any field is set, so even the base URL and path
        // stay null and every URL getter returns null.
        if(StringUtils.isNullOrWhiteSpace(mobileAssetsSettings))
        {
            return;
        }
        try
        {
            _baseUrl = baseUrl;
            _brandingPath = path;
            _brandingSettings = settings;
            if (!StringUtils2.isEmpty((CharSequence) mobileAssetsSettings))
            {
                // If parsing throws, the three fields above have already been assigned, but the
                // parsed settings stay null, so the object still reports itself as unconfigured.
                _mobileAssets = BrandingSettings.parse(mobileAssetsSettings);
            }
        }
        catch(Exception e)
        {
            //If something goes wrong parsing the settings string, then that means there was a problem.
            //Just catch the exception here so that we won't throw it.
            e.printStackTrace();
        }
    }

    /**
     * Creates an unconfigured {@link MyChartBrandingConfiguration} object.
     */
    public MyChartBrandingConfiguration(){}

    /**
     * Joins the base URL and the stored background image path directly: a base "B" and a path "P"
     * give "BP".
     */
    public String getBackgroundImageUrl()
    {
        if (!isConfigured())
        {
            return null;
        }
        return _baseUrl + _brandingSettings.getBackgroundImageUrlValue();
    }

    /**
     * Returns a color int for a theme color by trying each source in turn and stopping at the
     * first non-null result. A theme color with no BrandedColorsMap entry, including a null
     * argument, skips every step and gets the black resource. Some default providers call this
     * method again for another color, so a lookup for STATUS_BAR_TINT_COLOR or a person text color
     * also resolves BAR_TINT_COLOR or the matching person color.
     */
    public int getBrandedColor(Context context, IPETheme.BrandedColor brandedColor)
    {
        Integer color = null;
        // Linear search over the enum; a null result means none of the sources below apply.
        BrandedColorsMap mapping = BrandedColorsMap.getMapping(brandedColor);
        if (mapping != null)
        {
            // Check branded App colors
            Integer colorResource = mapping.getBrandedAppColorRes();
            // Entries built with a null resource, such as the person colors, skip straight to the
            // settings-based color.
            if (colorResource != null)
            {
                try
                {
                    // Any exception from the resource lookup is swallowed, leaving color null so
                    // the next source is tried.
                    color = context.getResources().getColor(colorResource);
                }
                catch (Exception ignored) {}
            }

            String webCssKey = mapping.getWebCSSColorKey();
            // If there is no branded App color, then check if there is a webCSS color
            if (color == null && webCssKey != null)
            {
                // Returns null when the object is not configured or the key is absent, so an
                // unconfigured object falls through to the derived and default colors.
                color = getCssColor(webCssKey);
            }

            // If there is still no color, then check the colors derived from the base color.
            if (color == null)
            {
                // Only these five theme colors have derived values; for every other color the
                // switch leaves color null. TAB_BAR_SELECTED_ITEM_COLOR shares the tint value.
                switch (brandedColor)
                {
                    case BACKGROUND_COLOR:
                        color = _backgroundColor;
                        break;
                    case BAR_TINT_COLOR:
                        color = _barTintColor;
                        break;
                    case HEADER_TEXT_COLOR:
                        color = _headerTextColor;
                        break;
                    case TAB_BAR_SELECTED_ITEM_COLOR:
                    case TINT_COLOR:
                        color = _tintColor;
                        break;
                }
            }

            // If there is no color yet, then just fall back to the hardcoded default color
            if (color == null)
            {
                // Returns null only when the context is null, because the default providers need
                // it to read resources.
                color = mapping.getDefaultColor(context, this);
            }
        }
        // Reached with null when there is no mapping at all.
        return color != null ? color : context.getResources().getColor(R.color.wp_Black);
    }

    /**
     * Takes a 1-based number, so 3 yields the third color at array index 2. Numbers outside 1 to 7
     * return 0, which is fully transparent black as a color int, not an exception. All seven
     * colors are resolved on each call even though one is used.
     */
    public int getPersonColor(Context context, int personNumber) {
        if (1 <= personNumber && personNumber <= 7) {
            return getPersonColors(context)[personNumber - 1];
        }
        else return 0;
    }

    /**
     * Colors are assigned by the person's position in the current session's person list, wrapping
     * around after seven. For example, index 9 gives 9 % 7 = 2, the third color. A person not in
     * the list gives index -1, which is treated as index 0, so they get the first color.
     */
    public int getPersonColorFor(Context context, IPEPerson person) {
        // Reads the current person list from the active session each call, so the result depends
        // on the order of that list when it is called.
        List<? extends IPEPerson> people = ContextProvider.get().getContext(SessionStore.getServer(), SessionStore.getUser()).getPersonList();
        int personColorIndex = Math.max(people.indexOf(person), 0);
        int[] personColors = getPersonColors(context);
        return personColors[personColorIndex % personColors.length];
    }

    /**
     * Array order matches PERSON_COLOR_1 through PERSON_COLOR_7, so index i holds person number i
     * + 1; each entry goes through the full fallback chain in getBrandedColor.
     */
    public int[] getPersonColors(Context context)
    {
        return new int[]{
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_1),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_2),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_3),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_4),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_5),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_6),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_7)
        };
    }


    /**
     * The branded color is resolved first, then its lightness is capped by darkenColorValue.
     */
    public int getDarkenedBrandedColor(IPETheme.BrandedColor brandedColor, Context context) {
        return darkenColorValue(getBrandedColor(context, brandedColor));
    }

    /**
     * Keeps hue and saturation and caps HSLuv lightness at 35: a color with lightness 60 comes
     * back at 35, while one at 20 is returned with its lightness unchanged. Used by the person
     * text color defaults.
     */
    public static int darkenColorValue(@ColorInt int colorValue) {
        HuslColor huslColor = ColorConverter.convertColorToHUSLColor(colorValue);
        double darkenedLuminance = Math.min(huslColor.getLightness(), 35);
        HuslColor darkenedHUSLColor = new HuslColor(huslColor.getHue(), huslColor.getSaturation(), darkenedLuminance);
        return ColorConverter.convertHUSLColorToColor(darkenedHUSLColor);
    }

    /**
     * Same 1 to 7 range and 0 result as getPersonColor, reading the text color array instead.
     */
    public int getPersonTextColor(Context context, int personNumber) {
        if (1 <= personNumber && personNumber <= 7) {
            return getPersonTextColors(context)[personNumber - 1];
        }
        else return 0;
    }

    /**
     * Same indexing as getPersonColorFor, with the same wraparound and the same first-color
     * fallback for a person who is not in the list.
     */
    public int getPersonTextColorFor(Context context, IPEPerson person) {
        // Same session lookup as getPersonColorFor, so both methods give a person matching indexes
        // into their arrays.
        List<? extends IPEPerson> people = ContextProvider.get().getContext(SessionStore.getServer(), SessionStore.getUser()).getPersonList();
        int personTextColorIndex = Math.max(people.indexOf(person), 0);
        int[] personTextColors = getPersonTextColors(context);
        return personTextColors[personTextColorIndex % personTextColors.length];
    }

    /**
     * Each entry resolves a text color; with no resource or settings color for it, the default
     * darkens the matching person color.
     */
    public int[] getPersonTextColors(Context context)
    {
        return new int[]{
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_1),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_2),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_3),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_4),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_5),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_6),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_7)
        };
    }


    /**
     * Compares the given color against the person colors, not the text colors, and returns the
     * 1-based number of the first match; if two person colors are equal the lower number wins, and
     * a color matching none returns 0. Each pass recomputes all seven person colors through
     * getPersonColor.
     */
    public int findPersonTextColorIndex(Context context, int color) {
        for (int index = 1; index <= 7; index++) {
            if (getPersonColor(context, index) == color)
                return index;
        }
        return 0;
    }

    /**
     * Needs the assets set by the four-argument constructor; on an object built with the
     * no-argument constructor the field is null and the call throws a NullPointerException.
     */
    public boolean hasAcordexLicense()
    {
        return _brandingSettings.hasAcordexLicense();
    }


    /**
     *
     * This class represents settings for branding a MyChart application.
     * The baseURL is the base url for the mobile site on which to append
     * paths to images.
     *
     * brandingSettingsUrl: At the specified URL, there is a file of CSS style settings used to style the
     * MyChart application.
     *
     * backgroundImageUrl: At the URL, there is a background image for the MyChart application.
     *
     * baseImageDirectory: The directory that holds the images.
     *
     */
    public static class BrandingAssets implements Serializable
    {
        /**
         * Gson writes the first name and, when reading, also accepts the capitalized alternate, so
         * both key styles fill this field.
         */
        @SerializedName(
                value = "brandingSettings",
                alternate = "BrandingSettings")
        private String brandingSettingsUrl;

        /**
         * Read through getBackgroundImageUrlValue and then joined onto the base URL by the outer
         * class.
         */
        @SerializedName(
                value = "backgroundImage",
                alternate = "BackgroundImage")
        private String backgroundImageUrl;

        /**
         * When blank, getBaseImageUrl falls back to the branding path's images folder.
         */
        @SerializedName(
                value = "baseImageDirectory",
                alternate = "BaseImageDirectory")
        private String baseImageDirectory;

        /**
         * Whether the Acordex license is included in the current instance.
         */
        @SerializedName(
                value = "hasAcordexLicense",
                alternate = "HasAcordexLicense")
        private boolean acordexLicense;

        /**
         *
         * Builds the default paths from the base URL.
         * @param baseURL the baseURL for this MyChart site
         */
        public BrandingAssets(String baseURL)
        {
            // Each default is the base URL with a fixed suffix; the Acordex flag is not set here
            // and keeps its default of false.
            brandingSettingsUrl = baseURL + "/styles/brandingsettings.css";
            backgroundImageUrl = baseURL + "/images/background_mobile.png";
            baseImageDirectory = baseURL + "/images/";
        }

        /**
         * The base URL is joined directly to the API path, so it must end with a separator for the
         * path to be well formed; the language code is appended as is, without encoding.
         */
        public static String getLoadAssetsUrl(String baseUrl, String languageCode) {
            return baseUrl + "api/MobileAssets/LoadMobileAssets" + "?lang=" + languageCode;
        }

        /** Returns the value of brandingSettingsUrl */
        public String getBrandingSettingsUrl()
        {
            return brandingSettingsUrl;
        }

        /** Returns the background image path. */
        public String getBackgroundImageUrlValue()
        {
            return backgroundImageUrl;
        }

        /** Whether or not the acordex license was found stored within the site's information */
        public boolean hasAcordexLicense()
        {
            return acordexLicense;
        }

        public String getBaseImageDirectory()
        {
            return baseImageDirectory;
        }
    }

    /**
     * Returns true if branding settings are successfully configured, and false otherwise.
     */
    public boolean isConfigured()
    {
        // All four parts must be present; a base URL of only whitespace counts as missing, while
        // an empty branding path still passes because only null is checked.
        return !StringUtils.isNullOrWhiteSpace(_baseUrl) && _brandingPath != null && _brandingSettings != null && _mobileAssets != null;
    }

    /**
     * Returns the URL of the image directory. Uses the base image directory from the branding
     * settings if one is given, otherwise the images folder under the branding path.
     *
     * @return the URL, or null if not configured
     */
    public String getBaseImageUrl()
    {
        if (!isConfigured())
        {
            return null;
        }

        if (!StringUtils.isNullOrWhiteSpace(_brandingSettings.getBaseImageDirectory())) {
            // No separator is added, so the stored directory must already fit onto the base URL.
            return _baseUrl + _brandingSettings.getBaseImageDirectory();
        } else return _baseUrl + _brandingPath + "/images/";
    }

    /**
     * Looks into the parsed JSON from the mobile assets file to get the color to be used for a specific key.
     * @param key The key for the color in the parsed JSON
     * @return The properly formatted color or null, if there was none at that key
     */
    private Integer getCssColor(String key)
    {
        // Guards the settings dereference below, since the parsed settings are null whenever the
        // object is unconfigured.
        if (!isConfigured())
        {
            return null;
        }
        // Each level of the parsed settings may be null, and a missing key is treated the same as
        // no color.
        if (_mobileAssets.getSettings() != null && _mobileAssets.getSettings().getColors() != null && _mobileAssets.getSettings().getColors().containsKey(key))
        {
            // The stored value is an RGBA string that ColorUtil turns into a color int.
            return ColorUtil.parseRGBAString(_mobileAssets.getSettings().getColors().get((key)));
        }
        else
        {
            return null;
        }
    }

    /**
     * Creates colors for the MyChart application using a base color.
     *
     * @param color The base color to derive the other colors from.
     */
    public void setBaseColor(@ColorInt int color)
    {
        // White is ignored, so the derived colors keep whatever values they had, null if this was
        // never called before. A later call with another color overwrites all four.
        if (color != Color.WHITE)
        {
            // Worked example with HSLuv hue 250, saturation 80, lightness 45: background becomes
            // (250, 80, 96), bar tint (250, 80, 45), header text (250, 60, 35) and tint (250, 80,
            // 35).
            HuslColor hsluvColor = ColorConverter.convertColorToHUSLColor(color);
            _backgroundColor = toBackgroundColor(hsluvColor);
            _barTintColor = lightenColor(hsluvColor);
            _headerTextColor = darkHeaderColor(hsluvColor);
            _tintColor = accentColor(hsluvColor);
        }
    }

    /**
     * Calculate the accent color (tint) based on the base color (brand primary color).
     *
     * @param color The hsluvColor representation of the base branding color.
     */
    private static @ColorInt int accentColor(HuslColor color)
    {
        double hue = color.getHue();
        // Saturation is raised to at least 75, so a saturation of 50 becomes 75 while 90 stays 90.
        double saturation = Math.max(color.getSaturation(), 75);
        double lightness = color.getLightness();

        // Darken by 10, but not below 30.
        lightness = Math.max(lightness - 10, 30);

        // The highest allowed lightness is 60.
        lightness = Math.min(lightness, 60);

        // Worked examples: lightness 30 gives max(20, 30) = 30, lightness 90 gives 80 and then
        // min(80, 60) = 60, and lightness 45 gives 35.
        HuslColor dark = new HuslColor(hue, saturation, lightness);
        return ColorConverter.convertHUSLColorToColor(dark);
    }

    /**
     * Calculate a darker version of a color.
     *
     * @param color The hsluvColor representation of the color.
     */
    private static @ColorInt int darkenColor(HuslColor color)
    {
        double hue = color.getHue();
        double saturation = color.getSaturation();

        // Lowers lightness by 15 and caps the result at 61, with no lower bound here: lightness 80
        // gives 65 and then 61, and 40 gives 25. Used only for the status bar default.
        double lightness = Math.min(color.getLightness() - 15, 61);

        HuslColor dark = new HuslColor(hue, saturation, lightness);
        return ColorConverter.convertHUSLColorToColor(dark);
    }

    /**
     * Calculate the header text color based on the base color (brand primary color).
     *
     * @param color The hsluvColor representation of the base branding color.
     */
    private static @ColorInt int darkHeaderColor(HuslColor color)
    {
        double hue = color.getHue();
        // Maximum saturation is 60.
        double saturation = Math.min(color.getSaturation(), 60);

        // Lightness is kept between 20 and 45.
        double lightness = Math.max(color.getLightness() - 10, 20);
        // Worked examples: lightness 70 gives 60 and then 45, lightness 25 gives 15 and is raised
        // to 20, and lightness 40 gives 30 unchanged.
        lightness = Math.min(lightness, 45);

        HuslColor dark = new HuslColor(hue, saturation, lightness);
        return ColorConverter.convertHUSLColorToColor(dark);
    }

    /**
     * Create the background color from the base color.
     *
     * @param color The hsluvColor representation of the base branding color.
     */
    private static @ColorInt int toBackgroundColor(HuslColor color)
    {
        // Only the hue carries over from the base color; saturation is raised to at least 75 and
        // lightness is fixed at 96. It uses convertHUSLpColorToColor, unlike the other helpers,
        // which use convertHUSLColorToColor.
        double hue = color.getHue();
        // Saturation is at least 75.
        double saturation = Math.max(color.getSaturation(), 75);

        // A hard-coded lightness gives a very light color.
        return ColorConverter.convertHUSLpColorToColor(new HuslColor(hue, saturation, 96.0));
    }

    /**
     * Create the bar tint color from the base color.
     *
     * @param color The hsluvColor representation of the base branding color.
     */
    private static @ColorInt int lightenColor(HuslColor color)
    {
        double hue = color.getHue();
        // Keep the same saturation.
        double saturation = color.getSaturation();
        // Lightness is capped at 76.
        double lightness = Math.min(color.getLightness(), 76);
        // Lightness is only capped, never raised: an input at 90 comes out at 76, while 50 is
        // kept, so the result is never lighter than the base color.
        return ColorConverter.convertHUSLColorToColor(new HuslColor(hue, saturation, lightness));
    }

    /**
     * Ties each theme color to an optional app color resource, an optional key into the settings
     * color map and a default provider, which getBrandedColor tries in that order. Several entries
     * share the "WPColor-BrandPrimary" key, so one settings color can drive the bar tint, tint,
     * tab bar selection and unread indicator together.
     */
    private enum BrandedColorsMap
    {
        UNKNOWN(IPETheme.BrandedColor.UNKNOWN, null, null,
                BrandedColorsMap::unknownColor),
        PERSON_COLOR_1(
                IPETheme.BrandedColor.PERSON_COLOR_1, null, "WPColor-ProxyIndicator1",
                BrandedColorsMap::personColor1Default),
        PERSON_COLOR_2(
                IPETheme.BrandedColor.PERSON_COLOR_2, null, "WPColor-ProxyIndicator2",
                BrandedColorsMap::personColor2Default),
        PERSON_COLOR_3(
                IPETheme.BrandedColor.PERSON_COLOR_3, null, "WPColor-ProxyIndicator3",
                BrandedColorsMap::personColor3Default),
        PERSON_COLOR_4(
                IPETheme.BrandedColor.PERSON_COLOR_4, null, "WPColor-ProxyIndicator4",
                BrandedColorsMap::personColor4Default),
        PERSON_COLOR_5(
                IPETheme.BrandedColor.PERSON_COLOR_5, null, "WPColor-ProxyIndicator5",
                BrandedColorsMap::personColor5Default),
        PERSON_COLOR_6(
                IPETheme.BrandedColor.PERSON_COLOR_6, null, "WPColor-ProxyIndicator6",
                BrandedColorsMap::personColor6Default),
        PERSON_COLOR_7(
                IPETheme.BrandedColor.PERSON_COLOR_7, null, "WPColor-ProxyIndicator7",
                BrandedColorsMap::personColor7Default),
        PERSON_TEXT_COLOR_1(
                IPETheme.BrandedColor.PERSON_TEXT_COLOR_1, null, "WPColor-ProxyTextIndicator1",
                BrandedColorsMap::personTextColor1),
        PERSON_TEXT_COLOR_2(
                IPETheme.BrandedColor.PERSON_TEXT_COLOR_2, null, "WPColor-ProxyTextIndicator2",
                BrandedColorsMap::personTextColor2),
        PERSON_TEXT_COLOR_3(
                IPETheme.BrandedColor.PERSON_TEXT_COLOR_3, null, "WPColor-ProxyTextIndicator3",
                BrandedColorsMap::personTextColor3),
        PERSON_TEXT_COLOR_4(
                IPETheme.BrandedColor.PERSON_TEXT_COLOR_4, null, "WPColor-ProxyTextIndicator4",
                BrandedColorsMap::personTextColor4),
        PERSON_TEXT_COLOR_5(
                IPETheme.BrandedColor.PERSON_TEXT_COLOR_5, null, "WPColor-ProxyTextIndicator5",
                BrandedColorsMap::personTextColor5),
        PERSON_TEXT_COLOR_6(
                IPETheme.BrandedColor.PERSON_TEXT_COLOR_6, null, "WPColor-ProxyTextIndicator6",
                BrandedColorsMap::personTextColor6),
        PERSON_TEXT_COLOR_7(
                IPETheme.BrandedColor.PERSON_TEXT_COLOR_7, null, "WPColor-ProxyTextIndicator7",
                BrandedColorsMap::personTextColor7),
        BACKGROUND_COLOR(
                IPETheme.BrandedColor.BACKGROUND_COLOR, R.color.Branding_BackgroundColor, "WPColor-ThemedFadedContainerBack",
                BrandedColorsMap::backgroundColorDefault),
        BAR_BUTTON_COLOR(
                IPETheme.BrandedColor.BAR_BUTTON_COLOR, R.color.Branding_BarButtonColor, null,
                BrandedColorsMap::barButtonColor),
        BAR_TEXT_COLOR(
                IPETheme.BrandedColor.BAR_TEXT_COLOR, R.color.Branding_BarTextColor, null,
                BrandedColorsMap::barTextColor),
        BAR_TINT_COLOR(
                IPETheme.BrandedColor.BAR_TINT_COLOR, R.color.Branding_BarTintColor, "WPColor-BrandPrimary",
                BrandedColorsMap::barTintColorDefault),
        HEADER_BACKGROUND_COLOR(
                IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR, R.color.Branding_HeaderBackgroundColor, "WPColor-BrandBackground",
                BrandedColorsMap::headerBackgroundColor),
        HEADER_TEXT_COLOR(
                IPETheme.BrandedColor.HEADER_TEXT_COLOR, R.color.Branding_HeaderTextColor, "WPColor-ThemedHeader",
                BrandedColorsMap::headerTextColorDefault),
        INCONCLUSIVE_BUTTON_COLOR(
                IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR, R.color.Branding_InconclusiveButtonColor, "WPColor-ActionButtonInconclusiveBack",
                BrandedColorsMap::inconclusiveButtonColor),
        INFORMATIONAL_BACKGROUND_COLOR(
                IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR, null, "WPColor-InformationalWarningBack",
                BrandedColorsMap::informationalBackgroundColor),
        LINK_COLOR(
                IPETheme.BrandedColor.LINK_COLOR, R.color.Branding_LinkColor, "WPColor-BrandTertiary",
                BrandedColorsMap::linkColor),
        LOGIN_BUTTON_COLOR(
                IPETheme.BrandedColor.LOGIN_BUTTON_COLOR, R.color.Branding_LoginButtonColor, null,
                BrandedColorsMap::loginButtonColor),
        LOGIN_BUTTON_TEXT_COLOR(
                IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR, R.color.Branding_LoginButtonTextColor, null,
                BrandedColorsMap::loginButtonTextColor),
        NEGATIVE_BACKGROUND_COLOR(
                IPETheme.BrandedColor.NEGATIVE_BACKGROUND_COLOR, null, "WPColor-NegativeFaint",
                BrandedColorsMap::negativeBackgroundColor),
        NEGATIVE_BUTTON_COLOR(
                IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR, R.color.Branding_NegativeButtonColor, "WPColor-ActionButtonNegativeBack",
                BrandedColorsMap::negativeButtonColor),
        NEGATIVE_BUTTON_TEXT_COLOR(
                IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR, R.color.Branding_NegativeButtonTextColor, null,
                BrandedColorsMap::negativeButtonTextColor),
        NEGATIVE_TEXT_COLOR(
                IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR, null, "WPColor-NegativeBright",
                BrandedColorsMap::negativeTextColor),
        NEUTRAL_BUTTON_COLOR(
                IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR, R.color.Branding_NeutralButtonColor, "WPColor-ActionButtonDefaultBack",
                BrandedColorsMap::neutralButtonColor),
        NEUTRAL_BUTTON_TEXT_COLOR(
                IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR, R.color.Branding_NeutralButtonTextColor, null,
                BrandedColorsMap::neutralButtonTextColor),
        POSITIVE_BACKGROUND_COLOR(
                IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR, null, "WPColor-PositiveFaint",
                BrandedColorsMap::positiveBackgroundColor),
        POSITIVE_BUTTON_COLOR(
                IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR, R.color.Branding_PositiveButtonColor, "WPColor-ActionButtonPositiveBack",
                BrandedColorsMap::positiveButtonColor),
        POSITIVE_BUTTON_TEXT_COLOR(
                IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR, R.color.Branding_PositiveButtonTextColor, null,
                BrandedColorsMap::positiveButtonTextColor),
        POSITIVE_TEXT_COLOR(
                IPETheme.BrandedColor.POSITIVE_TEXT_COLOR, null, "WPColor-PositiveDim",
                BrandedColorsMap::positiveTextColor),
        SIGNUP_BUTTON_COLOR(
                IPETheme.BrandedColor.SIGNUP_BUTTON_COLOR, R.color.Branding_SignUpButtonColor, null,
                BrandedColorsMap::signUpButtonColor),
        SIGNUP_BUTTON_TEXT_COLOR(
                IPETheme.BrandedColor.SIGNUP_BUTTON_TEXT_COLOR, R.color.Branding_SignUpButtonTextColor, null,
                BrandedColorsMap::signUpButtonTextColor),
        STATUS_BAR_TINT_COLOR(
                IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR, R.color.Branding_StatusBarTintColor, null,
                BrandedColorsMap::statusBarTintColor),
        TAB_BAR_SELECTED_ITEM_COLOR(
                IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR, R.color.Branding_TabBarSelectedItemColor,"WPColor-BrandPrimary",
                BrandedColorsMap::tabBarSelectedItemColor),
        TINT_COLOR(
                IPETheme.BrandedColor.TINT_COLOR, R.color.Branding_TintColor, "WPColor-BrandPrimary",
                BrandedColorsMap::tintColorDefault),
        UNREAD_INDICATOR_COLOR(
                IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR, R.color.Branding_UnreadIndicatorColor,"WPColor-BrandPrimary",
                BrandedColorsMap::unreadIndicatorColor),
        UNREAD_INDICATOR_DOT_COLOR(
                IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR, null, "WPColor-UnviewedIndicatorBack",
                BrandedColorsMap::unreadIndicatorDotColor),
        WARNING_BACKGROUND_COLOR(
                IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR, null, "WPColor-VerySoftWarningBack",
                BrandedColorsMap::warningBackgroundColor),
        ;

        /**
         * Key used by getMapping; each constant holds a different theme color.
         */
        private final IPETheme.BrandedColor _brandedColor;
        /**
         * A null resource means getBrandedColor skips the app resource step for this entry.
         */
        private final Integer _brandedAppColorRes;
        /**
         * A null key means getBrandedColor skips the settings color map step for this entry.
         */
        private final String _webCSSColorKey;
        private final DefaultColorProvider _defaultColorProvider;

        BrandedColorsMap(
                IPETheme.BrandedColor brandedColor,
                Integer brandedAppColorRes,
                String webCSSColorKey,
                DefaultColorProvider defaultColorProvider
        )
        {
            _brandedColor = brandedColor;
            _brandedAppColorRes = brandedAppColorRes;
            _webCSSColorKey = webCSSColorKey;
            _defaultColorProvider = defaultColorProvider;
        }

        public Integer getBrandedAppColorRes()
        {
            return _brandedAppColorRes;
        }

        /**
         * The provider's int result is boxed to Integer; null is returned only if the provider or
         * the context is null.
         */
        public Integer getDefaultColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            if (_defaultColorProvider != null && context != null)
            {
                return _defaultColorProvider.provide(context, brandingConfig);
            }
            return null;
        }

        public String getWebCSSColorKey()
        {
            return _webCSSColorKey;
        }

        ////////////////////////////////////////////////////////////////////////////////////////

        public static BrandedColorsMap getMapping(IPETheme.BrandedColor brandedColor)
        {
            // Scans constants in declaration order and returns the first whose theme color equals
            // the argument; a null argument never matches, so it yields null.
            for (BrandedColorsMap brandedColorsMap : values())
            {
                if (brandedColorsMap._brandedColor.equals(brandedColor))
                {
                    return brandedColorsMap;
                }
            }
            return null;
        }

        ////////////////////////////////////////////////////////////////////////////////////////
        // Color Value Sources

        /**
         * Default for an unknown color: Black.
         */
        private static @ColorInt int unknownColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return context.getResources().getColor(R.color.wp_Black);
        }

        private static @ColorInt int barTintColorDefault(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            // The same literal is returned by the header background, header text, tab bar, tint
            // and unread indicator defaults, so these colors match when no other source applies.
            return Color.parseColor("#246fb5");
        }

        private static @ColorInt int barButtonColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return context.getResources().getColor(R.color.wp_White);
        }

        private static @ColorInt int barTextColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return context.getResources().getColor(R.color.wp_White);
        }

        private static @ColorInt int backgroundColorDefault(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            // These literals are fixed valid hex strings, so Color.parseColor does not throw for
            // them.
            return Color.parseColor("#edf3f9");
        }

        private static @ColorInt int headerBackgroundColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#246fb5");
        }

        private static @ColorInt int headerTextColorDefault(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#246fb5");
        }

        private static @ColorInt int inconclusiveButtonColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#a67cde");
        }

        private static @ColorInt int informationalBackgroundColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#e0f1ff");
        }

        private static @ColorInt int linkColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#00a1db");
        }

        private static @ColorInt int loginButtonColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            // Same literal as the positive button default.
            return Color.parseColor("#0eaa71");
        }

        private static @ColorInt int loginButtonTextColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return context.getResources().getColor(R.color.wp_White);
        }

        private static @ColorInt int negativeBackgroundColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#ffe8e8");
        }

        private static @ColorInt int negativeButtonColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#d75e56");
        }

        private static @ColorInt int negativeButtonTextColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return context.getResources().getColor(R.color.wp_White);
        }

        private static @ColorInt int negativeTextColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#d80000");
        }

        private static @ColorInt int neutralButtonColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#0091ea");
        }

        private static @ColorInt int neutralButtonTextColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return context.getResources().getColor(R.color.wp_White);
        }

        private static @ColorInt int positiveBackgroundColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#ccffd8");
        }

        private static @ColorInt int positiveButtonColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#0eaa71");
        }

        private static @ColorInt int positiveButtonTextColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return context.getResources().getColor(R.color.wp_White);
        }

        private static @ColorInt int positiveTextColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#0f784a");
        }

        private static @ColorInt int signUpButtonColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#eeeeee");
        }

        private static @ColorInt int signUpButtonTextColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return context.getResources().getColor(R.color.wp_Black);
        }

        /**
         * A darker version of the bar tint color.
         */
        private static @ColorInt int statusBarTintColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
           // Resolves the bar tint through the full chain, so a bar tint from a resource, the
           // settings or setBaseColor also shapes this default.
           HuslColor primaryHusl = ColorConverter.convertColorToHUSLColor(
                   brandingConfig.getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR)
           );
            // Worked example: a bar tint at HSLuv lightness 50 gives 35 here; one at 90 gives 75
            // and is then capped at 61.
            return darkenColor(primaryHusl);
        }

        private static @ColorInt int tabBarSelectedItemColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#246fb5");
        }

        private static @ColorInt int tintColorDefault(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#246fb5"); //blue
        }

        private static @ColorInt int unreadIndicatorDotColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#41a0ff"); //blue
        }

        private static @ColorInt int unreadIndicatorColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#246fb5"); //blue
        }

        private static @ColorInt int warningBackgroundColor(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return Color.parseColor("#ffffd0");
        }

        private static @ColorInt int personColor1Default(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return context.getResources().getColor(R.color.wp_default_person_color_1);
        }

        private static @ColorInt int personColor2Default(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return context.getResources().getColor(R.color.wp_default_person_color_2);
        }

        private static @ColorInt int personColor3Default(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return context.getResources().getColor(R.color.wp_default_person_color_3);
        }

        private static @ColorInt int personColor4Default(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return context.getResources().getColor(R.color.wp_default_person_color_4);
        }

        private static @ColorInt int personColor5Default(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return context.getResources().getColor(R.color.wp_default_person_color_5);
        }

        private static @ColorInt int personColor6Default(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return context.getResources().getColor(R.color.wp_default_person_color_6);
        }

        private static @ColorInt int personColor7Default(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return context.getResources().getColor(R.color.wp_default_person_color_7);
        }

        // Person text colors are darkened versions of the person colors.

        private static @ColorInt int personTextColor1(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            // Goes through getBrandedColor for the matching person color, so a person color from
            // the settings also sets its text color, then caps lightness at 35 through
            // darkenColorValue.
            return brandingConfig.getDarkenedBrandedColor(IPETheme.BrandedColor.PERSON_COLOR_1, context);
        }

        private static @ColorInt int personTextColor2(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return brandingConfig.getDarkenedBrandedColor(IPETheme.BrandedColor.PERSON_COLOR_2, context);
        }

        private static @ColorInt int personTextColor3(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return brandingConfig.getDarkenedBrandedColor(IPETheme.BrandedColor.PERSON_COLOR_3, context);
        }

        private static @ColorInt int personTextColor4(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return brandingConfig.getDarkenedBrandedColor(IPETheme.BrandedColor.PERSON_COLOR_4, context);
        }

        private static @ColorInt int personTextColor5(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return brandingConfig.getDarkenedBrandedColor(IPETheme.BrandedColor.PERSON_COLOR_5, context);
        }

        private static @ColorInt int personTextColor6(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return brandingConfig.getDarkenedBrandedColor(IPETheme.BrandedColor.PERSON_COLOR_6, context);
        }

        private static @ColorInt int personTextColor7(Context context, MyChartBrandingConfiguration brandingConfig)
        {
            return brandingConfig.getDarkenedBrandedColor(IPETheme.BrandedColor.PERSON_COLOR_7, context);
        }
    }

    /**
     * Signature matches the static color sources above, which is what lets each enum constant take
     * one as a method reference.
     */
    private interface DefaultColorProvider
    {
        int provide(Context context, MyChartBrandingConfiguration brandingConfig);
    }
}
