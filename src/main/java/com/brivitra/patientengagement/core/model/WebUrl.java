package com.brivitra.patientengagement.core.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class that handles data associated with a web link, including the url and a list of hosts
 */

public class WebUrl implements Parcelable {
    @SerializedName("Url")
    private String _url;
    @SerializedName("LaunchMode")
    private String _launchMode;
    /**
     * JSON may carry the host list under either key; both fill this field.
     */
    @SerializedName(value="allowedHosts", alternate = {"whitelistedDomains"})
    private List<String> _allowedHosts;

    public String getUrl() {
        return _url;
    }

    /**
     * @return A list of hosts that are allowed for this WebUrl
     */
    public List<String> getAllowedHosts() {
        return _allowedHosts;
    }

    /**
     * @return Whether the host for the url of this object is one of the allowed hosts
     */
    public boolean isHostInAllowedList() {
        // Hosts are compared case-insensitively. A null host list means no host is allowed, so the
        // result is false.
        String hostOfUrl = Uri.parse(_url).getHost();
        if (_allowedHosts != null) {
            for (String host : _allowedHosts) {
                if (host.equalsIgnoreCase(hostOfUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return Uri representation of this WebUrl
     */
    public Uri getUri() {
        return Uri.parse(_url);
    }

    public boolean hasValidUrl(){
        // Both checks must pass. URLUtil judges the overall form, and verifyURLEncoding requires
        // every '%' to be followed by two hex digits.
        return URLUtil.isValidUrl(_url) && verifyURLEncoding(_url);
    }

    ////////////////
    // Parcelable //
    ////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in WebUrl(Parcel).
        out.writeString(_url);
        out.writeString(_launchMode);
        out.writeStringList(_allowedHosts);
    }
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        @Override
        public WebUrl createFromParcel(Parcel in) {
            return new WebUrl(in);
        }

        @Override
        public WebUrl[] newArray(int size) {
            return new WebUrl[size];
        }
    };
    /**
     * Fields are read in the same order writeToParcel writes them.
     */
    private WebUrl(Parcel in) {
        _url = in.readString();
        _launchMode = in.readString();
        _allowedHosts = in.createStringArrayList();
    }

    ////////////////////
    // Private figgys //
    ////////////////////

    /**
     * Verify that the encoding for all characters is valid.  Specifically, that all character sequences
     * containing a % with two hexidecimal chars afterwards.
     *
     * @param url The URL to verify
     * @return Whether or not the encoding is valid
     */
    private static boolean verifyURLEncoding(String url) {
        int length = url.length();
        // An empty string counts as invalid.
        if (length == 0) return false;

        // Visits each '%' in turn. For example, "a%2Fb" passes, while "a%2" and "a%G1" fail.
        for (int i = url.indexOf('%'); i >= 0 && i < length; i = url.indexOf('%', i + 1)) {
            // A '%' in either of the last two positions cannot have two digits after it. For
            // example, with length 4, a '%' at index 2 fails.
            if (i >= length - 2) return false; //there are two more characters to verify.
            if (!validEncodedBtye((byte) url.charAt(i + 1))) return false;
            if (!validEncodedBtye((byte) url.charAt(i + 2))) return false;
        }
        return true;
    }

    /**
     * Determine whether a byte is valid as part of an encoded character
     *
     * @param thisByte The byte in question
     * @return Whether or not this is a hexidecimal value (i.e. 0-9, A-F or a-f)
     */
    private static boolean validEncodedBtye(byte thisByte) {
        return (thisByte >= '0' && thisByte <= '9')
                || (thisByte >= 'A' && thisByte <= 'F')
                || (thisByte >= 'a' && thisByte <= 'f');
    }
}
