package epic.mychart.android.library.pushnotifications;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * Provider for creating the details service
 *
 */
public class PushNotificationDetailsProvider {
    /**
     * Created on first use and shared; not synchronized.
     */
    private static PushNotificationService s_service;

    /**
     * Creates the service if necessary and returns it
     *
     * @return PushNotificationService
     */
    public static PushNotificationService getService() {
        if(s_service == null) {
            s_service = new DetailsServiceImpl();
        }
        return s_service;
    }

    /**
     * Details service impl requests details from the push notification server which will return the deep link URL
     * Requires the Push Notification ID payload to request
     */
    private static class DetailsServiceImpl implements PushNotificationService {
        @NonNull
        @Override
        public IWebService<PushNotificationResponse> createDetailsRequest(@Nullable UserContext forUserContext, @Nullable String pushNotificationId) {
            IWebService<PushNotificationResponse> service = new WebService<>(false);

            Uri.Builder builder = new Uri.Builder();
            // The user's own server address, or without one the global Interconnect URL.
            String interconnectUrl = (forUserContext != null && forUserContext.getUser() != null) ? forUserContext.getUser().getWebServiceUrl(UrlType.Interconnect) : null;
            if (StringUtils.isNullOrWhiteSpace(interconnectUrl)) {
                interconnectUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // "_2019" is appended to the base path before the details route is added.
            builder.encodedPath(interconnectUrl+"_2019");

            builder.appendEncodedPath("pushnotification/pushnotificationDetails");
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // User authorization and headers are only sent when the context has a user, the
            // website name when it has an organization.
            if (forUserContext != null && forUserContext.getUser() != null) {
                service.setAuthorization("MyChart " + forUserContext.getUser().getToken(TokenType.MyChart));
                service.addHeader("X-Epic-Locale", forUserContext.getUser().getLocaleString());
                service.addHeader("X-Epic-DeviceID", forUserContext.getUser().getDeviceID());
            }
            if (forUserContext != null && forUserContext.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", forUserContext.getOrganization().getWebsiteName());
            }

            //set up processors
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, PushNotificationResponse.class, forUserContext));

            // The push id is sent as the PushNotificationID request parameter.
            service.addParameter("PushNotificationID", pushNotificationId);
            return service;
        }
    }
}
