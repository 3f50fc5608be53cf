/*
 * Holds one visit, parsed from the server's XML by parseXml and carried between screens as a
 * Parcelable. parseXml reads child elements by lowercase name into string fields that default to
 * empty, so a missing element leaves "" rather than null; date is the exception and stays null.
 * Nested elements (provider, orginfo, grouped appointments, questionnaires) are read by their own
 * loops over the same parser. writeToParcel and the Parcel constructor share one field order and
 * one set of array positions, so a field added to one must go into the other at the same place.
 */
package epic.mychart.android.library.appointments.Models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.images.ImageProvider;
import epic.mychart.android.library.images.ImageResolver;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtils2;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A visit of the patient: when and what it is, with whom and where, its state (scheduled,
 * cancelled, completed), the e-check-in, copay, questionnaires and instructions that go with it,
 * the barcode shown at arrival, and for a video visit the service it runs on. A group visit
 * holds the visits it is made of.
 */
public class Appointment implements IParcelable {
    /**
     * Set from the element's text by exact, case-sensitive enum name; any other value becomes
     * NotAvailable.
     */
    public enum ECheckInStatus {
        NotAvailable, Available, Completed
    }

    /** The provider the visit is with. */
    public static class Provider implements ImageProvider {
        /**
         * The fields start empty and are filled directly by Appointment's parseProvider and Parcel
         * constructor, not through setters.
         */
        private String name = "";
        private String id = "";
        private String type = "";
        private String photoUrl = "";
        /**
         * Copied from the owning Appointment, so it stays null until parseXml finishes or the
         * parcel has been read.
         */
        private OrganizationInfo organization;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        @Override
        public String getImageResource() {
            // Uses the photo when one is set, otherwise text resolved from the provider ID and
            // organization, and null when both are empty. For example, photoUrl "" and id "X1"
            // give getResourceForText("X1", organization).
            return !StringUtils2.isEmpty(photoUrl) ? ImageResolver.getResourceForUrl(photoUrl) : StringUtils2.isEmpty(id) ? null : ImageResolver.getResourceForText(id, organization);
        }

        @Override
        public String getImageUrl() {
            return photoUrl;
        }

        @Override
        public String getImageText() {
            return id;
        }

        @Override
        public OrganizationInfo getOrganizationInfo() {
            return organization;
        }

        @Override
        public boolean hasProviderPhoto() {
            return !StringUtils2.isEmpty(photoUrl);
        }
    }

    /** A questionnaire the patient is asked to answer for the visit. */
    public static class Questionnaire {
        private String id = "";
        private String name = "";
        /**
         * False unless IsComplete reads "true" in any letter case, because of
         * Boolean.parseBoolean.
         */
        private boolean complete;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isComplete() {
            return complete;
        }
    }

    /**
     * id holds the csn element and appointmentId holds the separate appointmentid element; the
     * detail screen and its deep links use id.
     */
    private String id = "";
    private String appointmentId = "";
    private String visitType = "";
    /**
     * Raw status text; isCancelled and isCompleted compare it ignoring case, and any other value,
     * including "", counts as neither.
     */
    private String status = "";
    /**
     * Null until a date element is parsed, and written to a parcel as Long.MIN_VALUE when it is
     * null.
     */
    private Date date;
    /**
     * Zero when the element is missing, and zero also when parseIntOrDefault can't read its text,
     * since 0 is the default passed.
     */
    private int durationMinutes;
    private boolean ambulatory;
    private boolean videoVisit;
    private String externalVideoVisitId = "";
    private String externalVideoVisitUrl = "";
    /**
     * Never replaced during parsing: parseProvider fills this same instance in place.
     */
    private Provider provider = new Provider();
    private String departmentName = "";
    private String departmentAddress = "";
    private String departmentPhone = "";
    private String arrivalLocation = "";
    private String arrivalInstructions = "";
    private String earlyArrivalReason = "";
    /**
     * Non-null by default and parsed in place, but the Parcel constructor replaces it with
     * whatever readParcelable returns.
     */
    private OrganizationInfo organization = new OrganizationInfo();
    private ECheckInStatus eCheckInStatus = ECheckInStatus.NotAvailable;
    private String barcodeSubtitle = "";
    /**
     * Base64 text, decoded only when getBarcodeImage is called.
     */
    private String barcodeImage = "";
    private String copayDue = "";
    private String copayPaid = "";
    private String instructions = "";
    private boolean instructionsHtml;
    /**
     * Final lists filled during parsing; the getters return these same instances, not copies.
     */
    private final List<Appointment> groupedAppointments = new ArrayList<>();
    private final List<Questionnaire> questionnaires = new ArrayList<>();

    public Appointment() {
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        // Advances one event at a time while XmlParseUtil.shouldContinueParsing allows; only start
        // tags are acted on, and text and end events are skipped.
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = XmlParseUtil.getElementName(parser);
            // Tags are matched in lowercase through toLowerSafe, so CSN and csn both fill id; tags
            // with no case fall to the default branch and are skipped.
            switch (StringUtils2.toLowerSafe(tag)) {
                case "csn": id = parser.nextText(); break;
                case "appointmentid": appointmentId = parser.nextText(); break;
                case "visittype": visitType = parser.nextText(); break;
                case "status": status = parser.nextText(); break;
                case "date": date = DateUtil.parseDate(parser.nextText()); break;
                case "duration": durationMinutes = StringUtils2.parseIntOrDefault(parser.nextText(), 0); break;
                // Boolean.parseBoolean gives true only for "true" in any letter case; anything
                // else, empty text included, is false.
                case "isambulatory": ambulatory = Boolean.parseBoolean(parser.nextText()); break;
                case "isvideovisit": videoVisit = Boolean.parseBoolean(parser.nextText()); break;
                case "externalvideovisitid": externalVideoVisitId = parser.nextText(); break;
                case "externalvideovisiturl": externalVideoVisitUrl = parser.nextText(); break;
                case "provider": parseProvider(parser, tag); break;
                case "departmentname": departmentName = parser.nextText(); break;
                case "departmentaddress": departmentAddress = parser.nextText(); break;
                case "departmentphone": departmentPhone = parser.nextText(); break;
                case "arrivallocation": arrivalLocation = parser.nextText(); break;
                case "arrivalinstructions": arrivalInstructions = parser.nextText(); break;
                case "earlyarrivalreason": earlyArrivalReason = parser.nextText(); break;
                // Parsed into the existing OrganizationInfo; after the loop, the provider is given
                // this same instance.
                case "orginfo": organization.parseXml(parser, tag); break;
                case "echeckinstatus":
                    // trim removes surrounding whitespace first; a value that isn't an enum name,
                    // such as "available" in lowercase, throws and falls back to NotAvailable.
                    try {
                        eCheckInStatus = ECheckInStatus.valueOf(parser.nextText().trim());
                    } catch (IllegalArgumentException e) {
                        eCheckInStatus = ECheckInStatus.NotAvailable;
                    }
                    break;
                case "barcodesubtitle": barcodeSubtitle = parser.nextText(); break;
                case "barcodeimage": barcodeImage = parser.nextText(); break;
                case "copaydue": copayDue = parser.nextText(); break;
                case "copaypaid": copayPaid = parser.nextText(); break;
                case "instructions": instructions = parser.nextText(); break;
                case "instructionsishtml": instructionsHtml = Boolean.parseBoolean(parser.nextText()); break;
                case "groupedappointments":
                    // Each child start tag is parsed as a whole visit, recursively, with its own
                    // name as the end tag, so groups nested inside groups are read too.
                    while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), tag)) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            Appointment grouped = new Appointment();
                            grouped.parseXml(parser, XmlParseUtil.getElementName(parser));
                            groupedAppointments.add(grouped);
                        }
                    }
                    break;
                // Each questionnaire element adds one entry, so repeats accumulate; for the
                // single-value fields, the last occurrence wins.
                case "questionnaire": questionnaires.add(parseQuestionnaire(parser, tag)); break;
                default: break;
            }
        }
        // This is done after the loop because orginfo may come after provider in the XML.
        provider.organization = organization;
    }

    /**
     * Fills the shared provider object; child names are matched ignoring case, and any other child
     * is skipped.
     */
    private void parseProvider(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), tag)) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = XmlParseUtil.getElementName(parser);
                if (name.equalsIgnoreCase("Name")) {
                    provider.name = parser.nextText();
                } else if (name.equalsIgnoreCase("ID")) {
                    provider.id = parser.nextText();
                } else if (name.equalsIgnoreCase("Type")) {
                    provider.type = parser.nextText();
                } else if (name.equalsIgnoreCase("PhotoUrl")) {
                    provider.photoUrl = parser.nextText();
                }
            }
        }
    }

    /**
     * A new Questionnaire is built for each element; missing children leave id and name empty and
     * complete false.
     */
    private static Questionnaire parseQuestionnaire(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        Questionnaire questionnaire = new Questionnaire();
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), tag)) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = XmlParseUtil.getElementName(parser);
                if (name.equalsIgnoreCase("ID")) {
                    questionnaire.id = parser.nextText();
                } else if (name.equalsIgnoreCase("Name")) {
                    questionnaire.name = parser.nextText();
                } else if (name.equalsIgnoreCase("IsComplete")) {
                    questionnaire.complete = Boolean.parseBoolean(parser.nextText());
                }
            }
        }
        return questionnaire;
    }

    /** The visit's contact serial number, which the server knows it by. */
    public String getId() {
        return id;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getVisitTypeName() {
        return visitType;
    }

    public Date getDate() {
        return date;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public boolean isAmbulatory() {
        return ambulatory;
    }

    public boolean isCancelled() {
        return "Cancelled".equalsIgnoreCase(status);
    }

    public boolean isCompleted() {
        return "Completed".equalsIgnoreCase(status);
    }

    public boolean isVideoVisit() {
        return videoVisit;
    }

    /** The visit's ID on another video service, "" for a visit held in the app. */
    public String getExternalVideoVisitId() {
        return externalVideoVisitId;
    }

    public String getExternalVideoVisitUrl() {
        return externalVideoVisitUrl;
    }

    public Provider getProvider() {
        return provider;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getDepartmentAddress() {
        return departmentAddress;
    }

    public String getDepartmentPhone() {
        return departmentPhone;
    }

    public String getArrivalLocation() {
        return arrivalLocation;
    }

    public String getArrivalInstructions() {
        return arrivalInstructions;
    }

    public String getEarlyArrivalReason() {
        return earlyArrivalReason;
    }

    public OrganizationInfo getOrganization() {
        return organization;
    }

    public ECheckInStatus getECheckInStatus() {
        return eCheckInStatus;
    }

    public String getBarcodeSubtitle() {
        return barcodeSubtitle;
    }

    /** The barcode picture, or null when the visit has none. */
    public Bitmap getBarcodeImage() {
        // Empty text means no barcode. Base64.decode throws IllegalArgumentException on malformed
        // input, and decodeByteArray returns null when the bytes aren't an image. The bitmap is
        // decoded again on every call.
        if (StringUtils2.isEmpty(barcodeImage)) {
            return null;
        }
        byte[] bytes = Base64.decode(barcodeImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public boolean isGroupAppointment() {
        // A visit with at least one grouped visit counts as a group visit.
        return !groupedAppointments.isEmpty();
    }

    public List<Appointment> getGroupedAppointments() {
        return groupedAppointments;
    }

    /** The copay asked for the visit ("" for none) and what of it was paid. */
    public String getCopayDue() {
        return copayDue;
    }

    public String getCopayPaid() {
        return copayPaid;
    }

    public List<Questionnaire> getQuestionnaires() {
        return questionnaires;
    }

    public String getInstructions() {
        return instructions;
    }

    public boolean areInstructionsHtml() {
        return instructionsHtml;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads positions 0 to 21 of this array back by index, so the order
        // here and there must match exactly.
        dest.writeStringArray(new String[]{id, appointmentId, visitType, status, externalVideoVisitId, externalVideoVisitUrl,
                provider.name, provider.id, provider.type, provider.photoUrl, departmentName, departmentAddress, departmentPhone,
                arrivalLocation, arrivalInstructions, earlyArrivalReason, eCheckInStatus.name(), barcodeSubtitle, barcodeImage,
                copayDue, copayPaid, instructions});
        // Long.MIN_VALUE marks a null date, since writeLong can't carry null; the constructor
        // turns that marker back into null.
        dest.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
        dest.writeInt(durationMinutes);
        // The three flags go in a fixed order and are read back into a three-element array.
        dest.writeBooleanArray(new boolean[]{ambulatory, videoVisit, instructionsHtml});
        dest.writeParcelable(organization, flags);
        // Grouped visits are written with this class's own writeToParcel, so nested groups
        // recurse.
        dest.writeTypedList(groupedAppointments);
        // The count comes first so the reader knows how many string arrays follow; complete
        // travels as the text "true" or "false".
        dest.writeInt(questionnaires.size());
        for (Questionnaire questionnaire : questionnaires) {
            dest.writeStringArray(new String[]{questionnaire.id, questionnaire.name, String.valueOf(questionnaire.complete)});
        }
    }

    private Appointment(Parcel in) {
        String[] s = in.createStringArray();
        id = s[0];
        appointmentId = s[1];
        visitType = s[2];
        status = s[3];
        externalVideoVisitId = s[4];
        externalVideoVisitUrl = s[5];
        provider.name = s[6];
        provider.id = s[7];
        provider.type = s[8];
        provider.photoUrl = s[9];
        departmentName = s[10];
        departmentAddress = s[11];
        departmentPhone = s[12];
        arrivalLocation = s[13];
        arrivalInstructions = s[14];
        earlyArrivalReason = s[15];
        // valueOf can be exact here because the writer stored name().
        eCheckInStatus = ECheckInStatus.valueOf(s[16]);
        barcodeSubtitle = s[17];
        barcodeImage = s[18];
        copayDue = s[19];
        copayPaid = s[20];
        instructions = s[21];
        long time = in.readLong();
        date = time == Long.MIN_VALUE ? null : new Date(time);
        durationMinutes = in.readInt();
        // The array must have the written length, three, for readBooleanArray to fill it.
        boolean[] flags = new boolean[3];
        in.readBooleanArray(flags);
        ambulatory = flags[0];
        videoVisit = flags[1];
        instructionsHtml = flags[2];
        organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
        // Re-links the provider to the organization, as parseXml does after its loop.
        provider.organization = organization;
        in.readTypedList(groupedAppointments, CREATOR);
        // Counts down from the written size, so a size of zero reads no arrays.
        for (int i = in.readInt(); i > 0; i--) {
            String[] q = in.createStringArray();
            Questionnaire questionnaire = new Questionnaire();
            questionnaire.id = q[0];
            questionnaire.name = q[1];
            questionnaire.complete = Boolean.parseBoolean(q[2]);
            questionnaires.add(questionnaire);
        }
    }

    /**
     * Used by readTypedList for grouped visits and by Android to rebuild a visit from a parcel.
     */
    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };
}
