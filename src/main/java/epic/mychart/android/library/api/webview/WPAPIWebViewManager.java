/*
 * Turns a mode and its parameters into a MyChart address through
 * WebSessionWebServiceAPIHelper.getLoginToken, using the current user and patient contexts from
 * SessionStore. The answer arrives through the callback, either as an IWPMyChartUrlResponse that
 * wraps the service's response or as a WPError. The two lock methods only forward to
 * WebSessionManager and hold no state here.
 */
package epic.mychart.android.library.api.webview;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.mychartweb.WebSessionWebServiceAPIHelper;

import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MyChart web pages for the host app: the address of a page (a mode) for the current patient, and
 * the lock the app holds while it opens one.
 */
public final class WPAPIWebViewManager {
    public interface IWPMyChartUrlResponse {
        boolean isSsoPost();

        String getUriEncodedSsoPostData();

        String getMyChartUrl();
    }

    public interface IWPCreateMyChartUrlCallback {
        void onUrlCreated(IWPMyChartUrlResponse response);

        void onUrlCreationFailed(WPError error);
    }

    private WPAPIWebViewManager() {
    }

    public static void startJumpTokenLaunchLock() {
        WebSessionManager.startJumpTokenLaunchLock();
    }

    public static void endJumpTokenLaunchLock() {
        WebSessionManager.endJumpTokenLaunchLock();
    }

    public static void createCustomMyChartUrlForMode(Context context, String mode, Map<String, String> params, IWPCreateMyChartUrlCallback callback) {
        // This fails synchronously on the caller's thread, before any request is made, and the
        // error text is fixed rather than coming from the server.
        if (SessionStore.getUser() == null) {
            callback.onUrlCreationFailed(new WPError("Not signed in"));
            return;
        }
        // Map entries become Parameters in the map's iteration order; params is iterated without a
        // null check.
        List<Parameter> parameters = new ArrayList<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            parameters.add(new Parameter(param.getKey(), param.getValue()));
        }
        // A jump token names the patient; a direct URL would open the web session's, whoever that is
        WebSessionWebServiceAPIHelper.getLoginToken(new MyChartWebArgs(SessionStore.getUserContext(), SessionStore.getPatientContext(), mode, parameters))
                .setCompleteListener(response -> callback.onUrlCreated(new IWPMyChartUrlResponse() {
                    // The anonymous response reads through to the service response on each call
                    // instead of copying its values when it is created.
                    @Override
                    public boolean isSsoPost() {
                        return response.isSSOPost();
                    }

                    @Override
                    public String getUriEncodedSsoPostData() {
                        return response.getUriEncodedSsoPostData();
                    }

                    @Override
                    public String getMyChartUrl() {
                        // The URL handed to the host is the service's redirect URL, not one built
                        // here.
                        return response.getRedirectURL();
                    }
                }))
                .setErrorListener(e -> callback.onUrlCreationFailed(new WPError(e.getMessage())))
                .run();
    }
}
