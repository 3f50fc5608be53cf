/*
 * Static state tracking which user and patient the WebView session belongs to.
 * maintainCurrentSessionSetup records that pair. A change of user or patient, or a logout, clears
 * the pair and starts an asynchronous cookie removal, counted in sPendingOperations. Callers of
 * waitForQueueCompletion are queued and, once that count reaches zero, told whether a session is
 * set up.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the web session (the WebView's cookies) in step with the signed-in user and patient.
 * Cookie clean-ups run one at a time; listeners waiting for the queue are told once it is empty.
 */
public class WebSessionManager {
    public interface IWebSessionEventListener {
        void onComplete(boolean isSessionSetup);
    }

    /**
     * Handler on the main looper: cookie-removal completions and queued notifications are posted
     * here, so they run on the main thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final List<IWebSessionEventListener> sWaiting = new ArrayList<>();
    /**
     * Number of removals started by clearSession whose callback has not run yet; queued listeners
     * wait while it is above zero.
     */
    private static int sPendingOperations;
    /**
     * Only set and read through the three lock methods below; nothing else in this class checks
     * it.
     */
    private static boolean sJumpTokenLaunchLocked;
    /**
     * Null means no session is set up; it is always cleared together with sSessionPatient.
     */
    private static UserContext sSessionUser;
    private static PatientContext sSessionPatient;

    private WebSessionManager() {
    }

    public static void startJumpTokenLaunchLock() {
        sJumpTokenLaunchLocked = true;
    }

    public static void endJumpTokenLaunchLock() {
        sJumpTokenLaunchLocked = false;
    }

    public static boolean isJumpTokenLaunchLocked() {
        return sJumpTokenLaunchLocked;
    }

    /**
     * True from maintainCurrentSessionSetup until the next clearSession.
     */
    public static boolean hasSessionSetUp() {
        return sSessionUser != null;
    }

    /** Direct URLs need the organization's MO_DIRECT_URL feature. */
    public static boolean isDirectUrlSupported(UserContext userContext) {
        IPEOrganization organization = userContext == null ? null : userContext.getOrganization();
        return organization != null && organization.isFeatureAvailable(SupportedFeature.MO_DIRECT_URL);
    }

    /**
     * A direct URL needs a non-external target, the organization's feature, and a session already
     * set up for this same user and patient.
     */
    public static boolean canUseDirectUrl(UserContext userContext, PatientContext patientContext, boolean isExternal) {
        return !isExternal && isDirectUrlSupported(userContext) && isCurrentSession(userContext, patientContext);
    }

    /**
     * A page for another user or patient than the last one starts from a clean web session; the
     * session is the patient's only once a page (a jump token naming them) set it up.
     */
    public static void onPrepareForWebSessionUse(Activity activity, UserContext userContext, PatientContext patientContext) {
        // Only a session set up for a different user or patient is cleared; when none is set up,
        // nothing happens.
        if (hasSessionSetUp() && !isCurrentSession(userContext, patientContext)) {
            clearSession();
        }
    }

    /**
     * Records the pair without touching cookies; the context argument is not used.
     */
    public static void maintainCurrentSessionSetup(Context context, UserContext userContext, PatientContext patientContext) {
        sSessionUser = userContext;
        sSessionPatient = patientContext;
    }

    public static void onUserLogoutCleanUpSession(Context context) {
        clearSession();
    }

    public static void prepareForWebViewLaunch(IWebSessionEventListener listener) {
        waitForQueueCompletion(listener);
    }

    /**
     * The listener is queued first. If no removal is pending, a notification is posted rather than
     * called inline, so onComplete never runs inside this call. Otherwise the last removal to
     * finish delivers it.
     */
    public static void waitForQueueCompletion(IWebSessionEventListener listener) {
        sWaiting.add(listener);
        if (sPendingOperations == 0) {
            sHandler.post(WebSessionManager::notifyWaiting);
        }
    }

    private static boolean isCurrentSession(UserContext userContext, PatientContext patientContext) {
        // A null stored patient matches only a null patient context; otherwise isSamePatient
        // decides. For example, a stored user A with no patient is not current for a request
        // naming user A and patient P.
        return sSessionUser != null && sSessionUser.isSameUser(userContext)
                && (sSessionPatient == null ? patientContext == null : sSessionPatient.isSamePatient(patientContext));
    }

    /**
     * The state is reset before removal starts, so listeners notified when it ends already see
     * hasSessionSetUp as false.
     */
    private static void clearSession() {
        sSessionUser = null;
        sSessionPatient = null;
        // Counted before the asynchronous call, so a listener queued in the meantime is not
        // notified early.
        sPendingOperations++;
        // The removal callback is posted to the main handler, and only there is the counter
        // decremented and the queue notified.
        CookieManager.getInstance().removeAllCookies(removed -> sHandler.post(() -> {
            sPendingOperations--;
            notifyWaiting();
        }));
    }

    private static void notifyWaiting() {
        // While removals are still pending, listeners stay queued until the last one finishes.
        if (sPendingOperations > 0) {
            return;
        }
        // Copied and cleared before calling out, so a listener that queues itself again waits for
        // the next round instead of being called in this loop.
        List<IWebSessionEventListener> waiting = new ArrayList<>(sWaiting);
        sWaiting.clear();
        for (IWebSessionEventListener listener : waiting) {
            listener.onComplete(hasSessionSetUp());
        }
    }
}
