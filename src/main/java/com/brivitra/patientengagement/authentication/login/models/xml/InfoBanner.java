/*
 * Parses an InfoBanner element into a short and a long localized text, an optional Feature and a
 * warning flag. Children are matched ignoring case and unknown ones are skipped. A field whose
 * element is absent stays null or false, and a repeated element replaces the earlier one.
 */
package com.brivitra.patientengagement.authentication.login.models.xml;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InfoBanner {
    private LocalizedText shortText;
    private LocalizedText longText;
    private boolean isWarningBanner;
    private LoginMessageData feature;

    public LoginMessageData getFeature() {
        return feature;
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "InfoBanner");

        // Each child reader consumes up to its own end tag, so the END_TAG that ends this loop
        // belongs to InfoBanner itself.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equalsIgnoreCase("ShortText")) {
                shortText = new LocalizedText("ShortText");
                shortText.parse(parser);
            } else if (name.equalsIgnoreCase("LongText")) {
                longText = new LocalizedText("LongText");
                longText.parse(parser);
            } else if (name.equalsIgnoreCase("Feature")) {
                feature = new LoginMessageData();
                feature.parse(parser);
            } else if (name.equalsIgnoreCase("IsWarningBanner")) {
                // Boolean.parseBoolean gives true only for "true" in any case; any other text, or
                // null, gives false.
                isWarningBanner = Boolean.parseBoolean(LoginConfigurationParser.readText(parser, "IsWarningBanner"));
            } else {
                LoginConfigurationParser.skip(parser);
            }
        }
    }

    public LocalizedText getLongText() {
        return longText;
    }

    public LocalizedText getShortText() {
        return shortText;
    }

    public boolean isWarningBanner() {
        return isWarningBanner;
    }

}
