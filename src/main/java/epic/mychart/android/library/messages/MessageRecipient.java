/*
 * Models a message sender or recipient. parseXml fills it from an element such as From or To, the
 * provider constructor copies a provider relationship, and the parcel methods move it between
 * components. Its serId, photo URL and organization info feed the image getters. buildDisplayText
 * combines the name, PCP status, template and out-of-contact date into a label, which
 * getDisplayName prefers once updateDisplayText has run. matchesPcpType compares this id against
 * another recipient's pcpType entries.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.images.ImageProvider;
import epic.mychart.android.library.images.ImageResolver;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtils2;
import epic.mychart.android.library.utilities.XmlParseUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class representing a message recipient.
 */
public class MessageRecipient implements IParcelable, ImageProvider, Provider {
/****************************************************************************************************
                                                Instance Variables
****************************************************************************************************/

    private String name;
    /**
     * id, pcpType and serId start empty rather than null, so matchesPcpType can split pcpType even
     * on an unparsed object.
     */
    private String id = "";
    private String legalName;
    private boolean isPcp;
    private String pcpType = "";
    private String photoUrl;
    /**
     * Reported by hasProviderPhoto. It is not written to the parcel, so a copy read from a parcel
     * reports false.
     */
    private boolean hasProviderPhotoOnBlob;
    private Date outOfContactEndDate;
    private MessageRecipientTemplate template;
    private String serId = "";
    private OrganizationInfo organizationInfo;
    /**
     * Cached result of buildDisplayText. It stays null until updateDisplayText is called and is
     * not written to the parcel.
     */
    private String displayText;

    /**
     * A creator that will create a <code>MessageRecipient</code> from a parcel.
     */
    public static final Parcelable.Creator<MessageRecipient> CREATOR = new Parcelable.Creator<MessageRecipient>() {
        @Override
        public MessageRecipient createFromParcel(Parcel in) {
            return new MessageRecipient(in);
        }

        @Override
        public MessageRecipient[] newArray(int size) {
            return new MessageRecipient[size];
        }
    };

    /**
     *  An enumeration representing different templates we could have for a message recipient.
     */
    private enum MessageRecipientTemplate {
        /**
         * UNKNOWN is the default for parsed and provider-built recipients, and only OFFICE and
         * LIST change the display text.
         */
        UNKNOWN,
        OFFICE,
        LIST
    }

/****************************************************************************************************
                                                    Methods
****************************************************************************************************/

    /**
     * An empty constructor. Typically, this should only be used during parsing.
     */
    public MessageRecipient(){}

    private void setPcp(boolean isPcp) {
        this.isPcp = isPcp;
    }

    private void setPcpType(String type) {
        this.pcpType = type;
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setId(String id) {
        this.id = id;
    }

    private void setLegalName(String legalName) {
        this.legalName = legalName;
    }

    /**
     * Updates the recipient display text
     * @param context
     */
    void updateDisplayText(Context context){
        displayText = buildDisplayText(context);
    }

    /**
     * Sets the <code>MessageRecipientTemplate</code> based on the string passed to this method.
     *
     * @param templateString The string representation of the <code>MessageRecipientTemplate</code>.
     */
    private void parseTemplate(String templateString) {
        // Any string other than the two known names, including an empty one, maps to UNKNOWN.
        switch(templateString) {
            case "WPMessageRecipientTemplateOffice":
                template = MessageRecipientTemplate.OFFICE;
                break;
            case "WPMessageRecipientTemplateList":
                template = MessageRecipientTemplate.LIST;
                break;
            default:
                template = MessageRecipientTemplate.UNKNOWN;
        }
    }


    @Override
    public String getImageResource() {
        // Prefers the trimmed serId as image text, resolved with this recipient's organization
        // info. It falls back to the photo URL and returns null when both are blank.
        if(!StringUtils.isNullOrWhiteSpace(getImageText())){
            return ImageResolver.getResourceForText(getImageText(), getOrganizationInfo());
        }
        else if(!StringUtils.isNullOrWhiteSpace(getImageUrl())){
            return ImageResolver.getResourceForUrl(getImageUrl());
        }
        else{
            return null;
        }
    }

    private void setOutOfContactEndDate(Date date) {
        outOfContactEndDate = date;
    }

    private Date getOutOfContactEndDate() { return outOfContactEndDate; }

    private MessageRecipientTemplate getTemplate() { return template; }

    private boolean isPcp() { return isPcp; }

    public String getId() { return id; }

    @Override
    public String getImageUrl() {
        return getPhotoUrl();
    }

    @Override
    public String getImageText() {
        // Trimmed so a whitespace-only serId counts as blank in getImageResource.
        return StringUtils2.trimOrEmpty(getSerId());
    }

    @Override
    public OrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    @Override
    public boolean hasProviderPhoto() {
        return hasProviderPhotoOnBlob;
    }

    public String getLegalName() {
        return legalName;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the photo URL.
     *
     * @return The photo URL for this message recipient.
     */
    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Returns the SER ID of the recipient.
     *
     * @return The SER ID of the recipient.
     */
    String getSerId() {
        return serId;
    }

    @Override
    public String toString() {
        // Returns the raw name, which is null for a recipient built without one.
        return getName();
    }

    @Override
    public void parseXml(XmlPullParser xmlParser, String startTag) throws XmlPullParserException, IOException {
        int eventType = xmlParser.next();
        // Reset before reading so a recipient without a reciptemplate element still has a non-null
        // template for the switch in buildDisplayText.
        template = MessageRecipientTemplate.UNKNOWN;

        while (XmlParseUtil.shouldContinueParsing(xmlParser, eventType, startTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Names are lowercased, so matching ignores case.
                String name = StringUtils2.toLowerSafe(XmlParseUtil.getElementName(xmlParser));
                int code = -1;
                switch (name) {
                    case "pcptype":
                        code = 3;
                        break;
                    case "serid":
                        code = 6;
                        break;
                    case "name":
                        code = 0;
                        break;
                    case "objectid":
                        code = 1;
                        break;
                    case "ispcp":
                        code = 2;
                        break;
                    // Both photo element names fill the same field, and the one that comes later
                    // in the document wins.
                    case "providerphotourl":
                    case "photourl":
                        code = 4;
                        break;
                    case "oocenddate":
                        code = 5;
                        break;
                    case "reciptemplate":
                        code = 7;
                        break;
                    case "legalname":
                        code = 8;
                        break;
                    case "hasproviderphotoonblob":
                        code = 9;
                        break;
                }
                switch (code) {
                    case 0:
                        setName(xmlParser.nextText());
                        break;
                    case 1:
                        setId(xmlParser.nextText());
                        break;
                    case 2:
                        setPcp(Boolean.valueOf(xmlParser.nextText()));
                        break;
                    case 3:
                        setPcpType(xmlParser.nextText());
                        break;
                    case 4:
                        // Trimmed so surrounding whitespace does not reach the image URL.
                        this.photoUrl = xmlParser.nextText().trim();
                        break;
                    case 5:
                        setOutOfContactEndDate(DateUtil.parseDate(xmlParser.nextText()));
                        break;
                    case 6:
                        serId = xmlParser.nextText();
                        break;
                    case 7:
                        parseTemplate(xmlParser.nextText());
                        break;
                    case 8:
                        setLegalName(xmlParser.nextText());
                        break;
                    case 9:
                        hasProviderPhotoOnBlob = Boolean.valueOf(xmlParser.nextText());
                        break;
                }
            }
            eventType = xmlParser.next();
        }
    }

    //region Parcel Constructor & Methods

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the private Parcel constructor. Nulls are encoded: photoUrl as "", the
        // end date as -1, and the template as its name or "".
        dest.writeString(name);
        dest.writeString(legalName);
        dest.writeString(id);
        dest.writeInt(isPcp ? 1 : 0);
        dest.writeString(pcpType);
        dest.writeString(photoUrl == null ? "" : photoUrl);
        dest.writeLong(outOfContactEndDate == null ? -1 : outOfContactEndDate.getTime());
        dest.writeString(template == null ? "" : template.name());
        dest.writeString(serId);
        dest.writeParcelable(organizationInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private MessageRecipient(Parcel in) {
        // Reads fields in writeToParcel's order, so a null photoUrl comes back as "".
        name = in.readString();
        legalName = in.readString();
        id = in.readString();
        isPcp = in.readInt()!=0;
        pcpType = in.readString();
        photoUrl = in.readString();
        long longTime = in.readLong();
        // -1 is the no-date marker, and any other value, including 0, becomes a Date.
        if (longTime != -1) {
            outOfContactEndDate = new Date(longTime);
        }
        try {
            // An empty or unknown name makes valueOf throw IllegalArgumentException, which leaves
            // the template null.
            template = MessageRecipientTemplate.valueOf(in.readString());
        }
        catch (IllegalArgumentException e) {
            template = null;
        }
        serId = in.readString();
        organizationInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    //endregion

    /**
     * Constructs a MessageRecipient from a message provider.
     * @param providerRelationship The provider to use.
     */
    MessageRecipient(IMessagingComponentAPI.IMessageProvider providerRelationship){
        // Copies only the provider fields. serId stays empty and organization info stays null, so
        // the image text is blank and getImageResource falls back to the photo URL.
        this.name = providerRelationship.getName();
        this.id = providerRelationship.getId();
        this.isPcp = providerRelationship.isPcp();
        this.pcpType = providerRelationship.getPcpType();
        this.outOfContactEndDate = providerRelationship.getOutOfContactEndDate();
        this.template = MessageRecipientTemplate.UNKNOWN;
        this.photoUrl = providerRelationship.getPhotoUrl();
    }


    /**
     * Builds text to be displayed for the recipient presented to the user
     * @param context The context to use.
     * @return The display text string that is presented to the user.
     */
    String buildDisplayText(Context context){
        // Each step wraps the previous result: the PCP tag first, then the office or list
        // template, then the out-of-contact end date. A PCP office recipient with an end date
        // therefore gets all three formats nested.
        String resultString = getName();

        if (isPcp()) {
            String pcpTag = CustomStrings.getString(context, CustomStrings.StringType.PCP_INDICATOR);
            resultString = String.format(context.getString(R.string.wp_compose_templatepcp), resultString, pcpTag);
        }

        switch(getTemplate()) {
            case OFFICE:
                resultString = String.format(context.getString(R.string.wp_compose_templateoffice), resultString);
                break;
            case LIST:
                resultString = String.format(context.getString(R.string.wp_compose_templatelist), resultString);
                break;
            default:
                break;
        }

        if(getOutOfContactEndDate() != null){
            String endDate = DateUtil.formatDate(context, getOutOfContactEndDate(), DateUtil.DateFormatType.DATE);
            resultString = String.format(context.getString(R.string.wp_compose_ooctemplate), resultString, endDate);
        }

        return resultString;
    }

    /**
     * Returns the display name for this message recipient.
     *
     * @return The display text for message recipient
     */
    public String getDisplayName() {
        // Uses the cached display text when updateDisplayText has produced a non-empty one, and
        // the plain name otherwise.
        if (!StringUtils2.isEmpty(displayText)) {
            return displayText;
        }

        //If we don't have a display text, get the name.
        return getName();
    }

    // Checks for an "s <id>" entry matching this recipient's id in the other recipient's pcp types
    boolean matchesPcpType(MessageRecipient recipient){
         // The other recipient's pcp type is taken as '|'-separated entries; an entry matches only
         // if it is exactly two whitespace-separated tokens, "s" in any case followed by this id.
         // For "s 12|p 7", a recipient with id "12" matches.
         for(String pcpPrefs: recipient.pcpType.split("\\|")){
            // A leading space produces an empty first token, so " s 12" splits into three tokens
            // and does not match. The id comparison is case-sensitive.
            String[] tokens = pcpPrefs.split("\\s+");
            if(tokens.length==2){
               if (tokens[0].equalsIgnoreCase("s") && tokens[1].equals(this.id)){
                    return true;
               }
            }
         }
         return false;
    }

    public void setOrganizationInfo(OrganizationInfo orgInfo){
        // Message.setOrganizationInfo calls this on the sender.
        this.organizationInfo = orgInfo;
    }
}
