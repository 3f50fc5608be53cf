/*
 * Contract for models that are read from legacy XML responses and passed between components as
 * Parcelables.
 */
package epic.mychart.android.library.custominterfaces;

import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A model the legacy services send as XML: it reads itself from the parser, positioned on its
 * start tag, up to its end tag, and can travel in a Parcel.
 */
public interface IParcelable extends Parcelable {
    void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException;
}
