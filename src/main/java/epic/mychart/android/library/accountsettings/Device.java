/*
 * Models one device of the account: parseXml reads it from the server's XML, toXml and toPushXml
 * write it back, and CREATOR and writeToParcel pass it between Android components. Instance fields
 * hold what the server reports (id, description, name, push status) and two tokens that only
 * toPushXml uses. Static methods read and write device-wide push settings in PreferenceStore under
 * fixed keys, so those settings outlive any instance. Equality and hashing use only the id, so a
 * freshly parsed copy matches the stored device and updateFrom can copy the rest across.
 */
package epic.mychart.android.library.accountsettings;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;

import java.util.Objects;

/**
 * A device registered to the user's account, and whether it gets push notifications.
 */
public class Device implements IParcelable {
    /**
     * UNKNOWN is the status until parseXml meets a PushNotificationsEnabled element; only ON makes
     * toPushXml send true.
     */
    public enum PnStatus {
        ON, OFF, UNKNOWN
    }

    /**
     * The static methods read and write under these three keys; changing a key's text loses
     * whatever was saved under the old one.
     */
    private static final String PN_STATUS_KEY = "epic.mychart.android.library.accountsettings.Device#pnStatus";
    private static final String PN_TOKEN_KEY = "epic.mychart.android.library.accountsettings.Device#pnToken";
    private static final String PN_ENABLED_KEY = "epic.mychart.android.library.accountsettings.Device#pnEnabled";

    private String id;
    private String description;
    private String name;
    private PnStatus pnStatus = PnStatus.UNKNOWN;
    private String pushNotificationToken;
    private String registrationId;

    public Device() {
    }

    public Device(String id, String description, String name) {
        this.id = id;
        this.description = description;
        this.name = name;
    }

    /** Remembers whether this device gets push notifications. */
    public static void savePnStatus(PnStatus status) {
        // Saved as the constant's name() text, for example "ON", so renaming a constant no longer
        // matches what was saved before.
        PreferenceStore.putString(PN_STATUS_KEY, status.name());
    }

    /** The token this device was last given for its pushes, or "". */
    public static String getPushNotificationToken() {
        // Returns "" until setRegistrationId has saved a non-empty id; WPAPIAccountSettings treats
        // that empty value as push not supported.
        return PreferenceStore.getString(PN_TOKEN_KEY, "");
    }

    public static boolean arePushNotificationsEnabled() {
        // Reads false until setPushNotificationsEnabled has stored a value.
        return PreferenceStore.getBoolean(PN_ENABLED_KEY, false);
    }

    public static void setPushNotificationsEnabled(boolean enabled) {
        PreferenceStore.putBoolean(PN_ENABLED_KEY, enabled);
    }

    /** The server knows this device's pushes by its id. */
    public String getPushId() {
        return id;
    }

    public void setPushNotificationToken(String token) {
        pushNotificationToken = token;
    }

    /** The token Firebase gave this device; it replaces the one registered before. */
    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
        // An empty id still updates this instance, but this method never overwrites the saved
        // token with an empty one.
        if (!registrationId.isEmpty()) {
            PreferenceStore.putString(PN_TOKEN_KEY, registrationId);
        }
    }

    /** This device, its pushes' tokens (the one replaced and the new) and whether it gets pushes. */
    public String toPushXml() {
        // Splices the extra elements in just before toXml's closing tag, so the result is still
        // one Device element; with token "a", id "b" and pnStatus OFF the tail reads
        // <PushNotificationToken>a</PushNotificationToken><RegistrationID>b</RegistrationID><PushNotificationsEnabled>false</PushNotificationsEnabled></Device>.
        return toXml().replace("</Device>", "<PushNotificationToken>" + pushNotificationToken + "</PushNotificationToken><RegistrationID>"
                + registrationId + "</RegistrationID><PushNotificationsEnabled>" + (pnStatus == PnStatus.ON) + "</PushNotificationsEnabled></Device>");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PnStatus getPnStatus() {
        return pnStatus;
    }

    public void setPnStatus(PnStatus pnStatus) {
        this.pnStatus = pnStatus;
    }

    /** Takes what the server knows about this device. */
    public void updateFrom(Device other) {
        // id is not copied, because callers first match the two devices by id through equals.
        description = other.description;
        name = other.name;
        pnStatus = other.pnStatus;
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        // Reads events until XmlParseUtil reports the end of elementName; only start tags count
        // and names match in any case. Unknown elements are passed over, and nextText consumes a
        // known element's text and its end tag.
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String element = XmlParseUtil.getElementName(parser);
            if (element.equalsIgnoreCase("ID")) {
                id = parser.nextText();
            } else if (element.equalsIgnoreCase("Description")) {
                description = parser.nextText();
            } else if (element.equalsIgnoreCase("Name")) {
                name = parser.nextText();
            } else if (element.equalsIgnoreCase("PushNotificationsEnabled")) {
                // Boolean.parseBoolean gives true only for "true" in any case, so any other text
                // means OFF; if the element is absent the status stays UNKNOWN.
                pnStatus = Boolean.parseBoolean(parser.nextText()) ? PnStatus.ON : PnStatus.OFF;
            }
        }
    }

    public String toXml() {
        // description and name go through escapeXml, so characters such as & and < become entities
        // inside the element text.
        return "<Device><ID>" + id + "</ID><Description>" + escapeXml(description) + "</Description><Name>" + escapeXml(name) + "</Name></Device>";
    }

    private static String escapeXml(String text) {
        // TextUtils.htmlEncode turns &, <, >, " and ' into entities; null passes through
        // unchanged.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /** The same device: the same id. */
    @Override
    public boolean equals(Object o) {
        // Because Objects.equals treats two nulls as equal, two devices with null ids count as the
        // same device.
        return o instanceof Device && Objects.equals(((Device) o).id, id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in CREATOR: id, description, name, then
        // the status name.
        dest.writeString(id);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeString(pnStatus.name());
    }

    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        public Device createFromParcel(Parcel in) {
            Device device = new Device(in.readString(), in.readString(), in.readString());
            // valueOf rebuilds the status from its name. The tokens are not parcelled, so a device
            // read back from a Parcel has both tokens null.
            device.pnStatus = PnStatus.valueOf(in.readString());
            return device;
        }

        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
