/*
 * Parses a container element, whose tag name is given to the constructor, into a list of Feature
 * entries. parse expects the parser on that start tag and hands each Feature child to
 * LoginMessageData.parse. It skips any other child and stops on the container's own end tag,
 * because each child's reader consumes up to its own end. Features keep document order, and
 * calling parse again appends to the same list.
 */
package com.brivitra.patientengagement.authentication.login.models.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FeatureSection {
    private final String tagName;
    private final List<LoginMessageData> features;

    public FeatureSection(String tagName) {
        this.tagName = tagName;
        features = new ArrayList<>();
    }

    public List<LoginMessageData> getFeatures() {
        return features;
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tagName);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equalsIgnoreCase("Feature")) {
                LoginMessageData feature = new LoginMessageData();
                feature.parse(parser);
                features.add(feature);
            } else {
                LoginConfigurationParser.skip(parser);
            }
        }
    }
}
