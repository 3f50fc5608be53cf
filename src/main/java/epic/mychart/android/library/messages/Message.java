/*
 * Holds one message record for the messaging screens. parseXml fills it from a server XML element
 * and hands nested From, To, MessageViewer, MessageTask, Attachment and orgInfo elements to those
 * types' own parsers. The Parcel constructor and writeToParcel carry it between Android
 * components, and both must keep the same field order. The image getters choose the sender for
 * inbox messages and the recipient otherwise, so the folder given through setFolder decides whose
 * image is shown. Organization info set on the message is copied to the sender when there is one,
 * and identity rests on objectId alone.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.images.ImageProvider;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtils2;
import epic.mychart.android.library.utilities.XmlParseUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class representing a message record.
 */
public class Message implements IParcelable, ImageProvider {
/****************************************************************************************************
	                                    Instance variables
****************************************************************************************************/

    //Displayed data
	private String displayName;
    private String summary;
    private String note;
	private Date date;
    private String subject;
    private String body;
    private String patientWpr;
    private String userWpr;
    private String htmlBody;
	private int attachmentCount;
    private boolean read;
	private boolean canBeReplied;
	private boolean allowAttachmentsForReply;
    /**
     * Only the parcel code reads and writes this flag, as the sixth boolean.
     */
    private boolean extraFlag;
	/**
	 * Defaults to unspecified. parseXml also restores this default when the XML gives a numeric
	 * code that no constant matches.
	 */
	private NoReplyReason noReplyReason = NoReplyReason.kNoReplyReasonUnspecified;
	private boolean hasAttachments;
	private boolean hasIncompleteTask;
	private String objectId;
 	/**
 	 * A fresh object never has this null: the no-arg constructor creates an empty one, and the
 	 * parcel constructor substitutes one when none was written.
 	 */
 	private OrganizationInfo orgInfo; // Organization info
	/**
	 * Both settings start as UNSPECIFIED and are replaced from the showviewerssetting and
	 * confidentialmessagingsetting elements or from the parcel.
	 */
	private GetMessageViewersResponse.MessageViewerSetting viewerSetting = GetMessageViewersResponse.MessageViewerSetting.UNSPECIFIED;
	private GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting = GetMessageViewersResponse.ConfidentialitySetting.UNSPECIFIED;
    private MessageType messageType; // The type of message
    private String noteId;

	/**
	 * Decides whether the image getters use the sender (INBOX) or the recipient (any other folder,
	 * including null). parseXml does not set it.
	 */
	private MessageService.MessageFolder folder;
	private MessageRecipient fromRecipient;
	private MessageRecipient toRecipient;
    /**
     * The three lists are final, and both parseXml and the parcel constructor only append to them.
     * Parsing into an object that already holds entries therefore adds to them, while
     * setAttachments replaces the attachment contents.
     */
    private final List<MessageViewer> viewers = new ArrayList<>(); // MessageViewer objects
    private final List<MessageTask> tasks = new ArrayList<>(); // MessageTask objects
    private final List<Attachment> attachments = new ArrayList<>(); //Attachment data objects


	/**
	 * Possible messaging types
	 */
	public enum MessageType {
		/**
		 * Each constant carries the numeric code used in the XML messagetype element and in
		 * parcels. Replies use -1, and no constant uses 0, which writeToParcel writes for a null
		 * type.
		 */
		kMessageTypeReply(-1), // WebMessage reply
		kMessageTypeMedicalAdvice(11), // WebMessage request
		kMessageTypeAppointmentRequest(12), // WebMessage Appointment request
		kMessageTypeAppointmentCancel(13), // WebMessage Cancel request
		kMessageTypeCustomerService(14), // WebMessage Customer service request
		kMessageTypeHMSchedule(15), // WebMessage Schedule request
		kMessageTypeMedsRenewal(16), // WebMessage meds request
		kMessageTypeDemographicsUpdate(17), // WebMessage Demographics update request
		kMessageTypeReferralRequest(18), // WebMessage Referral request
		kMessageTypeCreditCardPayment(19), // WebMessage Credit Card Payment request
		kMessageTypePreferencesUpdate(20), // WebMessage Preferences update request
		kMessageTypeHistoryQuestionnaire(22), //WebMessage History Questionnaire
		kMessageTypeEvisit(25); //eVisit type
        /**
         * Returns integer value associated with enum
         *
         * @return int that represents enum
         */
        public int getValue(){
            return _value;
        }

        private final int _value;

        /**
         * Constructor for enum values
         *
         * @param value int that represents enum
         */
        MessageType(int value){
            _value = value;
        }

        /**
         * Converts integer value to enum
         *
         * @param value int to look for
         * @return MessageType, or null if none matches
         */
        public static MessageType getEnum(int value) {
            // Linear scan over all constants. An unmatched code such as 21 or 0 returns null, and
            // callers here keep that as a null type.
            for (MessageType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
	}

	/**
	 * Possible reasons for message not being replyable.
	 */
	public enum NoReplyReason {
		/**
		 * -1 is the fallback kept when the noreplyreason value is missing, non-numeric or unknown.
		 */
		kNoReplyReasonUnspecified(-1), // Reason not given
		kNoReplyReasonWebMessage(87),
		kNoReplyReasonAutomatedMessage(88),
		kNoReplyReasonMarkedNoReply(89),
		kNoReplyReasonExpired(90),
		kNoReplyReasonCrossDeployment(91),
		kNoReplyReasonClosedEncounter(92),
		kNoReplyReasonMaintenance(93);
		
		private final int id;
        NoReplyReason(int __id){ id = __id; }
        public int getValue(){ return id; }
        
        /**
         * Same linear lookup as MessageType.getEnum. It returns null for any code other than -1
         * and 87 to 93, for example 0.
         */
        public static NoReplyReason getEnum(int value) {
            for (NoReplyReason type : values()) {
                if(type.getValue() == value) {
                    return type; 
                }
            }
            return null;
        }
  }

    /**
     * A creator that will create a <code>Message</code> from a parcel.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        // Parcel uses this to rebuild messages. It delegates to the Parcel constructor, which must
        // read fields in the order writeToParcel writes them.
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

/****************************************************************************************************
 											Methods
 ****************************************************************************************************/


    List<MessageViewer> getViewers() {
		// Returns the live list, not a copy, so changes made by callers affect this message.
		return viewers;
	}

    void setAttachments(List<Attachment> att){
    	// Clearing first makes the list end up holding exactly the given attachments. The argument
    	// must not be null, because addAll rejects null.
    	attachments.clear();
    	attachments.addAll(att);
    }

    List<Attachment> getAttachments(){
    	return attachments;
    }

    /**
     * Comes from the hasattachments element or the parcel flag. It is kept apart from the
     * attachments list and attachmentCount and is not derived from them.
     */
    boolean hasAttachments() {
    	return hasAttachments;
    }

    boolean hasIncompleteTask() {
        return hasIncompleteTask;
    }

    public Message(){
    	// Starts with an empty OrganizationInfo so getOrganizationInfo returns an object before
    	// any orgInfo element is parsed.
    	orgInfo = new OrganizationInfo();
    }

    @Override
	public boolean equals(Object obj) {
		// Equality uses only objectId. Two messages with the same id are equal whatever their
		// other fields hold, and two messages with null ids are equal to each other.
		if (this == obj){
			return true;
		}
		else if (!(obj instanceof Message)){
			return false;
		}
		else{
            Message message = (Message) obj;
            if(objectId == null){
                return message.objectId == null;
            }
            return objectId.equals(message.objectId);
        }
	}

    @Override
	public int hashCode() {
		// Consistent with equals because it also uses objectId alone. A null id gives 31;
		// otherwise the result is 31 plus the id's hash, so id "A" (hash 65) gives 96.
		final int prime = 31;
        int result = 0;
        if(objectId != null) {
            result = objectId.hashCode();
        }
		return prime + result;
	}

    /**
     * Returns the date that the message was sent.
     *
     * @return The date the message was sent.
     */
    public Date getDate() {
        return date;
    }

    /**
     * Returns the sender of the message.
     *
     * @return The sender of this message.
     */
    public MessageRecipient getFromRecipient() {
        return fromRecipient;
    }

    public MessageRecipient getToRecipient() {
        return toRecipient;
    }

    /**
     * Returns the subject of the message.
     *
     * @return The subject of this message.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Returns the body of the message. This represents the non-HTML form of the message body.
     * @return The non-HTML message body.
     */
    public String getBody() {
        return body;
    }

    /**
     * Whether this message can be replied to.
     *
     * @return {@code true} if the message can be replied to; {@code false} otherwise.
     */
    boolean isCanBeReplied() {
        return canBeReplied;
    }

    boolean isAllowAttachmentsForReply() {
        return allowAttachmentsForReply;
    }

    /**
     * Reason why no reply options are available, or kNoReplyReasonUnspecified if omitted.
     *
     * @return The reason for absence of reply options.
     */
    NoReplyReason getNoReplyReason() {
        return noReplyReason;
    }

    /**
     * Returns the object ID of the message.
     *
     * @return The object ID of the message.
     */
    public String getObjectId() {
        return objectId;
    }

    int getAttachmentCount() {
        return attachmentCount;
    }

    public GetMessageViewersResponse.MessageViewerSetting getViewerSetting() {
        return viewerSetting;
    }

    @Override
    public String getImageResource() {
        // Inbox messages show the sender's image, and every other folder, or no folder, shows the
        // recipient's. The chosen recipient must be non-null.
        if (folder == MessageService.MessageFolder.INBOX) {
            return fromRecipient.getImageResource();
        } else {
            return toRecipient.getImageResource();
        }
    }

    @Override
    public String getImageUrl() {
        // Follows the same folder rule as getImageResource.
        if (folder == MessageService.MessageFolder.INBOX) {
            return fromRecipient.getImageUrl();
        } else {
            return toRecipient.getImageUrl();
        }
    }

    @Override
    public String getImageText() {
        if (folder == MessageService.MessageFolder.INBOX) {
            return fromRecipient.getImageText();
        } else {
            return toRecipient.getImageText();
        }
    }

    @Override
    public OrganizationInfo getOrganizationInfo() {
        return orgInfo;
    }

    @Override
    public boolean hasProviderPhoto() {
        // Follows the same sender-or-recipient choice, so the photo flag matches the image being
        // shown.
        if (folder == MessageService.MessageFolder.INBOX) {
            return fromRecipient.hasProviderPhoto();
        } else {
            return toRecipient.hasProviderPhoto();
        }
    }

    public void setBody(String message){
        this.body = message;
    }

    /**
     * Parses and sets the date of the message.
     */
    public void setDate(String date) {
        // Stores whatever DateUtil.parseDate returns for the text.
        this.date = DateUtil.parseDate(date);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }	
    
    public void setNote(String note) {
        this.note = note;
    }
    
    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    /**
	 * Sets whether the message can be replied to.
     *
	 * @param canBeReplied {@code true} if the message can be replied to; {@code false} otherwise.
	 */
    void setCanBeReplied(boolean canBeReplied) {
    	this.canBeReplied = canBeReplied;
    }

    /**
     * Sets whether the message has attachments that can be included with a reply.
     *
     * @param allowAttachmentsForReply {@code true} if message has attachments; {@code false} otherwise.
     */
    private void setAllowAttachmentsForReply(boolean allowAttachmentsForReply) {
        this.allowAttachmentsForReply = allowAttachmentsForReply;
    }

    /**
     * Sets whether the message has attachments.
     *
     * @param hasAtts
     */
    private void setHasAttachments(boolean hasAtts) {
    	hasAttachments = hasAtts;
    }

    /**
     * Sets whether the message has incomplete tasks.
     *
     * @param hasIncomplete
     */
    void setHasIncompleteTask(boolean hasIncomplete) {
        hasIncompleteTask = hasIncomplete;
    }

    /**
     * Sets the organization info for the message.
     *
     * @param info
     */
    public void setOrganizationInfo(OrganizationInfo info) {
    	// Only the sender receives the info; the recipient keeps its own. A From element parsed
    	// after orgInfo is not updated, because this copy happens only when the info is set.
    	orgInfo = info;
    	if (getFromRecipient() != null) {
    		getFromRecipient().setOrganizationInfo(getOrganizationInfo());
    	}
    }

    /**
	 * Sets the reason why no reply options are available. 
	 *
     * @param noReplyReason the reason why message cannot be replied to
	 */
    private void setNoReplyReason(NoReplyReason noReplyReason) {
		this.noReplyReason = noReplyReason;
	}

    /**
	 * Sets whether the message has been read.
     *
	 * @param read {@code true} if the message has been read; {@code false} otherwise.
	 */
    public void setRead(boolean read) {
    	this.read = read;
    }

    public boolean isRead() {
    	return this.read;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order in Message(Parcel). Adding, removing or moving a
		// field needs the same change on both sides.
		dest.writeString(objectId);
		dest.writeString(summary);
        dest.writeParcelable(toRecipient, flags);
        dest.writeParcelable(fromRecipient, flags);
        dest.writeString(subject);
        dest.writeString(displayName);
        dest.writeString(body);
        dest.writeString(htmlBody);
        // A null date is written as 0, and the reader turns 0 back into null.
        dest.writeLong(date == null ? 0 : date.getTime());
        // Six flags in fixed positions. The reader allocates a six-element array and unpacks them
        // in this order.
        dest.writeBooleanArray(new boolean[]{read, canBeReplied, allowAttachmentsForReply, hasIncompleteTask, hasAttachments, extraFlag});
        dest.writeString(note);
        // A null reason or type is written as 0, a code no constant has, so getEnum restores null
        // on the read side.
        dest.writeInt(noReplyReason == null ? 0 : noReplyReason.getValue());
        dest.writeList(viewers);
        dest.writeList(tasks);
        dest.writeList(attachments);
        dest.writeInt(messageType == null ? 0 : messageType.getValue());
        dest.writeString(noteId);
		dest.writeParcelable(orgInfo, flags);
		dest.writeInt(attachmentCount);
        // Settings are written by their integer type and rebuilt through toMessageViewerSetting
        // and toConfidentialitySetting.
        dest.writeInt(viewerSetting.getType());
        dest.writeInt(confidentialitySetting.getType());
        dest.writeString(userWpr);
        dest.writeString(patientWpr);
        // The folder is stored by ordinal, or -1 for null, so reading relies on MessageFolder
        // keeping the same constant order.
        dest.writeInt(folder == null ? -1 : folder.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    //region Parcelable Constructor
    public Message(Parcel in) {
		// Reads fields in exactly the order writeToParcel wrote them.
		objectId = in.readString();
		summary = in.readString();
        toRecipient = in.readParcelable(MessageRecipient.class.getClassLoader());
        fromRecipient = in.readParcelable(MessageRecipient.class.getClassLoader());
        subject = in.readString();
        displayName = in.readString();
        body = in.readString();
        htmlBody = in.readString();
        long milliseconds = in.readLong();
        date = milliseconds == 0 ? null : new Date(milliseconds);
        // Must be sized to the six flags that writeToParcel packs.
        boolean[] booleans = new boolean[6];
        in.readBooleanArray(booleans);
        read = booleans[0];
        canBeReplied = booleans[1];
        allowAttachmentsForReply = booleans[2];
        hasIncompleteTask = booleans[3];
        hasAttachments = booleans[4];
        extraFlag = booleans[5];
        note = in.readString();
        noReplyReason = NoReplyReason.getEnum(in.readInt());
        // readList appends into the final lists, which are still empty for a freshly built object.
        in.readList(viewers, MessageViewer.class.getClassLoader());
        in.readList(tasks, MessageTask.class.getClassLoader());
        in.readList(attachments, Attachment.class.getClassLoader());
        messageType = MessageType.getEnum(in.readInt());
        noteId = in.readString();
		orgInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
        // A parcel written with no OrganizationInfo still yields a non-null one, with its flag set
        // to "false".
        if(orgInfo == null){
            orgInfo = new OrganizationInfo();
            orgInfo.setFlag("false");
        }
        attachmentCount = in.readInt();
        int value = in.readInt();
        viewerSetting =  GetMessageViewersResponse.MessageViewerSetting.toMessageViewerSetting(value);
        value = in.readInt();
        confidentialitySetting = GetMessageViewersResponse.ConfidentialitySetting.toConfidentialitySetting(value);
        userWpr = in.readString();
        patientWpr = in.readString();
        int folderIndex = in.readInt();
        // A negative index means no folder; otherwise the ordinal indexes MessageFolder.values().
        folder = folderIndex < 0 ? null : MessageService.MessageFolder.values()[folderIndex];
    }
    //endregion

    @Override
    public void parseXml(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException {
        // Moves past the opening tag, then walks events until XmlParseUtil.shouldContinueParsing
        // returns false for tagName.
        int state = parser.next();

        while (XmlParseUtil.shouldContinueParsing(parser, state, tagName)) {
            if (state == XmlPullParser.START_TAG) {
                // Element names are lowercased with a fixed locale, so matching ignores case and
                // does not depend on the device language. For example, ObjectID and objectid both
                // select code 1.
                String name = XmlParseUtil.getElementName(parser).toLowerCase(Locale.US);
                // An unrecognized element keeps -1 and falls to the default branch without being
                // consumed. The loop moves on to its next event, so its child elements are still
                // examined by name.
                int code = -1;

                switch (name) {
                    case "note_id":
                        code = 0;
                        break;
                    case "objectid":
                        code = 1;
                        break;
                    case "htmlbody":
                        code = 2;
                        break;
                    case "date":
                        code = 3;
                        break;
                    case "from":
                        code = 4;
                        break;
                    case "hasattachments":
                        code = 5;
                        break;
                    case "hasincompletetask":
                        code = 6;
                        break;
                    case "read":
                        code = 7;
                        break;
                    case "subject":
                        code = 8;
                        break;
                    case "to":
                        code = 9;
                        break;
                    case "canbereplied":
                        code = 10;
                        break;
                    case "allowattachmentsforreply":
                        code = 11;
                        break;
                    case "note":
                        code = 12;
                        break;
                    case "noreplyreason":
                        code = 13;
                        break;
                    case "name":
                        code = 25;
                        break;
                    case "messageviewer":
                        code = 14;
                        break;
                    case "messagetask":
                        code = 15;
                        break;
                    case "attachment":
                        code = 16;
                        break;
                    case "orginfo":
                        code = 17;
                        break;
                    case "attachmentcount":
                        code = 18;
                        break;
                    case "showviewerssetting":
                        code = 19;
                        break;
                    case "confidentialmessagingsetting":
                        code = 20;
                        break;
                    case "userwpr":
                        code = 21;
                        break;
                    case "patientwpr":
                        code = 22;
                        break;
                    case "messagetype":
                        code = 23;
                        break;
                    case "body":
                        code = 24;
                        break;
                }


                // Simple values are read with nextText. Nested elements go to a new child object
                // whose parseXml is given that element's tag name as its end marker.
                switch (code) {
                    case 0:
                        setNoteId(parser.nextText());
                        break;
                    case 1:
                        setObjectId(parser.nextText());
                        break;
                    case 2:
                        setHtmlBody(parser.nextText());
                        break;
                    case 3:
                        setDate(parser.nextText());
                        break;
                    case 4:
                        MessageRecipient fromRecipient = new MessageRecipient();
                        fromRecipient.parseXml(parser, "From");
                        setFromRecipient(fromRecipient);
                        break;
                    case 5:
                        // Boolean.valueOf gives true only for "true" in any case, and false for
                        // any other text, including empty text.
                        setHasAttachments(Boolean.valueOf(parser.nextText()));
                        break;
                    case 6:
                        setHasIncompleteTask(Boolean.valueOf(parser.nextText()));
                        break;
                    case 7:
                        setRead(Boolean.valueOf(parser.nextText()));
                        break;
                    case 8:
                        setSubject(parser.nextText());
                        break;
                    case 9:
                        MessageRecipient toRecipient = new MessageRecipient();
                        toRecipient.parseXml(parser, "To");
                        setToRecipient(toRecipient);
                        break;
                    case 10:
                        setCanBeReplied(Boolean.valueOf(parser.nextText()));
                        break;
                    case 11:
                        setAllowAttachmentsForReply(Boolean.valueOf(parser.nextText()));
                        break;
                    case 12:
                        setNote(parser.nextText());
                        break;
                    case 13:
                        try {
                            // A non-numeric value is caught and mapped to unspecified. A numeric
                            // code that no constant has, such as 95, yields null here and is
                            // replaced after the loop.
                            setNoReplyReason(NoReplyReason.getEnum(Integer.valueOf(parser.nextText())));
                        } catch (NumberFormatException e) {
                            setNoReplyReason(NoReplyReason.kNoReplyReasonUnspecified);
                        }
                        break;
                    case 14:
                        MessageViewer messageViewer = new MessageViewer();
                        messageViewer.parseXml(parser, "MessageViewer");
                        // Each element adds one entry, so repeated elements build up the list in
                        // document order.
                        viewers.add(messageViewer);
                        break;
                    case 15:
                        MessageTask messageTask = new MessageTask();
                        messageTask.parseXml(parser, "MessageTask");
                        tasks.add(messageTask);
                        break;
                    case 16:
                        Attachment attachment = new Attachment();
                        attachment.parseXml(parser, "Attachment");
                        attachments.add(attachment);
                        break;
                    case 17:
                        OrganizationInfo orgInfo = new OrganizationInfo();
                        orgInfo.parseXml(parser, "orgInfo");
                        // Goes through setOrganizationInfo so a sender parsed earlier shares the
                        // same info.
                        setOrganizationInfo(orgInfo);
                        break;
                    case 18:
                        try {
                            // Non-numeric text such as "two" sets the count to 0.
                            attachmentCount = Integer.valueOf(parser.nextText());
                        }
                        catch (NumberFormatException e) {
                            attachmentCount = 0;
                        }
                        break;
                    case 19:
                        // The XML carries a boolean: "true" becomes type 1 and any other text type
                        // 0 before conversion.
                        viewerSetting = GetMessageViewersResponse.MessageViewerSetting.toMessageViewerSetting(Boolean.parseBoolean(parser.nextText()) ? 1 : 0);
                        break;
                    case 20:
                        confidentialitySetting = GetMessageViewersResponse.ConfidentialitySetting.toConfidentialitySetting(Boolean.parseBoolean(parser.nextText()) ? 1 : 0);
                        break;
                    case 21:
                        userWpr = parser.nextText();
                        break;
                    case 22:
                        patientWpr = parser.nextText();
                        break;
                    case 23:
                        // A non-numeric value leaves the type unset
                        try {
                            // A numeric code with no matching constant, such as 21, also yields
                            // null through getEnum.
                            messageType = MessageType.getEnum(Integer.valueOf(parser.nextText()));
                        } catch (NumberFormatException exception) {
                            messageType = null;
                        }
                        break;
                    case 24:
                        // The plain body passes through StringUtils2.normalizeText before it is
                        // stored, while htmlBody is stored unchanged.
                        setBody(StringUtils2.normalizeText(parser.nextText()));
                        break;
                    case 25:
                        // The name element fills displayName, which is otherwise only carried
                        // through parcels.
                        displayName = parser.nextText();
                        break;
                    default:
                        break;
                }
            }

            // Runs for every event, including after nextText or a nested parse has already moved
            // the parser forward.
            state = parser.next();
        }

        // Replaces a null left by an unknown numeric code, so the reason is never null after
        // parsing.
        if (getNoReplyReason() == null) {
            setNoReplyReason(NoReplyReason.kNoReplyReasonUnspecified);
        }
    }

    void setFolder(MessageService.MessageFolder messageFolder){
        // Callers set this after parsing, since it is not part of the XML. It drives the image
        // getters.
        this.folder = messageFolder;
    }

    void setHtmlBody(String body){
        this.htmlBody = body;
    }

    void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getHtmlBody() {
        return htmlBody;
    }

    public String getNote() {
        return note;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public String getPatientWpr() {
        return patientWpr;
    }

    public String getUserWpr() {
        return userWpr;
    }

    public List<MessageTask> getTasks() {
        return tasks;
    }

    public void setFromRecipient(MessageRecipient fromRecipient) {
        this.fromRecipient = fromRecipient;
    }

    public void setToRecipient(MessageRecipient toRecipient) {
        this.toRecipient = toRecipient;
    }
}
