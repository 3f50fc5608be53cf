/*
 * Carries a direct URL, the hosts allowed with it and an optional host name between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor write and read the three
 * fields in the same order, and that order must stay in step. CREATOR rebuilds instances from a
 * Parcel.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DirectUrlArgs implements Parcelable {
    private final String _directUrl;
    private ArrayList<String> _allowedHosts;
    private final String _myChartHost;

    public String getDirectUrl() {
        return _directUrl;
    }

    public ArrayList<String> getAllowedHosts() {
        return _allowedHosts;
    }

    public String getMyChartHost() {
        return _myChartHost;
    }

    public DirectUrlArgs(String directUrl, ArrayList<String> allowedHosts) {
        // The two-argument form leaves the host null.
        this(directUrl, allowedHosts, null);
    }

    public DirectUrlArgs(String directUrl, ArrayList<String> allowedHosts, String myChartHost) {
        _directUrl = directUrl;
        _allowedHosts = allowedHosts;
        _myChartHost = myChartHost;
    }

    private DirectUrlArgs(Parcel in) {
        _directUrl = in.readString();
        // Because the list is read into a fresh list, an unparceled object always holds a non-null
        // allowed-hosts list, which is empty when nothing was written.
        ArrayList<String> hosts = new ArrayList<>();
        in.readStringList(hosts);
        if (!hosts.isEmpty()) {
            _allowedHosts = hosts;
        }
        else {
            _allowedHosts = new ArrayList<>();
        }
        _myChartHost = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_directUrl);
        dest.writeStringList(_allowedHosts);
        dest.writeString(_myChartHost);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<DirectUrlArgs> CREATOR = new Creator<DirectUrlArgs>() {
        @Override
        public DirectUrlArgs createFromParcel(Parcel in) {
            return new DirectUrlArgs(in);
        }

        @Override
        public DirectUrlArgs[] newArray(int size) {
            return new DirectUrlArgs[size];
        }
    };
}
