/*
 * Keeps one video's response in LiveData so a fragment can observe it across configuration
 * changes. loadVideoLink reuses the held LiveData or replaces it and starts a request whose
 * listeners publish the result. The static helpers fire one-way requests for the current user that
 * log a view or mark a video handled. Every request path first checks that the organization offers
 * the how-to videos feature.
 */
package com.brivitra.patientengagement.core.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.GeneratedVideoWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * ViewModel that holds data for a Video for an {@link com.brivitra.patientengagement.core.ui.VideoFragment}
 */
public class VideoResponseViewModel extends ViewModel {
    /**
     * Null until the first load; replaced by a fresh instance when a different video is loaded.
     */
    private MutableLiveData<VideoResponse> _videoResponse;

    /**
     * Loads the Video and VideoName into Fragment
     *
     * @param _userContext User Context for current user
     * @param videoName The name of the video
     */
    public LiveData<VideoResponse> loadVideoLink(UserContext _userContext, String videoName) {
        //Does this _VideoResponse already exist or not
        if(_videoResponse == null || (_videoResponse.getValue() != null && !_videoResponse.getValue().getVideoName().equals(videoName))) {
            // A new LiveData is made on first use, or when the held response names another video
            // (loaded "A", asked for "B"). A LiveData still waiting, or holding null after an
            // error, is reused with no new request.
            _videoResponse = new MutableLiveData<>();
            getVideoLink(_userContext, videoName);
        }
        // Returned before the request ends; observers get the response once a listener sets it.
        return _videoResponse;
    }

    /**
     * Send a web service to log the number of views
     *
     * @param videoName The name of the video
     * */
    public static void logVideoView (String videoName) {
        // The component lookup and the current user context may each be null; either one stops the
        // call without sending anything.
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null && applicationComponentAPI.getCurrentUserContext() != null) {
            UserContext userContext = applicationComponentAPI.getCurrentUserContext();
            // Sent only when the organization exists and offers the feature; the request runs with
            // no listeners, so its result is not used.
            if(userContext.getOrganization() != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOW_TO_VIDEOS)) {
                ((WebService) GeneratedVideoWebServiceAPI.getApi().logVideoView(userContext, "Android", videoName)).run();
            }
        }
    }

    /**
     * Send a web service to let MyChart know that this video has been handled / seen
     *
     * @param videoName The name of the video
     * */
    public static void setVideoHandled (String videoName) {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null && applicationComponentAPI.getCurrentUserContext() != null) {
            UserContext userContext = applicationComponentAPI.getCurrentUserContext();
            if(userContext.getOrganization() != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOW_TO_VIDEOS)) {
                ((WebService) GeneratedVideoWebServiceAPI.getApi().setVideoHandled(userContext, "Android", videoName)).run();
            }
        }
    }

    private void getVideoLink(UserContext _userContext, String videoName) {
        // Without the organization or the feature, no request runs and the LiveData never gets a
        // value.
        if (_userContext.getOrganization() != null && _userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOW_TO_VIDEOS)) {
            WebService videoWebService = VideoResponse.getWebService(_userContext, videoName);
            videoWebService.setCompleteListener(new OnWebServiceCompleteListener<VideoResponse>() {
                @Override
                public void onWebServiceComplete(VideoResponse response) {
                    // Publishes the parsed response; LiveData.setValue must be called on the main
                    // thread.
                    _videoResponse.setValue(response);
                }
            });
            videoWebService.setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    // Failure publishes null, so observers see null, and a later loadVideoLink for
                    // any name reuses this LiveData.
                    _videoResponse.setValue(null);
                }
            });
            // Starts the request; the result comes back only through the two listeners set above.
            videoWebService.run();
        }
    }
}
