/*
 * Reads one wait list offer from XML into its status, hold time and offered visit, which the
 * getters then expose. WaitListEntry creates it and hands over the parser at the Offer tag.
 */
package epic.mychart.android.library.appointments.Models;

import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Date;

/**
 * An earlier visit a wait list offers the patient: the visit, until when it is held, and whether
 * the offer is open or was taken, turned down or let go.
 */
public class Offer {
    public enum OfferStatus {
        Active, Accepted, Declined, Expired
    }

    /**
     * Stays Expired when the XML has no Status tag or an unknown one, so a missing status never
     * reads as open.
     */
    private OfferStatus status = OfferStatus.Expired;
    private Date expiration;
    private Appointment appointment;

    void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = XmlParseUtil.getElementName(parser);
            if (tag.equalsIgnoreCase("Status")) {
                try {
                    // valueOf needs the exact constant name after trimming: "Active" gives Active,
                    // while "active" or "Open" throws and lands in the catch below.
                    status = OfferStatus.valueOf(parser.nextText().trim());
                } catch (IllegalArgumentException e) {
                    status = OfferStatus.Expired;
                }
            } else if (tag.equalsIgnoreCase("Expiration")) {
                // Left null when no Expiration tag appears.
                expiration = DateUtil.parseDate(parser.nextText());
            } else if (tag.equalsIgnoreCase("Appointment")) {
                // A fresh Appointment reads its own nested tags from the same parser.
                appointment = new Appointment();
                appointment.parseXml(parser, tag);
            }
        }
    }

    public OfferStatus getStatus() {
        return status;
    }

    public Date getExpiration() {
        return expiration;
    }

    /** The visit offered. */
    public Appointment getAppointment() {
        return appointment;
    }
}
