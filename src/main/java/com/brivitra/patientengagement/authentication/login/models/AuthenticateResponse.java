/*
 * Holds the server's login response, read by Gson through the SerializedName keys, along with
 * client-side flags for follow-up login steps. Status, encryption method, terms and two-factor
 * values are kept as raw ints and turned into enums on each read. Each enum lookup has its own
 * fallback for an unknown code. Timeout getters convert stored minutes to milliseconds, and the
 * photo's Base64 form is built on first request and cached.
 */
package com.brivitra.patientengagement.authentication.login.models;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuthenticateResponse {
    @SerializedName("CanRedirectToPasswordReset")
    private boolean _canRedirectToPasswordReset;
    @SerializedName("AccountID")
    private String _accountID;
    @SerializedName("AllowedHosts")
    private String[] _allowedHosts;
    @SerializedName("AllowedServiceAreas")
    private String[] _allowedServiceAreas;
    @SerializedName("AuthUsername")
    private String _authUsername;
    /**
     * Each AvailableNNNNFeatures value is a long that can be tested against a flag with
     * hasAvailableFeaturesHelper.
     */
    @SerializedName("Available2011Features")
    private long _available2011Features;
    @SerializedName("Available2012Features")
    private long _available2012Features;
    @SerializedName("Available2013Features")
    private long _available2013Features;
    @SerializedName("Available2014Features")
    private long _available2014Features;
    @SerializedName("Available2015Features")
    private long _available2015Features;
    @SerializedName("Available2016Features")
    private long _available2016Features;
    @SerializedName("Available2017Features")
    private long _available2017Features;
    @SerializedName("Available2018Features")
    private long _available2018Features;
    @SerializedName("Available2019Features")
    private long _available2019Features;
    @SerializedName("Available2020Features")
    private long _available2020Features;
    @SerializedName("Available2021Features")
    private long _available2021Features;
    @SerializedName("BannerLogoFileName")
    private String _bannerLogoFileName;
    @SerializedName("ColorIndex")
    private int _colorIndex;
    @SerializedName("CommunityConsentStatus")
    private int _communityConsentStatus;
    /**
     * Stored as received. getDeviceTimeout multiplies by 60000 to give milliseconds.
     */
    @SerializedName("DeviceTimeout")
    private long _deviceTimeout;
    @SerializedName("DisplayName")
    private String _displayName;
    @SerializedName("EducationContentSourceFlags")
    private String[] _educationContentSourceFlags;
    @SerializedName("FeatureInformation")
    private FeatureInformation _featureInformation;
    @SerializedName("HomeURL")
    private String _homeUrl;
    @SerializedName("LegalName")
    private String _legalName;
    /**
     * Raw code, mapped by getMethod. An unknown code maps to null.
     */
    @SerializedName("Method")
    private int _method;
    @SerializedName("MyChartBrandingConfigurationUrl")
    private String _myChartBrandingConfigurationUrl;
    @SerializedName("Name")
    private String _name;
    /**
     * With no SerializedName, Gson can only fill this from a key spelled like the field. Otherwise
     * it stays null until setPatientAccesses is called.
     */
    private List<PatientAccess> _patientAccesses = null;
    @SerializedName("IsAdmitted")
    private boolean _isAdmitted;
    @SerializedName("IsInED")
    private boolean _isInED;
    @SerializedName("IsFinlandEnv")
    private boolean _isFinlandEnv;
    @SerializedName("NowContextID")
    private String _nowContextID;
    @SerializedName("Photo")
    private byte[] _photo;
    @SerializedName("IsPatient")
    private boolean _isPatient;
    @SerializedName("IsCareCompanionEnrolled")
    private boolean _isCareCompanionEnrolled;
    @SerializedName("ReadOnlyServer")
    private boolean _readOnlyServer;
    @SerializedName("AllowTrustedDevices")
    private boolean _allowTrustedDevices;
    /**
     * Raw code, mapped to TermsStatus by getShowTerms.
     */
    @SerializedName("ShowTerms")
    private int _showTerms;
    @SerializedName("SsoUsernameForCache")
    private String _ssoUsernameForCache;
    /**
     * Raw code, mapped to LoginStatus by getStatus.
     */
    @SerializedName("Status")
    private int _status;
    @SerializedName("TermsConditions")
    private String _termsConditions;
    @SerializedName("Ticket")
    private String _ticket;
    /**
     * Stored as received. getTicketTimeout converts it to milliseconds the same way as the device
     * timeout.
     */
    @SerializedName("TicketTimeout")
    private long _ticketTimeout;
    @SerializedName("TwoFactorAllowedDestinations")
    private String _twoFactorAllowedDestinations;
    @SerializedName("TwoFactorStatus")
    private int _twoFactorStatus;
    @SerializedName("ShowNonProductionWarning")
    private boolean _showNonProductionWarning;
    @SerializedName("IsUsingBluetoothBeacons")
    private boolean _isUsingBluetoothBeacons;
    @SerializedName("MaxPasswordResetTriesReached")
    private boolean _maxPasswordResetTriesReached;

    /**
     * Codes are not contiguous: 17 and the ranges between 18 and 40, 40 and 50, 50 and 60, and 60
     * and 4001 are unused. Because of this, lookup is a linear search rather than an index into
     * values().
     */
    public enum LoginStatus {
        Success(1),
        Failed(2),
        PasswordExpired(3),
        LoginInactive(4),
        LoginDeleted(5),
        LoginExpired(6),
        UnauthorizedWebsite(7),
        NonHomeAccess(8),
        ReHomeOrMergeInProgress(9),
        RemotelyAuthorized(10),
        RemoteAuthorizationFailed(11),
        RemoteProxyLogin(12),
        RemoteProxySelfLogin(13),
        PointerMisMatch(14),
        ProxyOnly(15),
        MaxAttemptsExceeded(16),
        RequestForEncryptedPassword(18),

        RedirectToHome(40),

        LoginServerError(50),

        AppVersionTooLow(60),

        //Secondary user login statuses
        SecondaryLoginUnknownError(4001),
        SecondaryLoginInvalidAuthToken(4002),
        SecondaryLoginPasswordChanged(4003),
        SecondaryLoginDeviceInActive(4004),
        SecondaryLoginDeviceNotFound(4005);

        private int _value;

        LoginStatus(int value) {
            _value = value;

        }

        /**
         * Scans every constant and returns the first match. Any unmatched code falls back to
         * LoginServerError, for example 17, or 0 when Status was missing from the response.
         */
        public static LoginStatus fromInt(int value) {
            for (LoginStatus status : LoginStatus.values()) {
                if (status._value == value) {
                    return status;
                }
            }
            return LoginServerError;
        }
    }

    public enum TicketEncryptionMethod {
        NO_ENCRYPTION(1),
        AES128_ENCRYPTION(2);

        private final int _value;

        TicketEncryptionMethod(int value) {
            _value = value;
        }

        /**
         * Unlike the other lookups this returns null for an unknown code. A missing Method field
         * leaves 0, which also gives null, so callers of getMethod must handle null.
         */
        public static TicketEncryptionMethod getEnum(int value) {
            for (TicketEncryptionMethod method : TicketEncryptionMethod.values()) {
                if (method.getValue() == value) {
                    return method;
                }
            }
            return null;
        }

        public int getValue() {
            return _value;
        }
    }

    public enum TwoFactorAuthenticationStatus {
        Unknown(0),
        CodeSent(1),
        NotRequired(2),
        NoDestinations(3),
        InvalidDestination(4),
        Disabled(5),
        MustChooseDestination(6),
        CouldNotObtainLock(7),
        EnrollmentRequired(8);

        private final int _value;

        TwoFactorAuthenticationStatus(int value) {
            _value = value;
        }

        /**
         * An unmatched code falls back to Unknown. A missing TwoFactorStatus field leaves 0, which
         * maps to Unknown directly.
         */
        public static TwoFactorAuthenticationStatus getEnum(int value) {
            for (TwoFactorAuthenticationStatus status : TwoFactorAuthenticationStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }

            return TwoFactorAuthenticationStatus.Unknown;
        }

        public int getValue() {
            return _value;
        }
    }

    public enum TermsStatus {
        DoNotShow(0),
        NewTerms(1),
        UpdatedTerms(2),
        ProxyDisclaimerOnly(3);

        private final int _value;

        TermsStatus(int value) {
            _value = value;
        }

        /**
         * The fallback is NewTerms, not DoNotShow. For example, 7 gives NewTerms, while a missing
         * ShowTerms field leaves 0, which gives DoNotShow.
         */
        public static TermsStatus getEnum(int value) {
            for (TermsStatus status : TermsStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }

            return TermsStatus.NewTerms;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * None of these carry a SerializedName, so they keep these defaults unless the JSON has keys
     * with these exact names. After that they change only through the setters below.
     */
    private boolean _termsAndConditionsSuccessful = false;
    private boolean _twoFactorSuccessful = false;
    private boolean _passwordExpiredSuccessful = false;
    private boolean _myChartRefAsyncLoginDone = false;
    /**
     * Cache for getPhotoBase64. Null means not yet computed.
     */
    private String _base64Photo;

    public boolean canRedirectToPasswordReset() {
        return _canRedirectToPasswordReset;
    }

    public String getAccountID() {
        return _accountID;
    }

    public String[] getAllowedHosts() {
        return _allowedHosts;
    }

    public String[] getAllowedServiceAreas() {
        return _allowedServiceAreas;
    }

    public String getAuthUsername() {
        return _authUsername;
    }

    public long getAvailable2011Features() {
        return _available2011Features;
    }

    public long getAvailable2012Features() {
        return _available2012Features;
    }

    public long getAvailable2013Features() {
        return _available2013Features;
    }

    public long getAvailable2014Features() {
        return _available2014Features;
    }

    public long getAvailable2015Features() {
        return _available2015Features;
    }

    public long getAvailable2016Features() {
        return _available2016Features;
    }

    public long getAvailable2017Features() {
        return _available2017Features;
    }

    public long getAvailable2018Features() {
        return _available2018Features;
    }

    public long getAvailable2019Features() {
        return _available2019Features;
    }

    public long getAvailable2020Features() {
        return _available2020Features;
    }

    public long getAvailable2021Features() {
        return _available2021Features;
    }

    public String getBannerLogoFileName() {
        return _bannerLogoFileName;
    }

    public int getColorIndex() {
        return _colorIndex;
    }

    public int getCommunityConsentStatus() {
        return _communityConsentStatus;
    }

    /**
     * Long arithmetic avoids overflow. For example, 15 gives 15 * 60 * 1000 = 900000 ms.
     */
    public long getDeviceTimeout() {
        // Convert this value to milliSec
        return _deviceTimeout * 60 * 1000;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String[] getEducationContentSourceFlags() {
        return _educationContentSourceFlags;
    }

    public FeatureInformation getFeatureInformation() {
        return _featureInformation;
    }

    public String getHomeUrl() {
        return _homeUrl;
    }

    public String getLegalName() {
        return _legalName;
    }

    /**
     * Can return null, as described in TicketEncryptionMethod.getEnum.
     */
    public TicketEncryptionMethod getMethod() {
        return TicketEncryptionMethod.getEnum(_method);
    }

    public String getMyChartBrandingConfigurationUrl() {
        return _myChartBrandingConfigurationUrl;
    }

    public String getName() {
        return _name;
    }

    /**
     * Null unless the JSON supplied it or setPatientAccesses was called.
     */
    public List<PatientAccess> getPatientAccesses() {
        return _patientAccesses;
    }

    public boolean isAdmitted() {
        return _isAdmitted;
    }

    public boolean isInED() {
        return _isInED;
    }

    public boolean isFinlandEnv() {
        return _isFinlandEnv;
    }

    public String getNowContextID() {
        return _nowContextID;
    }

    public byte[] getPhoto() {
        return _photo;
    }

    /**
     * Encodes once and returns the cached string afterwards. A null photo caches "", so the empty
     * result is also reused. Base64.DEFAULT inserts line breaks into long output.
     */
    public String getPhotoBase64() {
        if(_base64Photo != null) { return _base64Photo; }
        _base64Photo =  getPhoto() != null ? Base64.encodeToString(getPhoto(), Base64.DEFAULT) : "";

        return _base64Photo;
    }

    public boolean isPatient() {
        return _isPatient;
    }

    public boolean isCareCompanionEnrolled() {
        return _isCareCompanionEnrolled;
    }

    public boolean isReadOnlyServer() {
        return _readOnlyServer;
    }

    public boolean isAllowTrustedDevices() {
        return _allowTrustedDevices;
    }

    public TermsStatus getShowTerms() {
        return TermsStatus.getEnum(_showTerms);
    }

    public String getSsoUsernameForCache() {
        return _ssoUsernameForCache;
    }

    public LoginStatus getStatus() {
        return LoginStatus.fromInt(_status);
    }

    public String getTicket() {
        return _ticket;
    }

    /**
     * For example, a value of 20 gives 1200000 ms.
     */
    public long getTicketTimeout() {
        // Convert this value to milliSec
        return _ticketTimeout * 60 * 1000;
    }

    public String getTwoFactorAllowedDestinations() {
        return _twoFactorAllowedDestinations;
    }

    public TwoFactorAuthenticationStatus getTwoFactorStatus() {
        return TwoFactorAuthenticationStatus.getEnum(_twoFactorStatus);
    }

    public boolean isTwoFactorSuccessful() {
        return _twoFactorSuccessful;
    }

    public boolean isTermsAndConditionsSuccessful() {
        return _termsAndConditionsSuccessful;
    }

    /**
     * Uses no instance state. For example, code 0b1011 with flag 0b0011 gives true, while flag
     * 0b0110 masks to 0b0010 and gives false. A flag of 0 always gives true.
     */
    public boolean hasAvailableFeaturesHelper(long featureCode, long fieldFlag) {
        //true when every bit of fieldFlag is set in featureCode
        return ((featureCode & fieldFlag) == fieldFlag);
    }

    public boolean isPasswordExpiredSuccessful() {
        return _passwordExpiredSuccessful;
    }

    public boolean isMyChartRefAsyncLoginDone() {
        return _myChartRefAsyncLoginDone;
    }

    public void setMyChartRefAsyncLoginDone(boolean myChartRefAsyncLoginDone) {
        _myChartRefAsyncLoginDone = myChartRefAsyncLoginDone;
    }

    public void setPatientAccesses(List<PatientAccess> patientAccesses) {
        _patientAccesses = patientAccesses;
    }

    public void setTermsAndConditionsSuccessful(boolean isSuccessful) {
        _termsAndConditionsSuccessful = isSuccessful;
    }

    public void setTwoFactorSuccessful(boolean isSuccessful) {
        _twoFactorSuccessful = isSuccessful;
    }

    public void setPasswordExpiredSuccessful(boolean isSuccessful) {
        _passwordExpiredSuccessful = isSuccessful;
    }

    public boolean isMaxPasswordResetTriesReached() {
        return _maxPasswordResetTriesReached;
    }

    public boolean isShowNonProductionWarning() {
        return _showNonProductionWarning;
    }

    public boolean isUsingBluetoothBeacons() {
        return _isUsingBluetoothBeacons;
    }
}
