/*
 * Holds a video's name, URL and collapsed flag, filled by Gson from JSON and passed between
 * Android components in a Parcel. getWebService builds the request that fetches this object for a
 * named video.
 */
package com.brivitra.patientengagement.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.GeneratedVideoWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.google.gson.annotations.SerializedName;

/**
 * Object contains the information necessary to display a video
 */
public class VideoResponse implements Parcelable {
    @SerializedName("Name")
    private String _videoName;

    @SerializedName("URL")
    private String _videoURL;

    @SerializedName("Collapsed")
    private boolean _isCollapsed;

    public String getVideoName() {
        return  _videoName;
    }

    public String getVideoURL() {
        return _videoURL;
    }

    public boolean isVideoCollapsed() {
        return _isCollapsed;
    }

    /**
     * Asks the generated video API for the link request with the fixed argument "Android" and
     * casts it to the concrete WebService; the request is returned without being run.
     */
    public static WebService<VideoResponse> getWebService(UserContext currContext, final String videoName) {
        return (WebService<VideoResponse>) GeneratedVideoWebServiceAPI.getApi().getVideoLink(currContext, "Android", videoName);
    }

    private VideoResponse(Parcel in) {
        _videoName = in.readString();
        _videoURL = in.readString();
        // The flag is written as a one-element boolean array, so it is read back into an array of
        // the same length and its only element is taken.
        boolean[] isCollapsed = new boolean[1];
        in.readBooleanArray(isCollapsed);
        _isCollapsed = isCollapsed[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_videoName);
        dest.writeString(_videoURL);
        boolean[] isCollapsed = new boolean[1];
        isCollapsed[0] = _isCollapsed;
        dest.writeBooleanArray(isCollapsed);
    }

    public static final Creator<VideoResponse> CREATOR = new Creator<VideoResponse>() {
        @Override
        public VideoResponse createFromParcel(Parcel in) {
            return new VideoResponse(in);
        }

        @Override
        public VideoResponse[] newArray(int size) {
            return new VideoResponse[size];
        }
    };
}
