/*
 * Holds what a web view reports about a download (URL, user agent, content disposition, MIME type
 * and length). It carries these across components as a Parcelable and turns them into a
 * DownloadManager request on demand. The Parcel constructor and writeToParcel must keep the same
 * field order.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.OrganizationContext;

/**
 *  A class holding the arguments to pass along to a {@link android.app.DownloadManager.Request} to
 *  implement file downloading in a web view.
 */
public class FileDownloadArgs implements Parcelable {
    private Uri _uri;
    private String _userAgent;
    private String _contentDisposition;
    private String _mimeType;
    private long _contentLength;

    public FileDownloadArgs(Uri uri, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        _uri = uri;
        _userAgent = userAgent;
        _contentDisposition = contentDisposition;
        _mimeType = mimeType;
        _contentLength = contentLength;
    }

    //The cookie is read from the CookieManager when the request is built.
    public DownloadManager.Request getDownloadRequest(Context context, OrganizationContext organizationContext) {
        DownloadManager.Request request = new DownloadManager.Request(_uri);
        String cookie = CookieManager.getInstance().getCookie(_uri.toString());
        // The system download service makes the request, not the web view, so the cookie and user
        // agent are copied in to keep the same session and client identity.
        request.addRequestHeader("cookie", cookie);
        request.addRequestHeader("User-Agent", _userAgent);
        // The system notification stays visible after the download finishes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The description with the organization's brand name is set only when both the context and
        // its organization are present; otherwise the request has none.
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            request.setDescription(context.getString(R.string.wp_core_mychartweb_download_description, organizationContext.getOrganization().getMyChartBrandName()));
        }
        // The title is the guessed file name. For example, a content disposition of attachment;
        // filename=report.pdf gives report.pdf; without one, the name comes from the URL path and
        // the MIME type.
        request.setTitle(URLUtil.guessFileName(_uri.toString(), _contentDisposition, _mimeType));
        request.setMimeType(_mimeType);
        return request;
    }

    private FileDownloadArgs(Parcel in) {
        // Uri is itself Parcelable, so it is read with its class loader to match writeParcelable
        // below.
        _uri = in.readParcelable(Uri.class.getClassLoader());
        _userAgent = in.readString();
        _contentDisposition = in.readString();
        _mimeType = in.readString();
        _contentLength = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_uri, flags);
        dest.writeString(_userAgent);
        dest.writeString(_contentDisposition);
        dest.writeString(_mimeType);
        dest.writeLong(_contentLength);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileDownloadArgs> CREATOR = new Creator<FileDownloadArgs>() {
        @Override
        public FileDownloadArgs createFromParcel(Parcel in) {
            return new FileDownloadArgs(in);
        }

        @Override
        public FileDownloadArgs[] newArray(int size) {
            return new FileDownloadArgs[size];
        }
    };
}
