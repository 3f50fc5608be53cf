/*
 * Parses one String element holding a language code, its text and a flag marking it as the
 * fallback. LocalizedText collects these and uses the flag when no language matches.
 */
package com.brivitra.patientengagement.authentication.login.models.xml;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LocalizedString {
    private String language;
    private String value;
    private boolean isDefault;

    public String getLanguage() {
        return language;
    }

    /**
     * Child names match ignoring case, and unknown children are skipped with their content. A
     * field with no matching child stays null, or false for the flag.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "String");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("Language")) {
                language = LoginConfigurationParser.readText(parser, "Language");
            } else if (name.equalsIgnoreCase("Value")) {
                value = LoginConfigurationParser.readText(parser, "Value");
            } else if (name.equalsIgnoreCase("Default")) {
                // Only "true", ignoring case, sets the flag; any other value leaves it false.
                isDefault = Boolean.parseBoolean(LoginConfigurationParser.readText(parser, "Default"));
            } else {
                LoginConfigurationParser.skip(parser);
            }
        }
    }

    public String getValue() {
        return value;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
