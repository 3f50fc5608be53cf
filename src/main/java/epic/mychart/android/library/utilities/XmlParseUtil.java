/*
 * Helpers for walking server XML with a pull parser into IParcelable models. parse scans a whole
 * document for a root element. parseList walks one list element and collects its items, using
 * shouldContinueParsing as its loop condition. Models are built with their no-argument constructor
 * and then fill themselves through parseXml, starting from their start tag. Element names are
 * compared without regard to case, and element builds the escaped markup for requests.
 */
package epic.mychart.android.library.utilities;

import android.util.Xml;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.ServerListResult;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads the legacy services' XML into IParcelable models.
 */
public final class XmlParseUtil {
    private XmlParseUtil() {
    }

    /** The name of the element the parser is on, or "" between elements. */
    public static String getElementName(XmlPullParser parser) {
        // getName is null for text and document events; returning "" lets callers compare names
        // without a null check.
        return parser.getName() == null ? "" : parser.getName();
    }

    /** False once the document ends or the parser reached the end tag of the element. */
    public static boolean shouldContinueParsing(XmlPullParser parser, int eventType, String elementName) {
        // Names match without regard to case, so </Items> stops a loop given "items". The end tag
        // of a nested element with another name lets the loop go on.
        return eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && getElementName(parser).equalsIgnoreCase(elementName));
    }

    /** The model read from the first element of the given name, or null if there is none or it is malformed. */
    public static <T extends IParcelable> T parse(String xml, String rootElement, Class<T> type) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Scans events until the first start tag whose name matches; any later matches are
            // never read.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && getElementName(parser).equalsIgnoreCase(rootElement)) {
                    // newInstance needs a public no-argument constructor. Failures here or in
                    // parseXml are caught below and give null.
                    T item = type.newInstance();
                    item.parseXml(parser, rootElement);
                    return item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads each item element inside the list element the parser is on; the list element's
     * attributes become the result's metadata.
     */
    public static <T extends IParcelable> ServerListResult<T> parseList(XmlPullParser parser, String itemElement, String listElement, Class<T> type) throws XmlPullParserException, IOException {
        ServerListResult<T> result = new ServerListResult<>(4);
        // The parser must be on the list's start tag, because its attributes are read before the
        // first next().
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            result.getMetadata().put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        // next() advances before each check, so the loop ends with the parser on the list's end
        // tag for the caller to continue from.
        while (shouldContinueParsing(parser, parser.next(), listElement)) {
            if (parser.getEventType() == XmlPullParser.START_TAG && getElementName(parser).equalsIgnoreCase(itemElement)) {
                T item;
                try {
                    item = type.newInstance();
                } catch (ReflectiveOperationException e) {
                    // Unlike parse, a missing constructor is thrown here instead of swallowed, and
                    // XML errors propagate as checked exceptions.
                    throw new IllegalStateException("No empty constructor in " + type, e);
                }
                // After parseXml returns, the next loop step continues from wherever it left the
                // parser.
                item.parseXml(parser, itemElement);
                result.getItems().add(item);
            }
        }
        return result;
    }

    /** An element of a request: its value's text, with the characters XML reserves escaped. */
    public static String element(String name, Object value) {
        // & is replaced first so the & of &lt; and &gt; isn't escaped again; a<b&c becomes
        // a&lt;b&amp;c. Quotes stay as they are. A null value gives an empty element,
        // <name></name>.
        String text = value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }
}
