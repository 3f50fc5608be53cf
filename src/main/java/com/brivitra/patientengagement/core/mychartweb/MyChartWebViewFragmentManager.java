/*
 * Default hooks that a MyChart web view fragment calls at lifecycle, navigation and error points.
 * Most do nothing or forward to the fragment, and subclasses can override the public and protected
 * ones. The only state is an argument Bundle, created lazily. Allowed page loads are checked for a
 * "moworkflow" value: "completeandclose" triggers logout and close.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;

public class MyChartWebViewFragmentManager {

    public static final String ACTION_REFRESH = "MyChartWebViewFragmentManager.ACTION_REFRESH";
    private Bundle _args;

    /**
     * Lazily creates the Bundle, so this never returns null unless setArgs stored null.
     */
    public Bundle getArgs() {
        if (_args == null) {
            _args = new Bundle();
        }
        return _args;
    }

    public void setArgs(Bundle args) {
        _args = args;
    }

    public void onCreateView(@NonNull MyChartWebViewFragment fragment) {}

    public void onResume(@NonNull MyChartWebViewFragment fragment) {}

    public void onPause(@NonNull MyChartWebViewFragment fragment) {}

    public void onDetach(@NonNull MyChartWebViewFragment fragment) {}

    public void onFallbackToJumpToken(@NonNull MyChartWebViewFragment fragment) {}

    public void onMyChartRequestsClose(@NonNull MyChartWebViewFragment fragment) {
        fragment.logoutAndClose();
    }

    /**
     * The toast is posted to the UI thread only while the fragment still has a context and an
     * activity. Logout and close run either way.
     */
    public void onMyChartError(@NonNull final MyChartWebViewFragment fragment) {
        final Context context = fragment.getContext();
        Activity activity = fragment.getActivity();
        if (context != null && activity != null) {
            activity.runOnUiThread(() -> Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show());
        }
        fragment.logoutAndClose();
    }

    public void onHttpError(MyChartWebViewFragment fragment) { }

    public void onEpicHttpRequest(@NonNull MyChartWebViewFragment fragment, @NonNull Uri uri) {
        // Launches the URI string through the deep-link API found in the component provider.
        IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkAPI != null) {
            // Does nothing if no deep-link API is registered.
            deepLinkAPI.launchActivity(fragment.getContext(), null, uri.toString(), null);
        }
    }

    /**
     * @return True if links may be launched outside the app.
     */
    public boolean allowLaunchOutsideApp() {
        return true;
    }

    /**
     * @return True if you handled the URL load in the current activity. False if the parent activity should handle load and launch the web page.
     */
    public boolean shouldOverrideAllowedPageLoad(@NonNull MyChartWebViewFragment fragment, @NonNull Uri url, boolean isMyChartDomain) {
        // Always returns false, so the parent handles the load after the workflow status has been
        // checked.
        checkTaskStatus(fragment, url);
        return false;
    }

    public void onPageStarted(@NonNull MyChartWebViewFragment fragment, String newUrl) {
        showLoadingView(fragment);
    }

    public void onPageFinished(MyChartWebViewFragment currentWebFragment) {
        currentWebFragment.resetButtonVisibility();
        hideLoadingView(currentWebFragment);
    }

    public void onCloseWindow(MyChartWebViewFragment currentWebFragment) {
        onMyChartRequestsClose(currentWebFragment);
    }

    private void checkTaskStatus(@NonNull MyChartWebViewFragment fragment, @NonNull Uri url) {
        // getQueryParameter throws on opaque URIs such as "mailto:x", so those are skipped.
        if (url.isOpaque()) {
            //This check will throw if opaque
            return;
        }
        String segment = url.getQueryParameter("moworkflow");
        // For example, "...?moworkflow=completeandclose" logs out and closes, and
        // "moworkflow=complete" calls the empty hook.
        if ("complete".equalsIgnoreCase(segment)) {
            onWorkflowComplete(fragment);
        }

        if ("completeandclose".equalsIgnoreCase(segment)) {
            onWorkflowCompleteAndClose(fragment);
        }
    }

    private void onWorkflowComplete(@NonNull MyChartWebViewFragment fragment) {

    }

    protected void onWorkflowCompleteAndClose(@NonNull MyChartWebViewFragment fragment) {
        fragment.logoutAndClose();
    }

    protected void showLoadingView(MyChartWebViewFragment fragment) {
        fragment.showLoadingView();
    }

    protected void hideLoadingView(MyChartWebViewFragment fragment) {
        fragment.hideLoadingView();
    }

    /**
     * Matches broadcasts carrying ACTION_REFRESH.
     */
    public IntentFilter getRefreshIntentFilter() {
        return new IntentFilter(ACTION_REFRESH);
    }
}
