/*
 * Holds one organization ID for the whole process in a static field, and builds custom texts from
 * string resources by filling in their @KEY@ placeholders.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import epic.mychart.android.library.R;

import java.util.Map;

/**
 * Texts an organization words its own way, and the organization whose texts and stored values
 * are in use.
 */
public final class CustomStrings {
    public enum StringType {
        GRANTED_PATIENT_ACCESS(R.string.wp_custom_string_granted_patient_access),
        LIST_SEPARATOR_PRIMARY(R.string.wp_custom_string_list_separator_primary),
        PCP_INDICATOR(R.string.wp_custom_string_pcp_indicator);

        private final int defaultText;

        StringType(int defaultText) {
            this.defaultText = defaultText;
        }
    }

    /**
     * Never null, because setOrgId stores an empty string in place of null, so readers need no
     * null check.
     */
    private static String sOrgId = "";

    private CustomStrings() {
    }

    public static void setOrgId(String orgId) {
        sOrgId = orgId == null ? "" : orgId;
    }

    public static String getCurrentOrganizationId() {
        return sOrgId;
    }

    /** Values stored per organization are kept under this prefix. */
    public static String getStoragePrefix() {
        // The prefix is the organization ID itself, so it changes whenever setOrgId does.
        return sOrgId;
    }

    public static String getString(Context context, StringType type) {
        return getString(context, type, null);
    }

    /** The text with each @KEY@ replaced by its value. */
    public static String getString(Context context, StringType type, Map<String, String> values) {
        // Replacements run in the map's iteration order over the text as already replaced, and
        // placeholders with no entry stay as written: Hi @NAME@ with NAME mapped to Ann gives Hi
        // Ann.
        String text = context.getString(type.defaultText);
        if (values != null) {
            for (Map.Entry<String, String> value : values.entrySet()) {
                text = text.replace("@" + value.getKey() + "@", value.getValue());
            }
        }
        return text;
    }
}
