package epic.mychart.android.library.pushnotifications;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.utilities.StringUtils2;

import java.util.Collections;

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
     * Returns the url given to be used in a deep link, with the push's patient as its wprid
     * @return String
     */
    public String getDeepLinkUrl() {
        // May be null or empty; callers treat both as no deep link.
        return StringUtils2.isEmpty(deepLinkUrl) || StringUtils2.isEmpty(focusWpr) ? deepLinkUrl
                : DeepLinkManager.buildUri(deepLinkUrl, Collections.singletonMap("wprid", focusWpr));
    }
}
