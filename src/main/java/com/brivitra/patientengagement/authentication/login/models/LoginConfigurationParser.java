/*
 * Reads a LoginConfiguration XML element with a pull parser and keeps the InfoBanner, Features and
 * LoginMethods sections for the getters. parse must start with the parser on the
 * LoginConfiguration start tag. It hands each known child element to that section's own parse
 * method and discards any other child with skip. It returns on the first end tag its own next()
 * call meets, so each section parser has to leave the parser on its element's end tag. readText
 * and skip are static helpers for reading a text-only element and for discarding a whole element.
 */
package com.brivitra.patientengagement.authentication.login.models;

import java.io.IOException;

import com.brivitra.patientengagement.authentication.login.models.xml.InfoBanner;
import com.brivitra.patientengagement.authentication.login.models.xml.FeatureSection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for overall login configuration xml
 */

public class LoginConfigurationParser {
    /**
     * These three stay null until parse meets the matching element.
     */
    private FeatureSection features;
    private InfoBanner infoBanner;
    private FeatureSection loginMethods;

    /**
     * Expects the parser on the start tag named tag and leaves it on the matching end tag. Returns
     * the element's text, or an empty string for an element with no text such as <a></a>; a nested
     * child element makes the final require throw.
     */
    public static String readText(XmlPullParser xmlPullParser, String tag) throws IOException, XmlPullParserException {
        String result = "";
        xmlPullParser.require(XmlPullParser.START_TAG, null, tag);
        if (xmlPullParser.next() == XmlPullParser.TEXT) {
            result = xmlPullParser.getText();
            // Moves past the text to the end tag; nextTag throws if non-whitespace text or
            // something other than a tag follows.
            xmlPullParser.nextTag();
        }
        xmlPullParser.require(XmlPullParser.END_TAG, null, tag);
        return result;
    }

    public FeatureSection getFeatures() {
        return features;
    }

    public void parse(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        // Fails fast if the parser is not on the root element.
        xmlPullParser.require(XmlPullParser.START_TAG, null, "LoginConfiguration");
        while (true) {
            int next = xmlPullParser.next();
            if (next == XmlPullParser.END_TAG) {
                return;
            }

            // Text, comments and other non-start events between child elements are ignored.
            if (xmlPullParser.getEventType()==XmlPullParser.START_TAG) {
                String name = xmlPullParser.getName();
                // Tag names match case-insensitively; unknown elements are skipped along with
                // their content, and a repeated section replaces the earlier one.
                if (name.equalsIgnoreCase("InfoBanner")) {
                    infoBanner = new InfoBanner();
                    infoBanner.parse(xmlPullParser);
                } else if(name.equalsIgnoreCase("Features")) {
                    features = new FeatureSection("Features");
                    features.parse(xmlPullParser);
                } else if(name.equalsIgnoreCase("LoginMethods")) {
                    loginMethods = new FeatureSection("LoginMethods");
                    loginMethods.parse(xmlPullParser);
                } else {
                    skip(xmlPullParser);
                }
            }
        }
    }

    public InfoBanner getInfoBanner() {
        return infoBanner;
    }

    public FeatureSection getLoginMethods() {
        return loginMethods;
    }

    /** Skips the element the parser is on, with all its content, leaving the parser on its end tag. */
    public static void skip(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        // Nesting depth of the element being skipped: <a><b/></a> goes 1, 2, 1, 0 and stops on
        // </a>.
        int depth = 1;
        while (depth != 0) {
            int event = xmlPullParser.next();
            if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                // Without this check, truncated input would loop forever, since next keeps
                // returning END_DOCUMENT.
                throw new XmlPullParserException("Unexpected end of document");
            }
        }
    }
}
