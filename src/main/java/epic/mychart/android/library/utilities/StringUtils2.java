package epic.mychart.android.library.utilities;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class StringUtils2 {

    /**
     * Normalizes a string containing a number: drops leading zeros and everything after the number,
     * then drops trailing zeros of the fractional part. Empty results become "0".
     *
     * @param toNormalize
     * @return
     */
    public static String normalizeNumber(String toNormalize) {
        // Null, empty or whitespace-only input normalizes to "0".
        if (StringUtils.isNullOrWhiteSpace(toNormalize)) {
            return "0";
        }
        // Drop leading zeros and anything after the number
        String result = toNormalize.replaceAll("(?s)^0*(\\d*\\.?\\d*)[^\\d]*.*$", "$1");
        // Drop trailing zeros of the fractional part
        if (result.contains(".")) {
            // Trailing zeros are trimmed only when a decimal point is present, so "100" stays
            // "100" while "7.500" becomes "7.5".
            result = result.replaceAll("\\.?0+$", "");
        }
        if (StringUtils.isNullOrWhiteSpace(result)) {
            return "0";
        }
        // A lone point comes from input such as "0." or ".", and it is reported as "0".
        if (result.equals(".")) {
            return "0";
        }
        return result;
    }

    /**
     * Returns true if the sequence is null or has no characters.
     *
     * @param str
     * @return
     */
    public static boolean isEmpty(CharSequence str) {
        // A non-null sequence of whitespace counts as not empty here.
        return str == null || str.length() == 0;
    }

    /**
     * Removes any HTML tags from the given String, replacing escaped HTML characters with their text.
     *
     * @param inputValue The input string which may contain HTML.
     * @return HTML-less string.
     */
    public static String stripHtml(String inputValue) {
        // From API 24 the mode flag must be passed. FROM_HTML_MODE_LEGACY keeps the same block
        // spacing as the older single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return android.text.Html.fromHtml(inputValue, android.text.Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return android.text.Html.fromHtml(inputValue).toString();
        }
    }

    /**
     * Returns the string with it's 0-index character capitalized.
     *
     * @param string The string to make capitalized
     * @return The string with it's 0-index character capitalized
     */
    public static String capitalize(String string) {
        if (string == null) return null;

        // Only the emptiness check uses the trimmed length. The returned text still comes from the
        // untrimmed string, so leading whitespace is kept and its first character is what gets
        // uppercased.
        String trimmedString = string.trim();
        int length = trimmedString.length();

        if (length == 0) return "";
        if (length == 1) return Character.toString(Character.toUpperCase(string.charAt(0)));

        return Character.toUpperCase(string.charAt(0)) + string.substring(1);
    }

    /**
     * Trims a string or returns "" if it was null/empty/whitespace
     *
     * @param str
     * @return
     */
    public static String trimOrEmpty(String str) {
        if (StringUtils.isNullOrWhiteSpace(str)) {
            return "";
        }
        return str.trim();
    }

    /**
     * Uses Locale.US for String#toLowerCase.
     * Returns the string converted to lower-case, or "" if the string is null.
     *
     * @param str
     * @return
     */
    public static String toLowerSafe(String str) {
        if (str == null) {
            return "";
        }
        // Locale.US gives stable case mapping regardless of the device locale, so locale-specific
        // casing rules do not apply.
        return str.toLowerCase(Locale.US);
    }

    /**
     * Uses Locale.US for String#toUpperCase.
     * Returns the string converted to upper-case, or "" if the string is null.
     *
     * @param str
     * @return
     */
    public static String toUpperSafe(String str) {
        if (str == null) {
            return "";
        }
        return str.toUpperCase(Locale.US);
    }

    /**
     * Removes all carriage return characters from a given string.
     *
     * @param str The string to remove characters from
     * @return The string without any carriage return characters, or "" if it was null or empty
     */
    public static String removeCarriageReturns(String str) {
        // Both null and empty input give "", so callers never receive null.
        if (!isEmpty(str)) {
            str = str.replace("\r", "");
        } else {
            str = "";
        }

        return str;
    }

    /**
     * Determine if two (possibly empty) strings are equal, case-insensitive
     *
     * @param str1 The first string
     * @param str2 The second string
     * @return true if they're both null, or they're both the same when ignoring case.
     */
    public static boolean equalsIgnoreCaseNullable(String str1, String str2) {
        // A null on only one side is never equal to a non-null string.
        if (str1 == null) {
            return str2 == null;
        } else {
            return str1.equalsIgnoreCase(str2);
        }
    }

    /**
     * Encode the given character sequence to an array of bytes, using the shared character set. If the
     * character sequence can't be encoded into the charset, null is returned
     *
     * @param input The character sequence to convert to bytes.
     * @return The byte array, or null if the input couldn't be encoded
     * @throws CharacterCodingException
     */
    public static byte[] encodeToBytes(CharSequence input) throws CharacterCodingException {
        byte[] result;

        // The encoder's charset decides which inputs count as encodable.
        Charset charset = ColorUtil2.charset;
        CharsetEncoder encoder = charset.newEncoder();
        // canEncode is checked first, so unencodable text returns null instead of throwing from
        // encode.
        if (encoder.canEncode(input)) {
            ByteBuffer bb = encoder.encode(CharBuffer.wrap(input));
            int byteBufferLimit = bb.limit();
            // The buffer's backing array can be longer than the encoded content. Copying up to
            // limit drops the unused tail bytes.
            result = Arrays.copyOf(bb.array(), byteBufferLimit);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Determines if there is an item in @param listToSplit that contains an inner string that
     * equals @param target. @param listToSplit is a single string of items separated by
     * @param split. @param caseSensitive determines how strict the comparison is.
     *
     * @param listToSplit
     * @param split
     * @param target
     * @param caseSensitive
     * @return
     */
    public static boolean splitContains(String listToSplit, String split, String target, boolean caseSensitive) {
        // split treats its separator as a regex, so characters such as "|" or "." must be escaped
        // by the caller. Each item must equal target as a whole. For example, "a,b" split on ","
        // contains "b" but not "a,b".
        String[] items = listToSplit.split(split);
        for (String item : items) {
            //will stop as soon as it finds it. Lists can be very large.
            if (caseSensitive && item.equals(target)) {
                return true;
            } else if (!caseSensitive && item.equalsIgnoreCase(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Do parseInt() on the given string, but if the string isn't a valid integer, use defaultValue.
     *
     * @param str          The integer-string to parse
     * @param defaultValue The value to use if parsing failed.
     * @return The str parsed as an integer, or defaultValue.
     */
    public static int parseIntOrDefault(String str, int defaultValue) {
        try {
            // A null string also throws NumberFormatException here, so null input returns
            // defaultValue as well.
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Builds a string where one part is styled a certain way and another part is styled another way,
     * separated by a non-breaking space.
     *
     * @param context           The context to use when styling
     * @param firstPart         The first string
     * @param firstPartStyle    The style to apply to the first string
     * @param secondPart        The second string
     * @param secondPartStyle   The style to apply to the second string
     * @return A styled Spannable containing both strings
     */
    public static CharSequence buildStyledText(Context context, String firstPart, int firstPartStyle, String secondPart, int secondPartStyle) {
        // A non-breaking space keeps the two parts from being wrapped onto separate lines.
        return buildStyledTextWithSeparator(context, firstPart, firstPartStyle, secondPart, secondPartStyle, "\u00A0");
    }

    /**
     * Builds a string where one part is styled a certain way and another part is styled another way,
     * with the given separator between the two parts.
     *
     * @param context           The context to use when styling
     * @param firstPart         The first string
     * @param firstPartStyle    The style to apply to the first string
     * @param secondPart        The second string
     * @param secondPartStyle   The style to apply to the second string
     * @param separator         The string to separate the two parts with.
     * @return A styled Spannable containing both strings
     */
    public static CharSequence buildStyledTextWithSeparator(Context context, String firstPart, int firstPartStyle, String secondPart, int secondPartStyle, String separator) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean hasFirstPart = !isEmpty(firstPart);
        boolean hasSecondPart = !isEmpty(secondPart);
        if (hasFirstPart) {
            builder.append(firstPart);
            int length = builder.length();

            TextAppearanceSpan span = new TextAppearanceSpan(context, firstPartStyle);
            // Exclusive bounds keep text appended later from inheriting the first part's style.
            builder.setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (hasSecondPart) {
            // The start is taken before the separator is appended, so the second span covers the
            // separator too. When the first part is empty, the separator still leads the result.
            int length = builder.length();

            // No separator is added when the second part is empty, so a lone first part has no
            // trailing separator.
            if (separator != null) {
                builder.append(separator);
            }
            builder.append(secondPart);
            int length2 = builder.length();

            TextAppearanceSpan span = new TextAppearanceSpan(context, secondPartStyle);
            builder.setSpan(span, length, length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Joins a collection of strings together with the given separator.
     *
     * @param collection The collection of Strings to join
     * @param separator  The String used to separate the joined elements; a space if empty
     * @return The joined String from the strings in the collection
     */
    public static String join(Collection<String> collection, String separator) {
        String result = "";

        if (collection != null && !collection.isEmpty()) {
            // An empty or null separator is replaced by a single space.
            if (isEmpty(separator)) {
                separator = " ";
            }

            boolean isFirst = true;
            StringBuilder sb = new StringBuilder();

            // Null elements are appended as the text "null" by StringBuilder.
            for (String sCurrent: collection) {
                if (isFirst) {
                    isFirst = false;
                }
                else {
                    sb.append(separator);
                }

                sb.append(sCurrent);
            }

            // A null or empty collection produces "".
            result = sb.toString();
        }

        return result;
    }

    /**
     * Join a list of Strings with the primary list separator
     *
     * @param context A context
     * @param list The list to join
     * @return The joined string
     */
    public static String joinList(Context context, List<String> list) {
        return TextUtils.join(CustomStrings.getString(context, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY), list);
    }

    /**
     * The formatter is created lazily on first RTL use and then reused.
     */
    private static BidiFormatter bidiFormatter;

    /**
     * Wraps a string in the BidiFormatter control characters if in RTL. If not in RTL, returns the
     * same string
     *
     * @param context A context
     * @param str A string to wrap
     */
    public static String wrapBidi(Context context, String str) {
        boolean isRtl = context.getResources().getBoolean(R.bool.wp_is_right_to_left);
        // In LTR layouts the string is returned unchanged, with no control characters added.
        if (!isRtl) return str;

        if (bidiFormatter == null) {
            bidiFormatter = BidiFormatter.getInstance();
        }
        // FIRSTSTRONG_LTR picks the direction from the first strong character and falls back to
        // LTR. The final true also resets the direction after the text, so adjacent text is
        // unaffected.
        return bidiFormatter.unicodeWrap(str, TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR, true);
    }

    /**
     * Get a string from the resources, with all String arguments wrapped in unicode
     * formatting characters for RTL languages if necessary.
     *
     * @param context A context
     * @param resId The resource to get
     * @param formatArgs The arguments to translate into the resource
     * @return The string
     */
    public static String getRtlAwareString(Context context, int resId, Object... formatArgs) {
        boolean isRtl = context.getResources().getBoolean(R.bool.wp_is_right_to_left);
        if (!isRtl) return context.getString(resId, formatArgs);
        // The caller's varargs array is modified in place: String arguments are replaced with
        // their wrapped forms. Non-string arguments are passed through unwrapped.
        if (formatArgs != null) {
            for (int i = 0; i < formatArgs.length; i++) {
                if (formatArgs[i] instanceof String) {
                    formatArgs[i] = wrapBidi(context, formatArgs[i].toString());
                }
            }
        }
        // Both each argument and the whole result are wrapped, so embedded values keep their own
        // direction inside the RTL sentence.
        return wrapBidi(context, context.getString(resId, formatArgs));
    }

    /**
     *
     * @param context A context
     * @param stringId The stringId to retrieve
     * @param parameters The parameters to fill into the string
     * @return The string resource with each parameter escaped
     */
    public static String getCustomString(Context context, CustomStrings.StringType stringId, Map<String, String> parameters) {
        //in RTL every parameter needs to be wrapped.
        boolean isRtl = context.getResources().getBoolean(R.bool.wp_is_right_to_left);
        if (!isRtl) {
            return CustomStrings.getString(context, stringId, parameters);
        } else {
            // A fresh map is built so the caller's parameter map is not modified. A null parameter
            // map becomes an empty one.
            Map<String, String> map = new HashMap<>();
            if (parameters != null) {
                Set<String> keys = parameters.keySet();
                for (String key : keys) {
                    map.put(key, wrapBidi(context, parameters.get(key)));
                }
            }
            return wrapBidi(context, CustomStrings.getString(context, stringId, map));
        }
    }

    /**
     * This follows the same RTL handling as getRtlAwareString, but resolves a plural resource for
     * quantity.
     */
    public static String getRtlAwareQuantityString(Context context, int resId, int quantity, final Object... formatArgs) {
        boolean isRtl = context.getResources().getBoolean(R.bool.wp_is_right_to_left);
        if (!isRtl) return context.getResources().getQuantityString(resId, quantity, formatArgs);
        if (formatArgs != null) {
            for (int i = 0; i < formatArgs.length; i++) {
                if (formatArgs[i] instanceof String) {
                    formatArgs[i] = wrapBidi(context, formatArgs[i].toString());
                }
            }
        }
        return wrapBidi(context, context.getResources().getQuantityString(resId, quantity, formatArgs));
    }

    /** Text with its line breaks in one form ("\n"); null stays null. */
    public static String normalizeText(String text) {
        return text == null ? null : text.replace("\r\n", "\n").replace('\r', '\n');
    }
}
