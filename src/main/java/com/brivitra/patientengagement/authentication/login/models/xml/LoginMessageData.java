/*
 * Holds one parsed Feature: a localized name, a link and an icon address. Child names match
 * ignoring case, and a repeated child replaces the earlier value. Any child that is missing leaves
 * its field null, so getName, getUri and getIconUrl can each return null.
 */
package com.brivitra.patientengagement.authentication.login.models.xml;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginMessageData {
    private LocalizedText nameText;
    private String uri;
    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * The parser must be on the opening Feature tag. It is left on the matching end tag. Unknown
     * child elements are skipped along with their content.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Feature");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // The nested LocalizedText reads every translation under Name, so the choice of
            // language is left to the caller of getName().getText.
            if (name.equalsIgnoreCase("Name")) {
                nameText = new LocalizedText("Name");
                nameText.parse(parser);
            } else if (name.equalsIgnoreCase("Uri")) {
                uri = LoginConfigurationParser.readText(parser, "Uri");
            } else if (name.equalsIgnoreCase("IconURL")) {
                iconUrl = LoginConfigurationParser.readText(parser, "IconURL");
            } else {
                LoginConfigurationParser.skip(parser);
            }
        }
    }

    public LocalizedText getName() {
        return nameText;
    }

    public String getUri() {
        return uri;
    }
}
