package epic.mychart.android.library.pushnotifications;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body of the details service; the nested object may be missing.
 */
public class PushNotificationResponse {

    @SerializedName("PushNotification")
    @Nullable
    private PushNotificationDetails pushNotification;

    /**
     * Getter for responses to the Push Notification Details service
     *
     * @return PushNotificationDetails object
     */
    @Nullable
    public PushNotificationDetails getPushNotification(){
        // Null when the response has no "PushNotification" field.
        return pushNotification;
    }
}
