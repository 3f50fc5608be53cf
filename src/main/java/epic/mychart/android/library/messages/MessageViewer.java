/*
 * Holds a person who can see the patient's messages, read from XML and carried between screens as
 * a Parcelable. As a Provider, it can be listed by name alongside message recipients. parseXml
 * fills the name, ObjectID and WPR fields. writeToParcel and CREATOR copy them in one fixed order.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A person who can see the patient's messages (a proxy, or the patient): their name, ID and
 * record (WPR).
 */
public class MessageViewer implements IParcelable, Provider {
    /**
     * The fields start as empty strings rather than null. An element missing from the XML
     * therefore leaves "", and getWpr().equals(...) in the viewer filter does not throw.
     */
    private String name = "";
    private String id = "";
    private String wpr = "";

    public MessageViewer() {
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        // Stops at the end of elementName, skips non-start events, matches tags without regard to
        // case and ignores unknown tags.
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = XmlParseUtil.getElementName(parser);
            if (tag.equalsIgnoreCase("Name")) {
                name = parser.nextText();
            } else if (tag.equalsIgnoreCase("ObjectID")) {
                // The ObjectID element becomes the id that Provider.getId returns.
                id = parser.nextText();
            } else if (tag.equalsIgnoreCase("WPR")) {
                wpr = parser.nextText();
            }
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getWpr() {
        return wpr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is name, id, wpr. createFromParcel reads in that same order, so both must
        // change together.
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(wpr);
    }

    public static final Parcelable.Creator<MessageViewer> CREATOR = new Parcelable.Creator<MessageViewer>() {
        @Override
        public MessageViewer createFromParcel(Parcel in) {
            MessageViewer viewer = new MessageViewer();
            viewer.name = in.readString();
            viewer.id = in.readString();
            viewer.wpr = in.readString();
            return viewer;
        }

        @Override
        public MessageViewer[] newArray(int size) {
            return new MessageViewer[size];
        }
    };
}
