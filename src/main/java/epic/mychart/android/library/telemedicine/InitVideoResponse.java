/*
 * Carries the result of starting a video visit: a status, a streaming status, vendor details, a
 * video visit key, an error block, and whether and why the patient can or cannot join. parseXml
 * fills it from a service XML reply, matching element names without regard to case and handing
 * nested vendor and error elements to their own objects. isReadyToJoin combines the status, the
 * vendor and the key into one yes-or-no answer. The same fields travel through a Parcel in a fixed
 * order, written by writeToParcel and read back by the Parcel constructor.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlParseUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InitVideoResponse implements IParcelable {
    private VideoStreamStatus streamingStatus = VideoStreamStatus.Undefined;
    
    /**
     * vendor and error are final and created by the no-arg constructor, so parseXml fills these
     * objects in place rather than replacing them; the Parcel constructor instead takes whatever
     * objects the Parcel holds.
     */
    private final VideoVendor vendor;
    
    private Status status = Status.Undefined;
    
    /**
     * Empty until parsed; isReadyToJoin treats an empty or whitespace-only key as not ready.
     */
    private String videoVisitKey = "";
    
    private final VideoError error;

    private boolean canJoinVideoVisit = false;

    private TelemedicineCannotJoinReason cannotJoinReason = TelemedicineCannotJoinReason.UNDEFINED;
    
    public String getVideoVisitKey() {
        return videoVisitKey;
    }

    public void setVideoVisitKey(String videoVisitKey) {
        this.videoVisitKey = videoVisitKey;
    }

    private void setCanJoinVideoVisit(Boolean canJoinVideoVisit) {
        this.canJoinVideoVisit = canJoinVideoVisit;
    }

    private void setCannotJoinReason(TelemedicineCannotJoinReason cannotJoinReason) {
        this.cannotJoinReason = cannotJoinReason;
    }

    public TelemedicineCannotJoinReason getCannotJoinReason() {
        return cannotJoinReason;
    }

    public VideoError getError() {
        return error;
    }
    
    public void setStatus(Status status) {
        this.status = status;
    }
    
    public void setStreamingStatus(VideoStreamStatus streamingStatus) {
        this.streamingStatus = streamingStatus;
    }
    
    public InitVideoResponse() {
        super();
        vendor = new VideoVendor();
        error = new VideoError();
    }
    
    @Override
    public void parseXml(XmlPullParser parser, String namespace) throws XmlPullParserException, IOException {
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), namespace)) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = XmlParseUtil.getElementName(parser);
                if (name.equalsIgnoreCase("StreamingStatus")) {
                    setStreamingStatus(VideoStreamStatus.getEnum(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("vendor")) {
                    // The vendor object reads its own child elements from the parser, starting at
                    // this tag.
                    vendor.parseXml(parser, name);
                }
                else if (name.equalsIgnoreCase("VideoVisitKey")) {
                    setVideoVisitKey(parser.nextText());
                }
                else if (name.equalsIgnoreCase("Status")) {
                    // Status.getEnum falls back to Undefined for any text other than "0" or "1",
                    // so a malformed status counts as not ready.
                    setStatus(Status.getEnum(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("error")) {
                    error.parseXml(parser, name);
                }
                else if (name.equalsIgnoreCase("CanJoinVideoVisit")) {
                    setCanJoinVideoVisit(Boolean.parseBoolean(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("CannotJoinReason")) {
                    setCannotJoinReason(TelemedicineCannotJoinReason.getEnum(parser.nextText()));
                }
            }
        }
    }
    
    /**
     * All three must hold: a status of exactly Successful (value 1), a vendor that reports itself
     * valid, and a key with at least one non-whitespace character. An Unsuccessful or Undefined
     * status gives false whatever the other fields hold.
     */
    public boolean isReadyToJoin() {
        return (status == Status.Successful &&
                vendor.isValid() && 
                !StringUtils.isNullOrWhiteSpace(videoVisitKey));
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here is the read order in the Parcel constructor, so adding or
        // reordering a field means changing both. Enums travel as their int values, and an int
        // that no constant holds comes back as Undefined or UNDEFINED.
        out.writeParcelable(this.vendor, flags);
        out.writeString(this.videoVisitKey);
        out.writeInt(this.status.getValue());
        out.writeInt(this.streamingStatus.getValue());
        out.writeParcelable(this.error, flags);
        // A single boolean goes out as a one-element array, and the constructor reads it back into
        // an array of the same length.
        out.writeBooleanArray(new boolean[]{this.canJoinVideoVisit});
        out.writeInt(this.cannotJoinReason.getValue());
    }

    public InitVideoResponse(Parcel in) {
        this.vendor = in.readParcelable(VideoVendor.class.getClassLoader());
        this.videoVisitKey = in.readString();
        this.status = Status.getEnum(in.readInt());
        this.streamingStatus = VideoStreamStatus.getEnum(in.readInt());
        this.error = in.readParcelable(VideoError.class.getClassLoader());
        boolean[] canJoin = new boolean[1];
        in.readBooleanArray(canJoin);
        this.canJoinVideoVisit = canJoin[0];
        this.cannotJoinReason = TelemedicineCannotJoinReason.getEnum(in.readInt());
    }

    public static final Parcelable.Creator<InitVideoResponse> CREATOR
            = new Parcelable.Creator<InitVideoResponse>() {

        @Override
        public InitVideoResponse createFromParcel(Parcel source) {
            return new InitVideoResponse(source);
        }

        @Override
        public InitVideoResponse[] newArray(int size) {
            return new InitVideoResponse[size];
        }
    };

    /**
     * Nonassigned int value is -1
     *
     *  Successful = 1
       Unsuccessful = 0
       Undefined = -1
     */
    public enum Status {
        Undefined(-1),
        Unsuccessful(0),
        Successful(1);

        private int value;

        Status(int value) { this.value = value; }

        public int getValue() { return value; }

        /**
         * Example: 1 gives Successful, 0 gives Unsuccessful, and -1 or any other number such as 7
         * gives Undefined.
         */
        public static Status getEnum(int i)
        {
            Status result = Undefined;
            switch (i)
            {
                case 0:
                    result = Unsuccessful;
                    break;

                case 1:
                    result = Successful;
                    break;
            }
            return result;
        }

        public static Status getEnum(String status)
        {
            Status result = Undefined;
            try {
                // Integer.valueOf throws NumberFormatException on null, empty, space-padded or
                // non-numeric text such as "yes", which leaves the Undefined default; "1" becomes
                // Successful.
                result = getEnum(Integer.valueOf(status));
            } catch (NumberFormatException e) {
                // use default
            }
            return result;
        }
    }

    /**
     * Nonassigned int value is -1
     *
     *   TelemedicineCannotJoinReason_NONE=0,
     TelemedicineCannotJoinReason_OUTSIDE_WINDOW=1,
     TelemedicineCannotJoinReason_ECHECK_IN_INCOMPLETE=2,
     TelemedicineCannotJoinReason_CONFERENCE_FULL=3,
     TelemedicineCannotJoinReason_HAS_DENY_JOINING_VISIT_SECURITY_POINT=4,
     TelemedicineCannotJoinReason_RULE_PREVENTING_JOINING_VIDEO_VISIT=5,
     *
     * Undefined = -1
     */
    public enum TelemedicineCannotJoinReason {
        NONE(0),
        OUTSIDE_WINDOW(1),
        ECHECK_IN_INCOMPLETE(2),
        CONFERENCE_FULL(3),
        HAS_DENY_JOINING_VISIT_SECURITY_POINT(4),
        RULE_PREVENTING_JOINING_VIDEO_VISIT(5),
        UNDEFINED(-1);

        private int value;
        TelemedicineCannotJoinReason(int value) { this.value = value; }

        public int getValue() { return value; }

        public static TelemedicineCannotJoinReason getEnum( int i )
        {
            // Linear search over all constants, so the mapping follows the declared values. 3
            // returns CONFERENCE_FULL, while 9 finds no match and returns UNDEFINED, as -1 does
            // through its match with UNDEFINED itself.
            for( TelemedicineCannotJoinReason v : TelemedicineCannotJoinReason.values() )
            {
                if( v.getValue() == i) {
                    return v;
                }
            }
            return UNDEFINED;
        }

        public static TelemedicineCannotJoinReason getEnum(String reason) {
            try {
                // Text such as "2" gives ECHECK_IN_INCOMPLETE; null or non-numeric text throws
                // inside Integer.valueOf and gives UNDEFINED.
                return getEnum(Integer.valueOf(reason));
            } catch (NumberFormatException e) {
                return UNDEFINED;
            }
        }
    }
}
