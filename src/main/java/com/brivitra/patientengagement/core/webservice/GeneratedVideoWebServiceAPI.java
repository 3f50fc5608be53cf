/*
 * Provides one shared implementation of the video web-service interface, created on the first
 * getApi call. Each method builds a JSON request for a path under the user's Interconnect address
 * and adds two named string parameters. build sets the URL, user agent, authorization token,
 * locale, device and website headers, and the JSON processors that read the reply into a
 * VideoResponse.
 */
package com.brivitra.patientengagement.core.webservice;

import android.net.Uri;

import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * This class contains the implementation for getting web service requests
 */
public class GeneratedVideoWebServiceAPI {
    /**
     * Created lazily by getApi and then reused for every later call.
     */
    private static IVideoWebServiceAPI _instance;

    private static class VideoWebServiceAPIImpl implements IVideoWebServiceAPI {
        @Override
        public IWebService<VideoResponse> getVideoLink(UserContext context, String videoSourceId, String screenId) {
            // Parameter names are sent exactly as written here, e.g. VideoSourceID and ScreenID.
            return build(context, "Video/GetVideoLink").addParameter("VideoSourceID", videoSourceId).addParameter("ScreenID", screenId);
        }

        @Override
        public IWebService<VideoResponse> logVideoView(UserContext context, String videoId, String screenId) {
            return build(context, "Video/LogVideoView").addParameter("VideoID", videoId).addParameter("ScreenID", screenId);
        }

        @Override
        public IWebService<VideoResponse> setVideoHandled(UserContext context, String videoId, String screenId) {
            return build(context, "Video/SetVideoHandled").addParameter("VideoID", videoId).addParameter("ScreenID", screenId);
        }

        private IWebService<VideoResponse> build(UserContext context, String path) {
            IWebService<VideoResponse> service = new WebService<VideoResponse>(false);
            // Prefers the user's own address and falls back to the shared UrlProvider when there
            // is no user or the address is blank.
            String urlString = context.getUser() == null ? null : context.getUser().getWebServiceUrl(UrlType.Interconnect);
            if (StringUtils.isNullOrWhiteSpace(urlString)) {
                urlString = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            Uri.Builder url = new Uri.Builder();
            // The suffix is appended to the base text itself, and appendEncodedPath then adds the
            // path after a slash: base "X" and "Video/LogVideoView" give
            // "X_2019/Video/LogVideoView".
            url.encodedPath(urlString + "_2019");
            url.appendEncodedPath(path);
            service.setUrl(url.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // Authorization is a scheme word followed by the user's token of the matching type.
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Replies are parsed from JSON into VideoResponse, and the UserContext is passed on to
            // the processor.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, VideoResponse.class, context));
            return service;
        }
    }

    public static IVideoWebServiceAPI getApi() {
        // Only the first call creates the instance; later calls return that same object.
        if (_instance == null) {
            _instance = new VideoWebServiceAPIImpl();
        }
        return _instance;
    }
}
