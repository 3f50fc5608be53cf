/*
 * Defines the callbacks the host application supplies to the authentication component. These cover
 * organization selection and phonebook loading, EULA and terms screens, login-completion hooks,
 * passcode and device-token lookups, account workflows, and server theme loading. No separate
 * registration exists. getInstance finds the host by checking whether the registered MyChartRef
 * component also implements this interface, so the host provides these callbacks by implementing
 * both on one object. Callers have to handle a null host, since getInstance returns null when that
 * object is absent or does not implement this interface.
 */
package com.brivitra.patientengagement.authentication;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.PatientAccess;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.List;

public interface IAuthenticationComponentHostingApplication {
    /**
     * Result callback for loadThemeForServer. AuthenticationComponentAPI uses onThemeLoaded to
     * replace the session theme and does nothing in onThemeFailed.
     */
    public interface IThemeListener {
        void onThemeLoaded(IPETheme theme);
        void onThemeFailed();
    }

    boolean shouldHideOrgSelection(Context context);
    /**
     * Entries are delivered asynchronously through the web-service completion listener, not
     * returned.
     */
    void loadPhonebookEntries(Context context, OnWebServiceCompleteListener<List<IAuthenticationComponentAPI.IPhonebookEntry>> listener);
    String getBrandingLaunchScheme(Context context);
    void onPatientsLoaded(List<PatientAccess> patientAccesses);
    void onMaxAttemptsReachedForBiometrics(Context context, String username);
    Intent getOrgSelectionIntent(Context context);
    Intent getTermsAndConditionsActivity(Context context);
    Intent getEULAIntent(Context context);
    boolean isEULAAccepted();
    Intent getPasswordChangeExpireActivity(Context context);
    void onLoginCompleted(Context context);
    void onInitialLoginCompleted(Context context, AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.IPhonebookEntry site);
    void performAsyncLoginTasks(Context context);

    //passcode
    String getDeviceLoginToken(String orgId);
    int tryPasscodeLogin(Context context, String username, String passcode);
    String getDeviceTokenLoginUsername(String orgId);

    //workflows
    boolean canLaunchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry site);
    boolean canLaunchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry site);
    boolean canLaunchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry site);
    boolean canLaunchSignUpWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry site);
    void launchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry site);
    void launchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry site);
    void launchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry site);
    void launchSignUpWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry site);

    /**
     * AuthenticationComponentAPI passes isBrandingUrlSet as whether the entry's website branding
     * URL is non-null, and the language string from the MyChartRef component.
     */
    void loadThemeForServer(IAuthenticationComponentAPI.IPhonebookEntry entry, boolean isBrandingUrlSet, String languageString, IThemeListener callback);

    /**
     * Returns the registered MyChartRef component cast to this interface. It returns null when no
     * such component is registered (instanceof is false for null) or when the component does not
     * implement this interface.
     */
    static IAuthenticationComponentHostingApplication getInstance() {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI instanceof IAuthenticationComponentHostingApplication) {
            return (IAuthenticationComponentHostingApplication) myChartRefComponentAPI;
        }
        return null;
    }
}
