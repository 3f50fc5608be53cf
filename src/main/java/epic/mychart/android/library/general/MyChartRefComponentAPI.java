/*
 * Answers the authentication module's questions and callbacks by handing each one to the library's
 * own stores and screens. Locale calls read LocaleUtil, and MyChartManager may override the locale
 * used for formatting. Device-login calls read and write DeviceSettings, keyed by organization ID.
 * Login callbacks pass the server's response and patient list to SessionStore. Each account-page
 * call first asks hasPage whether the phonebook entry is a WebServer with a non-blank URL for that
 * page, so a can-launch answer always matches whether the matching launch opens anything.
 * Phonebook and theme loading are asynchronous and answer through the listener or callback passed
 * in.
 */
package epic.mychart.android.library.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.PatientAccess;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity;
import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity.AcctManagementType;
import epic.mychart.android.library.prelogin.AuthenticationService;
import epic.mychart.android.library.prelogin.LoginActivity;
import epic.mychart.android.library.prelogin.LoginOrganizations;
import epic.mychart.android.library.prelogin.TermsConditionsActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.CookieHelper;
import epic.mychart.android.library.utilities.DeviceSettings;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's host side for the authentication module, registered under MyChartRef: the
 * phonebook, the session the login fills, the device's passcode and biometric login, the
 * account web pages, the organizations' themes, and the language and cookies the modules use.
 */
public class MyChartRefComponentAPI implements IMyChartRefComponentAPI, IAuthenticationComponentHostingApplication {

    @Override
    public Class<? extends Activity> getClassForOldLogin() {
        return LoginActivity.class;
    }

    @Override
    public String getLanguageString() {
        // Builds a language tag such as "en-US" from the same locale getLanguageLocale returns, so
        // the two always agree.
        return LocaleUtil.getLocale().toLanguageTag();
    }

    @Override
    public Locale getLanguageLocale() {
        return LocaleUtil.getLocale();
    }

    @Override
    public Locale getFormatterLocale() {
        // A null override means none is set, and the language locale is then used for formatting
        // as well.
        Locale override = MyChartManager.getMyChartManager().getFormatterLocaleOverride();
        return override == null ? LocaleUtil.getLocale() : override;
    }

    @Override
    public boolean isArabicLocale() {
        // Only the language subtag is compared, so Arabic in any region, such as ar-EG or ar-SA,
        // counts.
        return "ar".equals(getLanguageLocale().getLanguage());
    }

    /** Whether the language writes the month before the day. */
    @Override
    public boolean isOrderMonthWeekday() {
        // Asks the platform for its preferred pattern with a full month name and a day in the
        // formatter locale. For example, a US English locale gives "MMMM d", where M comes before
        // d, so the result is true. A British locale gives "d MMMM", so the result is false.
        String pattern = DateFormat.getBestDateTimePattern(getFormatterLocale(), "MMMMd");
        return pattern.indexOf('M') < pattern.indexOf('d');
    }

    @Override
    public IPETheme getDefaultTheme() {
        return MyChartTheme.getInstance();
    }

    @Override
    public void clearCookiesInDomain(String url, boolean clearSessionCookies) {
        CookieHelper.removeCookie(url, clearSessionCookies);
    }

    @Override
    public void invalidateAlertsForPatient(Context context) {
        // Invalidating means refreshing the alerts at once, the same call performAsyncLoginTasks
        // makes.
        AlertManager.getInstance().refreshAlerts(context);
    }

    @Override
    public String getDefaultPersonWprId(String userIdentifier) {
        // The default person is kept in DeviceSettings per user identifier, so each user on the
        // device has their own; the setter below writes through setDefaultPersonCurrent.
        return DeviceSettings.getDefaultPerson(userIdentifier);
    }

    @Override
    public void setDefaultPersonWprId(String userIdentifier, String personIdentifier) {
        DeviceSettings.setDefaultPersonCurrent(userIdentifier, personIdentifier);
    }

    @Override
    public boolean shouldHideOrgSelection(Context context) {
        // The Context is not consulted: only a branded app hides the organization picker.
        return MyChartManager.isBrandedApp();
    }

    /** The phonebook's servers, or null when it could not be loaded. */
    @Override
    public void loadPhonebookEntries(Context context, OnWebServiceCompleteListener<List<IAuthenticationComponentAPI.IPhonebookEntry>> listener) {
        // Copying the result into a new ArrayList lets the WebServer items be handed over as a
        // List of phonebook entries. The LoadError's detail is not passed on to the listener.
        LoginOrganizations.fetchWebServer(context, new LoginOrganizations.ServerLookupListener() {
            @Override
            public void onServersLoaded(ServerListResult<WebServer> result) {
                listener.onWebServiceComplete(new ArrayList<>(result.getItems()));
            }

            @Override
            public void onServerError(LoadError error) {
                listener.onWebServiceComplete(null);
            }
        });
    }

    @Override
    public String getBrandingLaunchScheme(Context context) {
        return context.getString(R.string.Branding_Launch_Scheme);
    }

    @Override
    public void onPatientsLoaded(List<PatientAccess> patientAccesses) {
        SessionStore.setPatientAccesses(patientAccesses);
    }

    @Override
    public void onMaxAttemptsReachedForBiometrics(Context context, String orgId) {
        // Too many failed biometric tries drop the saved fingerprint login for that organization,
        // so the user has to sign in another way.
        DeviceSettings.clearFingerprint(context, orgId);
    }

    /** The server-list login, only to pick an organization of the phonebook. */
    @Override
    public Intent getOrgSelectionIntent(Context context) {
        // The extra makes LoginActivity go straight into organization selection.
        return LoginActivity.makeIntent(context, 0, new ArrayList<>()).putExtra(IAuthenticationComponentAPI.EXTRA_AUTO_START_ORG_SELECTION, true);
    }

    @Override
    public Intent getTermsAndConditionsActivity(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets this intent be started from a Context that is not an
        // Activity, such as the application context.
        return new Intent(context, TermsConditionsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** This app asks for no end-user licence agreement of its own. */
    @Override
    public Intent getEULAIntent(Context context) {
        return null;
    }

    @Override
    public boolean isEULAAccepted() {
        // This goes with the null EULA intent: acceptance is reported as already given, so the
        // module has no agreement to ask for.
        return true;
    }

    /** An expired password is changed on the organization's password page. */
    @Override
    public Intent getPasswordChangeExpireActivity(Context context) {
        // The page belongs to SessionStore's current server, so the session must already hold the
        // server of the login in progress. The new-task flag allows starting it from a Context
        // that is not an Activity.
        return AccountManagementWebViewActivity.makeIntent(context, SessionStore.getServer(), AcctManagementType.PasswordRecovery).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public void onLoginCompleted(Context context) {
        // The organization IDs are saved before AuthenticationService finishes the login.
        LoginOrganizations.saveOrganizationIds();
        // A login that waited for its two-step code is complete only now.
        AuthenticationService.finishLogin();
    }

    @Override
    public void onInitialLoginCompleted(Context context, AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.IPhonebookEntry site) {
        // Hands the response and the chosen phonebook entry to SessionStore to set up the session.
        SessionStore.onLoginResponse(context, authenticateResponse, site);
    }

    /** Brings the patients' alerts up to date, then lets the login go on. */
    @Override
    public void performAsyncLoginTasks(Context context) {
        AlertManager.getInstance().refreshAlerts(context);
        // The broadcast is sent as soon as refreshAlerts returns. LocalBroadcastManager delivers
        // it only inside this app's process, to receivers registered for
        // ACTION_MYCHART_REF_TASKS_FINISHED. The complete flag is always true here.
        Intent done = new Intent(IAuthenticationComponentAPI.ACTION_MYCHART_REF_TASKS_FINISHED).putExtra(IAuthenticationComponentAPI.EXTRA_MYCHART_REF_TASKS_COMPLETE, true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(done);
    }

    @Override
    public String getDeviceLoginToken(String orgId) {
        // Read from DeviceSettings by organization ID, like the username that
        // getDeviceTokenLoginUsername returns.
        return DeviceSettings.getTokenForOrg(orgId);
    }

    /** The passcode is checked against the one saved for the organization: -1 right, 0 locked, else tries left. */
    @Override
    public int tryPasscodeLogin(Context context, String orgId, String passcode) {
        // Note the argument order: DeviceSettings takes the passcode before the organization ID.
        return DeviceSettings.recordPasscodeAttempt(context, passcode, orgId);
    }

    @Override
    public String getDeviceTokenLoginUsername(String orgId) {
        return DeviceSettings.getUsernameForOrg(orgId);
    }

    /**
     * An entry that is not a WebServer never has account pages, so every can-launch check returns
     * false for it and openPage does nothing.
     */
    private static boolean hasPage(IAuthenticationComponentAPI.IPhonebookEntry site, AcctManagementType type) {
        if (!(site instanceof WebServer)) {
            return false;
        }
        WebServer server = (WebServer) site;
        // Any type other than the two recovery types falls through to the sign-up URL; for
        // example, SignUp reads getSignUpUrl.
        String url = type == AcctManagementType.UsernameRecovery ? server.getUsernameRecoveryUrl()
                : type == AcctManagementType.PasswordRecovery ? server.getPasswordRecoveryUrl() : server.getSignUpUrl();
        // A null, empty or whitespace-only URL counts as no page.
        return !StringUtils.isNullOrWhiteSpace(url);
    }

    private static void openPage(Context context, IAuthenticationComponentAPI.IPhonebookEntry site, AcctManagementType type) {
        // The check runs again before starting, so a launch for an entry with no page is ignored
        // without error.
        if (hasPage(site, type)) {
            // hasPage has already confirmed that site is a WebServer, so this cast cannot fail.
            context.startActivity(AccountManagementWebViewActivity.makeIntent(context, (WebServer) site, type));
        }
    }

    @Override
    public boolean canLaunchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry site) {
        return hasPage(site, AcctManagementType.UsernameRecovery);
    }

    @Override
    public boolean canLaunchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry site) {
        return hasPage(site, AcctManagementType.PasswordRecovery);
    }

    @Override
    public boolean canLaunchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry site) {
        // Reset and forgot password share the password-recovery page, so these two checks always
        // agree.
        return hasPage(site, AcctManagementType.PasswordRecovery);
    }

    @Override
    public boolean canLaunchSignUpWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry site) {
        return hasPage(site, AcctManagementType.SignUp);
    }

    @Override
    public void launchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry site) {
        openPage(context, site, AcctManagementType.UsernameRecovery);
    }

    @Override
    public void launchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry site) {
        openPage(context, site, AcctManagementType.PasswordRecovery);
    }

    @Override
    public void launchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry site) {
        // Opens the same password-recovery page as launchForgotPasswordWorkflow.
        openPage(context, site, AcctManagementType.PasswordRecovery);
    }

    @Override
    public void launchSignUpWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry site) {
        openPage(context, site, AcctManagementType.SignUp);
    }

    /** The organization's branding from its mobile assets, when the phonebook names where they are. */
    @Override
    public void loadThemeForServer(IAuthenticationComponentAPI.IPhonebookEntry entry, boolean isBrandingUrlSet, String languageString, IThemeListener callback) {
        // Without a branding URL the callback fails at once, on the calling thread, and
        // BrandingLoader is never called.
        if (!isBrandingUrlSet) {
            callback.onThemeFailed();
            return;
        }
        // Otherwise the loading, and the answer to the callback, are left to BrandingLoader.
        BrandingLoader.loadTheme(entry, true, languageString, callback);
    }
}
