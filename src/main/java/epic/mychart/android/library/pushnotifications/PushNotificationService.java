package epic.mychart.android.library.pushnotifications;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Creates the request for the details of a push notification
 */
public interface PushNotificationService {
    /**
     * Callers run the returned request and set its listeners themselves.
     */
    @NonNull
    IWebService<PushNotificationResponse> createDetailsRequest(@Nullable UserContext forUserContext, @Nullable String pushNotificationId);
}
