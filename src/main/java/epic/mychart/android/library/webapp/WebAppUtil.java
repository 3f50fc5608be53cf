/*
 * Decides from the session's stored server whether features that depend on the mobile web pages
 * are on. Both checks read SessionStore at call time, so their answers follow the current login
 * state.
 */
package epic.mychart.android.library.webapp;

import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * Whether the app shows the organization's mobile-optimized web pages.
 */
public final class WebAppUtil {
    private WebAppUtil() {
    }

    /** Only after a complete login, for an organization that offers the mobile web pages. */
    public static boolean isWebAppEnabled(boolean isLoginIncomplete) {
        WebServer server = SessionStore.getServer();
        // A null server counts as disabled, as does a server without the MOBILE_OPTIMIZED_WEB
        // feature.
        return !isLoginIncomplete && server != null && server.isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB);
    }

    /** A message's tasks (scheduling, questionnaires) are done on the web pages, so only where they are shown. */
    public static boolean isMessageTasksSupported() {
        return isWebAppEnabled(SessionStore.isLoginIncomplete());
    }
}
