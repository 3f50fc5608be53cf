/*
 * Parses stylesheet-like branding text into a map of color variables. Section headers are lines
 * containing "#_BrandingSettings", and the section name is the text after the first "-" with "{"
 * removed. Entry lines contain "--WP" and split on ":" into a key and a value that ends at ";".
 * Only the section named "Colors" is kept.
 */
package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.utilities.StringUtils2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BrandingSettings implements Serializable 
{
    private ThemeColors settings;
    /**
     * Null or blank text gives an empty color map.
     */
    public static BrandingSettings parse(String src)
    {
        BrandingSettings obj = new BrandingSettings();
        obj.settings = new ThemeColors(src);
        return obj;
    }

    public ThemeColors getSettings() {
        return settings;
    }

    public static class ThemeColors implements Serializable
    {
        private Map<String, String> colors;

        public Map<String, String> getColors() {
            return colors;
        }

        /**
         * Trace: "#_BrandingSettings-Colors {" opens section "Colors", and "--WPPrimary: red;"
         * stores key "WPPrimary" with value "red". Entries before any header are dropped because
         * curSection is still null. A later duplicate key or section replaces the earlier one.
         * Non-blank text with no Colors section leaves colors null.
         */
        private ThemeColors(String src)
        {
            if(StringUtils.isNullOrWhiteSpace(src)) {
                colors = new HashMap<>();
            } else {
                Map<String, Map<String, String>> map = new HashMap<>();
                String curSection = null;
                Map<String, String> curList = new HashMap<>();
                String[] lines = src.split("\n");
                for (String line : lines) {
                    line = StringUtils2.trimOrEmpty(line);
                    if (line.contains("#_BrandingSettings")) {
                        if (!StringUtils.isNullOrWhiteSpace(curSection)) {
                            map.put(curSection, curList);
                        }

                        curSection = StringUtils2.trimOrEmpty(line.split("-")[1].replace("{", ""));
                        curList = new HashMap<>();

                    } else if (line.contains("--WP")) {
                        String[] parts = line.split(":");
                        String key = StringUtils2.trimOrEmpty(parts[0].replace("--", ""));
                        // Only the text between the first and second ":" is used, so a value that
                        // contains ":" is cut short.
                        String value = StringUtils2.trimOrEmpty(parts[1].split(";")[0]);

                        curList.put(key, value);
                    }
                }

                if (!StringUtils.isNullOrWhiteSpace(curSection)) {
                    map.put(curSection, curList);
                }

                for (String key : map.keySet()) {
                    if (key.equals("Colors")) {
                        colors = map.get(key);
                    }
                }
            }
        }
    }
}
