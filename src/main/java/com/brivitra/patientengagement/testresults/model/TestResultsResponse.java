/*
 * Carries one batch of test results from a web call, together with the link and filter data used
 * to ask for the next lab results. Gson fills the annotated fields; the Parcel constructor and
 * writeToParcel move the two typed arrays and two strings in the same order. failedOrgs and
 * refreshableOrganizationLink are set afterwards through the interface setters and are never
 * parceled, so a copy rebuilt from a Parcel has null failedOrgs and a false flag.
 */
package com.brivitra.patientengagement.testresults.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.webservice.IH2GEnabledWebResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TestResultsResponse implements Parcelable, IH2GEnabledWebResponse<PEOrganizationInfo> {

    @SerializedName("NextLabLink")
    private final String nextLabLink;

    /**
     * The JSON key starts in lowercase unlike the others; Gson matches it exactly, so it must keep
     * this spelling.
     */
    @SerializedName("nextLabMap")
    private final LabMapFilter[] nextLabMaps;

    @SerializedName("TestList")
    private final TestResult[] testResults;

    @SerializedName("ResultVisibility")
    private final String resultVisibility;

    /**
     * Filled only through setFailedOrgs; left null by the Parcel constructor.
     */
    private List<PEOrganizationInfo> failedOrgs;

    /**
     * Defaults to false and changes only through setHasRefreshableOrganizationLink.
     */
    private boolean refreshableOrganizationLink = false;

    private TestResultsResponse(Parcel input) {
        // Reading order must match writeToParcel: results, filters, link, visibility.
        // createTypedArray returns null when a null array was written, so getTestResults can
        // return null after a round trip.
        testResults = input.createTypedArray(TestResult.CREATOR);
        nextLabMaps = input.createTypedArray(LabMapFilter.CREATOR);
        nextLabLink = input.readString();
        resultVisibility = input.readString();
    }

    public static final Creator<TestResultsResponse> CREATOR = new Creator<TestResultsResponse>() {
        @Override
        public TestResultsResponse createFromParcel(Parcel in) {
            return new TestResultsResponse(in);
        }

        @Override
        public TestResultsResponse[] newArray(int size) {
            return new TestResultsResponse[size];
        }
    };

    public String getNextLabLink() {
        return nextLabLink;
    }

    public LabMapFilter[] getNextLabMaps() {
        return nextLabMaps;
    }

    public TestResult[] getTestResults() {
        return testResults;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(testResults, flags);
        dest.writeTypedArray(nextLabMaps, flags);
        dest.writeString(nextLabLink);
        dest.writeString(resultVisibility);
    }


    @Override
    public List<PEOrganizationInfo> getFailedOrgs() {
        return failedOrgs;
    }

    @Override
    public boolean hasRefreshableOrganizationLink() {
        return refreshableOrganizationLink;
    }

    @Override
    public void setFailedOrgs(List<PEOrganizationInfo> connectorOrgs) {
        failedOrgs = connectorOrgs;
    }

    @Override
    public void setHasRefreshableOrganizationLink(boolean hasRefreshableOrganizationLink) {
        this.refreshableOrganizationLink = hasRefreshableOrganizationLink;
    }
}
