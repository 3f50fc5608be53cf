/*
 * Holds all translations of one text element and picks one for a requested language. parse
 * collects every String child in document order, and getText searches them.
 */
package com.brivitra.patientengagement.authentication.login.models.xml;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationParser;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LocalizedText {
    private final String tagName;
    private final List<LocalizedString> strings;

    public LocalizedText(String tagName) {
        this.tagName = tagName;
        strings = new ArrayList<>();
    }

    /**
     * Returns the first string whose language matches ignoring case. Failing that, it returns the
     * last default-marked string seen, or null when there is none. With en marked default and es,
     * "ES" gives the es value and "fr" gives the en value.
     */
    public String getText(String language) {
        String defaultValue = null;
        if (strings != null) {
            for (LocalizedString str : strings) {
                if (StringUtils.isEqualIgnoreCase(str.getLanguage(), language)) {
                    return str.getValue();
                } else if (str.isDefault()) {
                    defaultValue = str.getValue();
                }
            }
        }
        return defaultValue;
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        // require throws XmlPullParserException unless the parser is on the start tag named at
        // construction.
        parser.require(XmlPullParser.START_TAG, null, tagName);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equalsIgnoreCase("String")) {
                LocalizedString str = new LocalizedString();
                str.parse(parser);
                strings.add(str);
            } else {
                LoginConfigurationParser.skip(parser);
            }
        }
    }
}
