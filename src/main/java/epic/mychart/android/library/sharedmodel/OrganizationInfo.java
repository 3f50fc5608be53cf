/*
 * Models an organization as an id, a name, a logo address and a text flag, filled by the
 * constructor, by parseXml from a server element, or from a Parcel. parseXml walks the element's
 * children and copies the text of four known tags, matched without regard to case, and ignores all
 * other tags. Fields with no matching tag keep their empty-string defaults. The link status, link
 * type and refresh date methods always return 0, 0 and null.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Date;

/**
 * The organization a record comes from: the signed-in one, or another one it is linked with
 * (external). The flag is the server's "is external" text.
 */
public class OrganizationInfo implements IParcelable, IOrganizationInfo {
    private String organizationId = "";
    private String organizationName = "";
    private String logoUrl = "";
    /**
     * Held as text so parseXml and setFlag can store the server's value unchanged; isExternal
     * reads true in any letter case as true and everything else, null included, as false.
     */
    private String flag = "false";

    public OrganizationInfo() {
    }

    public OrganizationInfo(String organizationId, String organizationName, boolean external) {
        this.organizationId = organizationId;
        this.organizationName = organizationName;
        // Example: external true is stored as the text true, and isExternal turns it back into
        // true.
        this.flag = String.valueOf(external);
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        // Each pass advances one event; the loop ends when XmlParseUtil.shouldContinueParsing
        // returns false for that event, and events other than start tags are skipped.
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = XmlParseUtil.getElementName(parser);
            if (name.equalsIgnoreCase("OrganizationID")) {
                // nextText reads the element's text and leaves the parser on that element's end
                // tag, so the next pass moves beyond it.
                organizationId = parser.nextText();
            } else if (name.equalsIgnoreCase("OrganizationName")) {
                organizationName = parser.nextText();
            } else if (name.equalsIgnoreCase("LogoUrl")) {
                logoUrl = parser.nextText();
            } else if (name.equalsIgnoreCase("IsExternal")) {
                setFlag(parser.nextText());
            }
        }
    }

    public String getOrganizationId() {
        return organizationId;
    }

    /**
     * Returns the same value as getOrganizationId under the spelling that IOrganizationInfo
     * declares.
     */
    @Override
    public String getOrganizationID() {
        return organizationId;
    }

    @Override
    public String getOrganizationName() {
        return organizationName;
    }

    @Override
    public String getLogoUrl() {
        return logoUrl;
    }

    @Override
    public int getLinkStatus() {
        return 0;
    }

    @Override
    public boolean isExternal() {
        return Boolean.parseBoolean(flag);
    }

    @Override
    public int getOrganizationLinkType() {
        return 0;
    }

    @Override
    public Date getLastRefreshDate() {
        return null;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: id, name, logo
        // address, flag.
        dest.writeString(organizationId);
        dest.writeString(organizationName);
        dest.writeString(logoUrl);
        dest.writeString(flag);
    }

    private OrganizationInfo(Parcel in) {
        organizationId = in.readString();
        organizationName = in.readString();
        logoUrl = in.readString();
        flag = in.readString();
    }

    public static final Parcelable.Creator<OrganizationInfo> CREATOR = new Parcelable.Creator<OrganizationInfo>() {
        @Override
        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo(in);
        }

        @Override
        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };
}
