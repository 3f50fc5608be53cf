/*
 * Declares video calls that fetch a link, log a view or mark a video handled; each returns an
 * IWebService of VideoResponse for the caller to configure and run.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.session.UserContext;

public interface IVideoWebServiceAPI {
    IWebService<VideoResponse> getVideoLink(UserContext context, String videoSourceId, String screenId);
    IWebService<VideoResponse> logVideoView(UserContext context, String videoId, String screenId);
    IWebService<VideoResponse> setVideoHandled(UserContext context, String videoId, String screenId);
}
