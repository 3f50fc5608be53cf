package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class for dealing with String objects, especially including methods that smoothly handle null inputs.
 */
public class StringUtils {

    /**
     * Tells whether the specified CharSequence is empty, has zero characters, or is null, or consists only of whitespace.
     */
    public static boolean isNullOrWhiteSpace(CharSequence string) {
        // trim() removes only chars at or below U+0020, so a string of non-breaking spaces still
        // counts as non-blank here.
        return string == null || string.toString().trim().isEmpty();
    }

    /**
     * Unlike isNullOrWhiteSpace, a string of only spaces is not empty here.
     */
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Compares two strings with case sensitivity using String.equals() unless both are null or one is null.
     *
     * @param string1 The first string
     * @param string2 The second string
     * @return true if both strings are null or if both strings are the same, case sensitive. false if one string is null or if they are not the same, case sensitive.
     */
    public static boolean isEqual(String string1, String string2) {
        if (string1 == null) {
            return string2 == null;
        }
        // string2 may be null; equals then returns false rather than throwing.
        return string1.equals(string2);
    }

    /**
     * Compares two strings without case sensitivity using String.equalsIgnoreCase() unless both are null or one is null.
     *
     * @param string1 The first string
     * @param string2 The second string
     * @return true if both strings are null or if both strings are the same, case insensitive. false if one string is null or if they are not the same, case insensitive.
     */
    public static boolean isEqualIgnoreCase(String string1, String string2) {
        if (string1 == null) {
            return string2 == null;
        }
        return string1.equalsIgnoreCase(string2);
    }

    /**
     * Returns the input string with the first letter capitalized.
     */
    public static String capitalized(String string) {
        // Null and "" both map to "", so callers never receive null back.
        if (string == null) {
            return "";
        }
        int strLen = string.length();
        if (strLen == 0) {
            return "";
        } else if (strLen == 1) {
            return Character.toString(Character.toUpperCase(string.charAt(0)));
        } else {
            // Only the first char is changed; the rest keeps its case, so "aBC" becomes "ABC" and
            // "abc" becomes "Abc".
            return Character.toUpperCase(string.charAt(0)) +
                    string.substring(1);
        }
    }

    /**
     * Does a toLowerCase operation using locale US. Please use this method rather than String.toLowerCase, because that method uses the current locale, which is likely not what is expected.
     *
     * @param string The string to convert.
     * @return The lowercased string, or "" if the input was null.
     */
    public static String usLowerCase(String string) {
        if (string == null) {
            return "";
        }
        return string.toLowerCase(Locale.US);
    }

    /**
     * Created lazily on first RTL use and then reused for every later call; the static is never
     * reset.
     */
    private static BidiFormatter _bidi;

    /**
     * Wraps the string with LTR BIDI characters if the system uses an RTL language.
     * Does nothing if the system uses LTR language.
     *
     * @param context The context
     * @param strVal  The value to bidify
     * @return The bidi wrapped value for RTL, or the exact same value for LTR.
     */
    public static String getBidiString(Context context, String strVal) {
        // Whether to wrap comes from a resource flag, not from the string's own direction, so LTR
        // builds return strVal untouched.
        if (context.getResources() != null && context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            if (_bidi == null) {
                _bidi = BidiFormatter.getInstance();
            }
            // FIRSTSTRONG_LTR takes the first strong character to pick the direction and falls
            // back to LTR when there is none, so numbers and symbols stay LTR inside RTL text.
            return _bidi.unicodeWrap(strVal, TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR, true);
        }
        return strVal;
    }

    /**
     * Calls getBidiString(Context, String) on {@code resStr}, and then passes the values as the format parameters.
     * If the locale is LTR, this just calls getString directly.
     * <p>
     * Note: any Object in {@param formatArgs} that is a String will have getBidiString(Context, String) called on it before passing it into the format arguments.
     *
     * @param context    the context
     * @param resId      the resource ID of the string to format
     * @param formatArgs the string parameters to insert into the template string
     * @return The localized and formatted string with all parameters as a single string
     */
    public static String getBidiStringFromResources(Context context, int resId, Object... formatArgs) {
        if (context.getResources() != null && context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            // Apply bidi wrap to all string format parameters
            if (formatArgs != null) {
                // The caller's formatArgs array is rewritten in place, so after this call it holds
                // the wrapped strings.
                for (int i = 0; i < formatArgs.length; i++) {
                    // Only String args are wrapped; numbers and other CharSequences are passed
                    // through as they are.
                    if (formatArgs[i] instanceof String) {
                        formatArgs[i] = StringUtils.getBidiString(context, formatArgs[i].toString());
                    }
                }
            }
            // Each argument is wrapped first and then the whole result is wrapped again, so the
            // inserted values and the sentence each keep their own direction.
            return getBidiString(context, context.getString(resId, formatArgs));
        } else {
            return context.getString(resId, formatArgs);
        }
    }

    /**
     * Gets the organization's custom string, applying a bidi wrap to the string values and the result if the locale is RTL.
     *
     * @param context          the context
     * @param customStringType the custom string to look up
     * @param stringValues     the string values to insert into the custom string
     * @return The formatted custom string, or "" if no organization is available
     */
    public static String getBidiStringFromCustomStrings(Context context, IPEOrganization.OrganizationCustomString customStringType, Map<String,String> stringValues) {
        // Unlike the quantity variant, this checks getResources() for null before reading the RTL
        // flag.
        if (context.getResources() != null && context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            // A new map is built so the caller's stringValues map is left unchanged.
            Map<String,String> bidiStringValues = new HashMap<>();
            // Apply bidi wrap to all string values
            if (stringValues != null) {
                for(String key: stringValues.keySet()) {
                    bidiStringValues.put(key, StringUtils.getBidiString(context, stringValues.get(key)));
                }
            }
            // The custom string is looked up with the wrapped values and the result is then
            // wrapped as a whole.
            return getBidiString(context, getCustomStringWithNullChecks(context,customStringType,bidiStringValues));
        } else {
            return getCustomStringWithNullChecks(context,customStringType,stringValues);
        }
    }

    private static String getCustomStringWithNullChecks(Context context, IPEOrganization.OrganizationCustomString customStringType, Map<String,String> stringValues) {
        // Every link in the session chain is checked, so a missing session or organization yields
        // "" instead of throwing.
        if (ContextProvider.get() != null && ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            return ContextProvider.get().getContext().getOrganization().getCustomString(context, customStringType,stringValues);
        } else {
            return "";
        }
    }


    /**
     * Calls Resources.getQuantityString after applying a bidi wrap to all the string format parameters.
     *
     * @param context    the context
     * @param resId      the resource ID of the string to format
     * @param quantity   the quantity for plurals
     * @param formatArgs the string parameters to insert into the template string
     * @return The localized and formatted quantity string
     */
    public static String getBidiQuantityStringFromResources(Context context, int resId, int quantity, Object... formatArgs) {
        // There is no null check on getResources() here, unlike the other bidi helpers.
        if (context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            // Apply bidi wrap to all string format parameters
            if (formatArgs != null) {
                // As in getBidiStringFromResources, String args in formatArgs are replaced in
                // place.
                for (int i = 0; i < formatArgs.length; i++) {
                    if (formatArgs[i] instanceof String) {
                        formatArgs[i] = StringUtils.getBidiString(context, formatArgs[i].toString());
                    }
                }
            }
            return getBidiString(context, context.getResources().getQuantityString(resId, quantity, formatArgs));
        }
        return context.getResources().getQuantityString(resId, quantity, formatArgs);
    }

    /**
     * Get a string representation of {@param numerator} over {@param denominator}, for example: "numerator/denominator".
     * This could be used in cases like displaying a reading of 1/2.
     * <p>
     * Any values supplied in the form of primitives will get boxed.
     *
     * @param numerator   The numerator to insert into the template string
     * @param denominator The denominator to insert into the template string
     * @param <TNum>      The type of the numerator
     * @param <TDen>      The type of the denominator
     * @return The string representation of the fraction.
     */
    public static <TNum, TDen> String getFractionString(TNum numerator, TDen denominator) {
        // String concatenation turns nulls into "null", so (null, 2) gives "null/2".
        return numerator + "/" + denominator;
    }

    @SuppressWarnings("deprecation")
    public static String removeHtml(String htmlString) {
        String result;
        // FROM_HTML_MODE_LEGACY is API 24+; older devices fall back to the deprecated
        // single-argument overload, which the suppression covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            result = Html.fromHtml(htmlString).toString();
        }
        return result;
    }

    /**
     * Gets a list of strings from a string that is delimited by a single character.
     *
     * @param stringToParse The string to parse
     * @param delimeter     The delimeter that separates the values in the string
     * @return The list of delimited values
     */
    public static List<String> parseDelimited(String stringToParse, char delimeter) {
        List<String> retList = new ArrayList<>();
        // SimpleStringSplitter yields empty pieces for adjacent delimiters, so ",a,,b" gives "",
        // "a", "", "b" before filtering.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(delimeter);
        splitter.setString(stringToParse);
        for (String s : splitter) {
            // Blank pieces are dropped but kept pieces are not trimmed, so " a" stays " a".
            if (!StringUtils.isNullOrWhiteSpace(s)) {
                retList.add(s);
            }
        }
        return retList;
    }

    public static String wrapHtmlContentInAlignmentCss(Context context, String htmlContent) {
        // Only the body alignment changes with RTL; htmlContent is inserted as-is, without
        // escaping.
        return "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title><style type=\"text/css\">"+
                String.format("body { %s }", LocaleUtil.isRightToLeft(context) ? "text-align: right;" : "")+
                "</style></head><body>" + htmlContent +"</body></html>";
    }

}
