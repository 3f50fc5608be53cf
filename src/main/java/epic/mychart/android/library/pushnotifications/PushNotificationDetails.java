package epic.mychart.android.library.pushnotifications;

import com.google.gson.annotations.SerializedName;

/**
 *
 * POJO to get JSON blob from webservice
 */
public class PushNotificationDetails {

    /**
     * Filled by Gson from the response JSON; may be null.
     */
    @SerializedName("DeepLinkURL")
    private String deepLinkUrl;

    @SerializedName("PushNotificationID")
    private String pushNotificationId;

    @SerializedName("FocusWPR")
    private String focusWpr;

    /**
     * Returns the url given to be used in a deep link
     * @return String
     */
    public String getDeepLinkUrl() {
        // May be null or empty; callers treat both as no deep link.
        return deepLinkUrl;
    }
}
