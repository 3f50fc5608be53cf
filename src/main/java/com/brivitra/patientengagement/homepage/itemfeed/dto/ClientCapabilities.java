/*
 * Holds the client capability flags and details that Gson writes under the @SerializedName keys;
 * FeedWebServices.fetchSubjects takes an instance as its request. The constructor copies six
 * caller-supplied values: passcode, fingerprint, the context list, site name, monitored
 * appointment and review-card choice. Every other flag is fixed to a constant, so those flags read
 * the same on every instance. The nested ClientTimeZone is built from the given Context during
 * construction, so it describes the moment the object was created rather than when it is sent.
 */
package com.brivitra.patientengagement.homepage.itemfeed.dto;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class ClientCapabilities {

    @SerializedName("PasscodeAvailable")
    private boolean passcodeAvailable;

    @SerializedName("FingerprintAvailable")
    private boolean fingerprintAvailable;

    @SerializedName("TouchIdAvailable")
    private boolean touchIdAvailable;

    @SerializedName("FaceIdAvailable")
    private boolean faceIdAvailable;

    @SerializedName("AvailableMyChartNowContexts")
    private String availableMyChartNowContexts;

    @SerializedName("CareCompanionCompatible")
    private boolean careCompanionCompatible;

    @SerializedName("ClientTimeZoneInfo")
    private ClientTimeZone clientTimeZoneInfo;

    @SerializedName("SupportWebOnlyVideoVisit")
    private boolean supportWebOnlyVideoVisit;

    @SerializedName("SupportMobileOnlyVideoVisit")
    private boolean supportMobileOnlyVideoVisit;

    @SerializedName("WebSiteName")
    private String webSiteName;

    @SerializedName("CanArriveWithoutLocation")
    private boolean canArriveWithoutLocation;

    @SerializedName("CurrentlyMonitoredAppointmentCsn")
    private String currentlyMonitoredAppointmentCsn;

    @SerializedName("ShouldDisplayAppleWatchCard")
    private boolean shouldDisplayAppleWatchCard;

    @SerializedName("ShortenHeaderStringsForMyChartNowContexts")
    private boolean shortenHeaderStringsForMyChartNowContexts;

    @SerializedName("ShouldDisplayAppReviewCard")
    private boolean shouldDisplayAppReviewCard;

    /**
     * Context is used only to build the time zone snapshot, and String arguments are stored as
     * given, including null.
     */
    public ClientCapabilities(Context context,
                              boolean isPasscodeAvailable,
                              boolean isFingerprintAvailable,
                              String availableMyChartNowContexts,
                              String websiteName,
                              String currentlyMonitoredAppointmentCsn,
                              boolean shouldDisplayAppReviewCard){

        this.passcodeAvailable = isPasscodeAvailable;
        this.fingerprintAvailable = isFingerprintAvailable;
        // Biometric kinds other than fingerprint are always reported as unavailable, whatever the
        // device offers.
        this.touchIdAvailable = false;
        this.faceIdAvailable = false;
        this.availableMyChartNowContexts = availableMyChartNowContexts;
        this.careCompanionCompatible = true;
        // Reads the default time zone and the 24-hour setting once, here, and never refreshes
        // them.
        this.clientTimeZoneInfo = new ClientTimeZone(context);
        // Video visits are advertised as mobile-only: web-only support is off and mobile-only
        // support is on.
        this.supportWebOnlyVideoVisit = false;
        this.supportMobileOnlyVideoVisit = true;
        this.webSiteName = websiteName;
        this.canArriveWithoutLocation = true;
        this.currentlyMonitoredAppointmentCsn = currentlyMonitoredAppointmentCsn;
        this.shouldDisplayAppleWatchCard = false;
        this.shortenHeaderStringsForMyChartNowContexts = false;
        this.shouldDisplayAppReviewCard = shouldDisplayAppReviewCard;
    }
}
