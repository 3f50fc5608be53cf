/*
 * Builds a wait list entry from its XML element and orders entries by when they were added.
 * parseXml walks the children of the element it was given, copies simple values and hands the
 * Offer subtree to a new Offer. AppointmentService creates entries this way while it reads the
 * appointments list.
 */
package epic.mychart.android.library.appointments.Models;

import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Date;

/**
 * The patient's place on a wait list for an earlier visit: for a visit already scheduled (its
 * auto wait list appointment) or on its own (stand-alone), with the offer made, if any. Entries
 * sort by the day they were added, the oldest first.
 */
public class WaitListEntry implements Comparable<WaitListEntry> {
    /**
     * Empty rather than null when the XML has no ID tag.
     */
    private String id = "";
    private Date added;
    /**
     * False unless an IsStandAlone tag holds "true" in any letter case, as Boolean.parseBoolean
     * reads it.
     */
    private boolean standAlone;
    private Offer offer;
    private AutoWaitListAppointment autoWaitListAppointment;

    public WaitListEntry() {
    }

    public void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = XmlParseUtil.getElementName(parser);
            if (tag.equalsIgnoreCase("ID")) {
                id = parser.nextText();
            } else if (tag.equalsIgnoreCase("Added")) {
                added = DateUtil.parseDate(parser.nextText());
            } else if (tag.equalsIgnoreCase("IsStandAlone")) {
                standAlone = Boolean.parseBoolean(parser.nextText());
            } else if (tag.equalsIgnoreCase("AutoWaitListAppointmentID")) {
                // Only created when this tag appears, so getAutoWaitListAppointment returns null
                // for entries that have no scheduled visit.
                autoWaitListAppointment = new AutoWaitListAppointment(parser.nextText());
            } else if (tag.equalsIgnoreCase("Offer")) {
                offer = new Offer();
                offer.parseXml(parser, tag);
            }
        }
    }

    public String getId() {
        return id;
    }

    public boolean isStandAlone() {
        return standAlone;
    }

    /** The offer made, or null while none is. */
    public Offer getOffer() {
        return offer;
    }

    public AutoWaitListAppointment getAutoWaitListAppointment() {
        return autoWaitListAppointment;
    }

    @Override
    public int compareTo(WaitListEntry other) {
        // An entry with no Added date counts as Long.MAX_VALUE and sorts after every dated one;
        // two undated entries compare equal. For example, added times 1000 and 2000 give -1, so
        // the first sorts earlier.
        long mine = added == null ? Long.MAX_VALUE : added.getTime();
        long theirs = other.added == null ? Long.MAX_VALUE : other.added.getTime();
        return Long.compare(mine, theirs);
    }
}
