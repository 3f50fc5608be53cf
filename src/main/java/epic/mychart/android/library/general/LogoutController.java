/*
 * Runs one logout for a context and then tells listeners and the UI that it has finished. logout
 * stores its arguments, starts a timeout, and waits for web-session cleanup when a session is set
 * up. continueLogout then chooses among browser-based external logout, SAML session logout and
 * finishing directly. notifyLogoutFinished reapplies the locale, dismisses the UI, optionally
 * launches the post-logout screen, calls the listener and cancels the timeout. The loggingOut
 * flag, set only by the timeout, stops later steps from finishing a second time.
 */
package epic.mychart.android.library.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.utilities.ActivityLauncher;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.SessionStore;

public class LogoutController
{
    private Context context;
    private boolean clearSession = false;
    private boolean showLogin = false;
    private WPAPIAuthentication.IWPOnLogoutListener logoutListener;
    private Handler handler;
    /**
     * After 10 seconds the timeout forces the logout to finish if the normal path has not done so.
     */
    private long timeoutMillis = 10000;
    private Runnable timeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            onTimeout();
        }
    };

    /**
     * Setting loggingOut first makes a later continueLogout or SAML completion return without
     * finishing again.
     */
    private void onTimeout()
    {
        loggingOut = true;
        ActivityLauncher.resetNavigation(context);
        finishLogout();
    }

    private boolean loggingOut = false;

    private void continueLogout()
    {
        // This is skipped once the timeout has fired or when no user is stored. The external
        // logout URL is cleared right after it is read, so it is used for one logout only.
        if (!loggingOut && SessionStore.getUser() != null)
        {
            boolean loggedInWithSaml = SessionStore.isLoggedInWithSaml();
            String logoutUrl = SamlSessionManager.getExternalLogoutUrl();
            boolean useExternalLogout = !StringUtils.isNullOrWhiteSpace(logoutUrl);
            SamlSessionManager.clearExternalLogoutUrl();
            // The logout web view opens in addition to, not instead of, one of the three branches
            // below.
            if(SessionStore.hasFeatures2018(AuthenticateResponse.Available2018Features.LOGOUT) && SessionStore.getUser().isLogoutRequired())
            {
                ActivityLauncher.launchLogoutWebView();
            }
            if(useExternalLogout) {
                // the external logout page opens in the browser, so flag it first
                ActivityLauncher.setExternalLogout(true);
                // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start the
                // browser. The call with false then skips the post-logout screen.
                if (context instanceof Activity) {
                    WebUtil.launchBrowser((Activity)context, logoutUrl);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(logoutUrl));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browserIntent);
                }
                notifyLogoutFinished(false);
            } else if(loggedInWithSaml && SamlSessionManager.hasSessionToClear()) {
                // On this path, finishing happens later in the listener's onLogoutComplete.
                SamlSessionManager.logoutOfSamlSession(context, getSamlLogoutListener(), true);
            } else {
                finishLogout();
            }
            ActivityLauncher.resetNavigation(context);
        }
    }

    private SamlSessionManager.LogoutListener samlLogoutListener;

    /**
     * The listener is created once per controller and reused.
     */
    private SamlSessionManager.LogoutListener getSamlLogoutListener()
    {
        if (samlLogoutListener == null)
        {
            samlLogoutListener = new SamlSessionManager.LogoutListener()
            {
                @Override
                public void onLogoutComplete()
                {
                    if (loggingOut)
                    {
                        return;
                    }

                    finishLogout();
                }
            };
        }
        return samlLogoutListener;
    }

    private WebSessionManager.IWebSessionEventListener webSessionListener;

    /**
     * When the cleanup queue completes, the listener moves the logout on to continueLogout.
     */
    private WebSessionManager.IWebSessionEventListener getWebSessionListener()
    {
        if (webSessionListener == null)
        {
            webSessionListener = new WebSessionManager.IWebSessionEventListener()
            {
                @Override
                public void onComplete(boolean activitySetup)
                {
                    continueLogout();
                }
            };
        }
        return webSessionListener;
    }

    private void finishLogout()
    {
        notifyLogoutFinished(true);
    }

    /**
     * Logs the user out of the web session and any SAML session, finishing after a timeout at the latest.
     * @param logoutListener optional listener that can take over dismissing the UI
     */
    public void logout(Context context, boolean clearSession, boolean showLogin, WPAPIAuthentication.IWPOnLogoutListener logoutListener)
    {
        // The fields are set before the no-user check so that notifyLogoutFinished can use them on
        // that early path too.
        this.context = context;
        this.clearSession = clearSession;
        this.showLogin = showLogin;
        this.logoutListener = logoutListener;
        // With no user, listeners are notified at once and nothing else runs.
        if (SessionStore.getUser() == null)
        {
            finishLogout();
            return;
        }

        // The no-argument Handler posts to the calling thread's looper, so onTimeout runs on that
        // thread.
        handler = new Handler();
        handler.postDelayed(timeoutRunnable, timeoutMillis);

        if (WebSessionManager.hasSessionSetUp())
        {
            WebSessionManager.onUserLogoutCleanUpSession(context);
            WebSessionManager.waitForQueueCompletion(getWebSessionListener());
        }
        else
        {
            continueLogout();
        }
    }

    /**
     * handler is null when logout returned early for a missing user, and then there is nothing to
     * cancel.
     */
    private void cancelTimeout()
    {
        if (handler != null && timeoutRunnable != null)
        {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    private void notifyLogoutFinished(boolean shouldLaunch)
    {
        // The locale is reapplied before any UI is dismissed or launched.
        LocaleUtil.applyResources(context.getResources());
        LocaleUtil.applyLocale(context);

        // A listener that uses a custom UI dismisses it itself, and no broadcast is sent.
        // Otherwise a local broadcast, seen only inside this app's process, carries the finish
        // action.
        if (logoutListener != null && logoutListener.shouldUseCustomUI())
        {
            logoutListener.canDismissUI();
        }
        else if (context != null)
        {
            Intent logoutFinishIntent = new Intent("epic.mychart.android.library.general.LOGOUT_FINISH_ACTIVITY");
            LocalBroadcastManager.getInstance(context).sendBroadcast(logoutFinishIntent);
        }
        if (shouldLaunch)
        {
            ActivityLauncher.launchAfterLogout(context, clearSession, showLogin);
        }
        if (logoutListener != null)
        {
            // The listener receives the context only when it is an Activity, and null otherwise.
            logoutListener.onLogoutFinished(context instanceof Activity ? (Activity) context : null);
        }

        cancelTimeout();
    }
}
