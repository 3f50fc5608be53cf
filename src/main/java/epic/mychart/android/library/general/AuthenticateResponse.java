/*
 * Wraps the login model the server returned and presents it through the SDK's person and user
 * interfaces, adding the session state the model lacks: the current ticket, the time the session
 * began, login completion, a refresh flag and a locally chosen nickname and photo. initialize must
 * run once after construction; until then the ticket is null, the clock reads zero and the login
 * counts as incomplete. Module calls then read the token, the web-service address and the security
 * points from here. The yearly feature getters pass the server's bitmasks through unchanged.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.api.shared.IWPPerson;
import epic.mychart.android.library.api.user.IWPUser;
import epic.mychart.android.library.prelogin.AuthenticationService;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.tracking.TrackingConfig;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * The signed-in user: the server's answer to the login, read for the session, and the session's
 * user (its web-service address and token).
 */
public class AuthenticateResponse implements IWPPerson, IWPUser, IPEUser {
    /**
     * The empty feature enums name no flags and always report 0.
     */
    public enum Available2014Features {
        ;

        public long getValue() {
            return 0;
        }
    }

    public enum Available2015Features {
        CheckMessageReply(1L);

        private final long value;

        Available2015Features(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    public enum Available2016Features {
        PROVIDER_PHOTOS(1L);

        private final long value;

        Available2016Features(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    /**
     * Each value is a single bit within that year's mask from the matching getFeatures method, so
     * masks combine by OR: a 2017 mask of 5 holds VISIT_GUIDE (1) and TICKET_SCHEDULING (4).
     */
    public enum Available2017Features {
        VISIT_GUIDE(1L), H2G_ENABLED(32L), MESSAGE_VIEWERS(2L), TICKET_SCHEDULING(4L);

        private final long value;

        Available2017Features(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    public enum Available2018Features {
        LOGOUT(1L);

        private final long value;

        Available2018Features(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    public enum Available2019Features {
        H2GActions(1L), H2GAffiliateBranding(2L), MO_MEDICATIONS(4L), PushNotificationDeepLink(8L);

        private final long value;

        Available2019Features(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    public enum Available2020Features {
        ;

        public long getValue() {
            return 0;
        }
    }

    public enum Available2021Features {
        ;

        public long getValue() {
            return 0;
        }
    }

    /** The two-factor state of the login, as the server reports it. */
    public enum TwoFactorAuthenticationStatus {
        Unknown, CodeSent, NotRequired, NoDestinations, InvalidDestination, Disabled, MustChooseDestination, CouldNotObtainLock, EnrollmentRequired
    }

    /**
     * The server's model, kept for the object's lifetime; most getters read straight through to
     * it.
     */
    private final com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse response;
    /**
     * Set from the model's ticket in initialize and replaceable through setToken; getToken always
     * uses this copy, never the model's.
     */
    private String ticket;
    /**
     * Wall-clock milliseconds at which initialize ran; isTimeout measures from here.
     */
    private long createdAt;
    private boolean refreshNeeded;
    /**
     * Set from the terms status in initialize and by setLoginComplete; isLoginComplete also weighs
     * the two-factor state.
     */
    private boolean loginComplete;
    /**
     * Set through updateNickname; it wins over the server's names unless it is blank.
     */
    private String nickname;
    /**
     * Decoded from the model's bytes on the first getPhoto call, or set by updatePhoto.
     */
    private Bitmap photo;

    public AuthenticateResponse(com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse response) {
        this.response = response;
    }

    /** Starts the session's clock; the login is complete unless terms are still to accept (or a two-step code to enter, see isLoginComplete). */
    public void initialize() {
        ticket = response.getTicket();
        createdAt = System.currentTimeMillis();
        // Any terms status other than DoNotShow leaves the login incomplete until
        // setLoginComplete(true) is called.
        loginComplete = response.getShowTerms() == com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TermsStatus.DoNotShow;
    }

    public com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse getServerInfo() {
        return response;
    }

    @Override
    public String getAccountId() {
        return response.getAccountID();
    }

    @Override
    public String getName() {
        return response.getName();
    }

    public String getRedirectToHomeUrl() {
        return response.getHomeUrl();
    }

    public String getPatientUsername() {
        return response.getAuthUsername();
    }

    public CommunityUtil.CommunityConsentStatus getCommunityConsentStatus() {
        return CommunityUtil.CommunityConsentStatus.fromValue(response.getCommunityConsentStatus());
    }

    public AuthenticationService.LoginResult getLoginResult() {
        return AuthenticationService.LoginResult.fromStatus(response.getStatus());
    }

    public void setRefreshNeeded(boolean refreshNeeded) {
        this.refreshNeeded = refreshNeeded;
    }

    public boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    public String getTicket() {
        return ticket;
    }

    /** DoNotShow, NewTerms, UpdatedTerms or ProxyDisclaimerOnly. */
    public String getTermsConditions() {
        return response.getShowTerms().name();
    }

    public boolean allowsRxRefill() {
        // False when the server sent no feature information at all.
        return response.getFeatureInformation() != null && response.getFeatureInformation().isAllowRxRefill();
    }

    public long getFeatures2011() {
        return response.getAvailable2011Features();
    }

    public long getFeatures2012() {
        return response.getAvailable2012Features();
    }

    public long getFeatures2013() {
        return response.getAvailable2013Features();
    }

    public long getFeatures2014() {
        return response.getAvailable2014Features();
    }

    public long getFeatures2015() {
        return response.getAvailable2015Features();
    }

    public long getFeatures2016() {
        return response.getAvailable2016Features();
    }

    public long getFeatures2017() {
        return response.getAvailable2017Features();
    }

    public long getFeatures2018() {
        return response.getAvailable2018Features();
    }

    public long getFeatures2019() {
        return response.getAvailable2019Features();
    }

    public long getFeatures2020() {
        return response.getAvailable2020Features();
    }

    public long getFeatures2021() {
        return response.getAvailable2021Features();
    }

    public boolean shouldShowNonProductionWarning() {
        return response.isShowNonProductionWarning();
    }

    public boolean isFinlandEnv() {
        return response.isFinlandEnv();
    }

    public boolean isUsingBluetoothBeacons() {
        return response.isUsingBluetoothBeacons();
    }

    public TwoFactorAuthenticationStatus getTwoFactorStatus() {
        // Maps the model's enum onto this one by constant name, so both must declare the same
        // names; valueOf throws for a name this enum lacks.
        return TwoFactorAuthenticationStatus.valueOf(response.getTwoFactorStatus().name());
    }

    /** The destinations a two-factor code may be sent to. */
    public String getAllowed() {
        return response.getTwoFactorAllowedDestinations();
    }

    /** A trusted device is not asked for a two-factor code. */
    public boolean isTrusted() {
        // Only NotRequired counts as trusted; every other status, Disabled included, gives false.
        return response.getTwoFactorStatus() == com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TwoFactorAuthenticationStatus.NotRequired;
    }

    public com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod getTicketEncryptionMethod() {
        return response.getMethod();
    }

    /** How long (ms) the app may stay idle before the user is logged out. */
    public long getUserActivitySettings() {
        return response.getDeviceTimeout();
    }

    public TrackingConfig getTrackingConfig() {
        // A new config is built on each call, from the beacon flag alone.
        return new TrackingConfig(response.isUsingBluetoothBeacons());
    }

    /** A login is complete once its terms are accepted and no two-step code is still to enter. */
    public boolean isLoginComplete() {
        TwoFactorAuthenticationStatus twoFactor = getTwoFactorStatus();
        // A code is owed when the status asks for two-factor and the server has not reported
        // success: CodeSent with no success keeps the login incomplete, while Disabled,
        // NotRequired or Unknown never do.
        boolean codeOwed = twoFactor != TwoFactorAuthenticationStatus.Disabled && twoFactor != TwoFactorAuthenticationStatus.NotRequired
                && twoFactor != TwoFactorAuthenticationStatus.Unknown && !response.isTwoFactorSuccessful();
        return loginComplete && !codeOwed;
    }

    public void setLoginComplete(boolean loginComplete) {
        this.loginComplete = loginComplete;
    }

    /** The security points the server granted the user. */
    public Collection<String> getCodes() {
        // When either level is missing this returns a new empty list, so hasSecurityPoint is then
        // false for every point.
        return response.getFeatureInformation() == null || response.getFeatureInformation().getEnabledFeatures() == null
                ? new ArrayList<>() : response.getFeatureInformation().getEnabledFeatures();
    }

    /** A server with the logout feature also ends the web pages' session. */
    public boolean isLogoutRequired() {
        return true;
    }

    public boolean isPatient() {
        return response.isPatient();
    }

    @Override
    public String getIdentifier() {
        return response.getAccountID();
    }

    @Override
    public String getNickname() {
        // Order of choice: the updateNickname value if not blank, then the server's display name
        // if not blank, then the full name.
        if (!StringUtils.isNullOrWhiteSpace(nickname)) {
            return nickname;
        }
        return StringUtils.isNullOrWhiteSpace(response.getDisplayName()) ? response.getName() : response.getDisplayName();
    }

    @Override
    public String getNickname(Context context, boolean b) {
        // The context and the flag are not used.
        return getNickname();
    }

    @Override
    public String getFullname() {
        return response.getName();
    }

    @Override
    public int getColor(Context context) {
        // The color index wraps into seven slots counted from PERSON_COLOR_1, and floorMod keeps
        // negative indexes in range: index 9 picks slot 2 and index -1 picks slot 6.
        return MyChartTheme.getInstance().getBrandedColor(context, IPETheme.BrandedColor.values()[IPETheme.BrandedColor.PERSON_COLOR_1.ordinal() + Math.floorMod(response.getColorIndex(), 7)]);
    }

    @Override
    public Bitmap getPhoto(Context context) {
        // Decoded once and cached; if decoding yields null, the next call tries again. A photo set
        // through updatePhoto replaces the cache and is returned from then on.
        if (photo == null && response.getPhoto() != null) {
            photo = BitmapFactory.decodeByteArray(response.getPhoto(), 0, response.getPhoto().length);
        }
        return photo;
    }

    @Override
    public Bitmap getPhoto(Context context, boolean retrieveWithInitialsIfPhotoNotAvailable) {
        // The flag is ignored, so no initials image is made here.
        return getPhoto(context);
    }

    @Override
    public void updateColorIndex(int i) {
    }

    @Override
    public void updateNickname(String s) {
        nickname = s;
    }

    @Override
    public void updatePhoto(Bitmap bitmap) {
        photo = bitmap;
    }

    @Override
    public String getAppID() {
        // Both IDs come from the registered Application component, and both are null when none is
        // registered.
        IApplicationComponentAPI application = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return application == null ? null : application.getApplicationId();
    }

    @Override
    public String getDeviceID() {
        IApplicationComponentAPI application = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return application == null ? null : application.getDeviceId();
    }

    @Override
    public String getLocaleString() {
        // A BCP 47 tag for the library's locale, such as en-US.
        return LocaleUtil.getLocale().toLanguageTag();
    }

    /** The user's own record, when the user is a patient. */
    @Override
    public IPEPatient getPatient() {
        // The session's first patient is the user's own record only when it is marked as self;
        // otherwise the user has no patient record.
        PatientAccess self = SessionStore.getPatientAt(0);
        return self != null && self.isSelf() ? self : null;
    }

    /** "username:ticket:encryption method", the session's credential. */
    @Override
    public String getToken(TokenType tokenType) {
        // Only the MyChart token type is served; every other type gives null.
        if (tokenType != TokenType.MyChart) {
            return null;
        }
        // The method number falls back to 1 when the server sent none: user jo, ticket abc and no
        // method give jo:abc:1.
        return String.format(Locale.US, "%s:%s:%d", response.getAuthUsername(), ticket, response.getMethod() == null ? 1 : response.getMethod().getValue());
    }

    @Override
    public void setToken(String token, TokenType tokenType) {
        // Other token types are ignored and leave the ticket unchanged.
        if (tokenType == TokenType.MyChart) {
            ticket = token;
        }
    }

    @Override
    public String getUsername() {
        return response.getAuthUsername();
    }

    /** The user's home deployment, else the server the user logged in to. */
    @Override
    public String getWebServiceUrl(UrlType urlType) {
        // The URL type is not consulted. A blank home URL falls back to the session's server, and
        // with no server the result is null.
        if (!StringUtils.isNullOrWhiteSpace(response.getHomeUrl())) {
            return response.getHomeUrl();
        }
        WebServer server = SessionStore.getServer();
        return server == null ? null : server.getUrl();
    }

    @Override
    public boolean hasSecurityPoint(String securityPoint) {
        return getCodes().contains(securityPoint);
    }

    /** The ticket is treated as expired a minute before the server's timeout. */
    @Override
    public boolean isTimeout() {
        // The timeout is in milliseconds: with 1,200,000 ms the ticket counts as expired 19
        // minutes after initialize. Before initialize, createdAt is 0, so this is already true.
        return System.currentTimeMillis() > createdAt + response.getTicketTimeout() - 60000;
    }
}
