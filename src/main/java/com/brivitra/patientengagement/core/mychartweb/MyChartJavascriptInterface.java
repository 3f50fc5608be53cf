/*
 * Bridges a WebView page and the native host in both directions. Methods marked
 * @JavascriptInterface are called from page script and mostly forward to the Listener or show a
 * toast. The package-private methods run fixed script snippets in the page through runJavascript,
 * which wraps each snippet in a function and posts it to the UI thread. Check methods turn the
 * script's string result into a Boolean with javascriptStringToBoolean before calling back, while
 * action methods pass no callback and ignore the result. checkDigitalWalletSupport links both
 * directions: a page call leads, once availability is known, to a snippet that pushes an entry
 * into the page's wallet list.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.GooglePayUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

class MyChartJavascriptInterface {

    /**
     * Host-side receiver for page requests; its methods run on the thread that delivered the
     * bridge call, which the WebView does not make the UI thread.
     */
    interface Listener {
        void onJavascriptRequestsClose();
        void resetIdleTimer();
        void setWebViewTitle(String title);
        void disableCloseButton();
        void reenableCloseButton();
    }

    private final Activity _activity;
    private final WebView _webView;
    private final Listener _listener;

    MyChartJavascriptInterface(Activity activity, WebView webView, Listener listener) {
        _activity = activity;
        _webView = webView;
        _listener = listener;
    }

    /**
     * Returns true unconditionally, so page script always sees downloads as enabled.
     */
    @JavascriptInterface
    public boolean webViewDownloadEnabled() {
        return true;
    }

    /**
     * Overload for script that passes no message; the null message skips the toast and only asks
     * the host to close.
     */
    @JavascriptInterface
    public void closeWindow() {
        closeWindow(null);
    }

    /**
     * Page script calls this to report user activity, which restarts the host's idle timer.
     */
    @JavascriptInterface
    public void webViewIsActive() {
        _listener.resetIdleTimer();
    }

    @JavascriptInterface
    public void closeWindow(String message) {
        // A null, empty or whitespace-only message shows no toast, but the close request is sent
        // either way.
        if(!StringUtils.isNullOrWhiteSpace(message)) {
            Toast.makeText(_activity, message, Toast.LENGTH_SHORT).show();
        }
        _listener.onJavascriptRequestsClose();
    }

    @JavascriptInterface
    public void setWebViewTitle(String title) {
        _listener.setWebViewTitle(title);
    }

    @JavascriptInterface
    public void displayToast(String message) {
        // Blank or null messages are dropped with no toast.
        if(!StringUtils.isNullOrWhiteSpace(message)) {
            Toast.makeText(_activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void checkDigitalWalletSupport() {
        // The lambda pushes a supported or an unsupported wallet entry into the page, depending on
        // what GooglePayUtil reports.
        GooglePayUtil.checkGooglePaySupport(_activity, isGooglePayAvailable -> {
            if (isGooglePayAvailable) {
                confirmDigitalWallet();
            } else {
                disallowDigitalWallet();
            }
        });
    }

    @JavascriptInterface
    public void disableCloseButton() {
        _listener.disableCloseButton();
    }

    @JavascriptInterface
    public void reenableCloseButton() {
        _listener.reenableCloseButton();
    }

    /**
     * The snippet returns the page's logout link, or an empty script string if makeLink is missing
     * or throws; the callback gets the raw JSON-encoded result that evaluateJavascript produces.
     */
    private final String _jsGetLogoutPath = "try { return makeLink('Home/Logout'); } catch(err) { return ''; }";
    void getLogoutPath(ValueCallback<String> resultCallback) {
        runJavascript(_jsGetLogoutPath, resultCallback);
    }

    /**
     * Each property is tested in turn, so a missing object yields false instead of a thrown error.
     */
    private final String _jsCheckIfMobileBackImplemented = "if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onMobileBack) { return true } return false";
    void checkIfMobileBackImplemented(final ValueCallback<Boolean> resultCallback) {
        runJavascript(_jsCheckIfMobileBackImplemented, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                resultCallback.onReceiveValue(javascriptStringToBoolean(s));
            }
        });
    }

    private final String _jsTriggerMobileBack = "window.EpicPx.MobileIntegration.onMobileBack()";
    /**
     * The call is unguarded, so it relies on checkIfMobileBackImplemented having returned true;
     * otherwise it throws inside the page, and with no callback nothing reaches the host.
     */
    void tryCallMobileBack() {
        runJavascript(_jsTriggerMobileBack, null);
    }

    /**
     * Looks for a 'mobile_back' handler registered on window through jQuery's internal $._data
     * event store.
     */
    private final String _jsCheckIfLegacyMobileBackImplemented = "if($._data(window, \"events\") && $._data(window, \"events\")['mobile_back']) {return true;}return false;";
    @Deprecated
    void checkIfLegacyMobileBackImplemented(final ValueCallback<Boolean> resultCallback) {
        runJavascript(_jsCheckIfLegacyMobileBackImplemented, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                resultCallback.onReceiveValue(javascriptStringToBoolean(s));
            }
        });
    }

    /**
     * Fires the jQuery 'mobile_back' event on window through the page's $afe.jq wrapper, reaching
     * the handlers that the legacy check looks for.
     */
    private final String _jsTriggerLegacyMobileBack = "$afe.jq(window).trigger(\"mobile_back\");";
    @Deprecated
    void tryCallLegacyMobileBack() {
        runJavascript(_jsTriggerLegacyMobileBack, null);
    }

    /**
     * Yields 1 when a visible previous-step button also has a computed display other than none, 0
     * otherwise or on error. The inner return only ends that element's callback, so later matches
     * just set n to 1 again.
     */
    private final String _jsExistPreviousStep = "try {var n=0;$('.button.previousstep').filter(':visible').each( function() {if($(this).css('display')!=='none') {n=1;return;}});return n;} catch(err) {return 0;}";
    void checkIfPreviousStepExists(final ValueCallback<Boolean> resultCallback) {
        runJavascript(_jsExistPreviousStep, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                resultCallback.onReceiveValue(javascriptStringToBoolean(s));
            }
        });
    }

    /**
     * Clicks only the first qualifying button, because returning false from the jQuery each
     * callback stops the loop right after the click.
     */
    private final String _jsGoPreviousStep = "try {$('.button.previousstep').filter(':visible').each( function() {if($(this).css('display')==='none') {return;}$(this).click();return false;});} catch(err) {return false;}return true;";
    void goToPreviousStep() {
        runJavascript(_jsGoPreviousStep, null);
    }

    /**
     * Returns the count of elements with class Popup; for example, 2 arrives as "2" and converts
     * to true, and 0 arrives as "0" and converts to false.
     */
    private final String _jsExistPopup = "return document.getElementsByClassName('Popup').length;";
    void checkIfPopupExists(final ValueCallback<Boolean> resultCallback) {
        runJavascript(_jsExistPopup, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                resultCallback.onReceiveValue(javascriptStringToBoolean(s));
            }
        });
    }

    /**
     * Clicks every visible lightbox overlay in turn, not just the first.
     */
    private final String _jsClosePopup = "try {$('.lightbox_overlay:visible').each(function(index) {$(this).click();});} catch(err) { return false;}return true;";
    void closePopup() {
        runJavascript(_jsClosePopup, null);
    }

    /**
     * Same visibility test as the previous-step check, applied to cancel-workflow buttons.
     */
    private final String _jsExistCancelWorkflow = "try {var n=0;$('.button.cancelworkflow').filter(':visible').each( function() {if($(this).css('display')!=='none') {n=1;return;}});return n;} catch(err) {return 0;}";
    void checkIfCancelExists(final ValueCallback<Boolean> resultCallback) {
        runJavascript(_jsExistCancelWorkflow, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                resultCallback.onReceiveValue(javascriptStringToBoolean(s));
            }
        });
    }

    /**
     * Clicks the first element that has both classes, visible or not. When none exists, the index
     * gives undefined, the click throws, and the catch returns false, which is discarded because
     * no callback is passed.
     */
    private final String _jsDoCancelWorkflow = "try {document.getElementsByClassName('button cancelworkflow')[0].click();} catch(err) {return false;}return true;";
    void cancelWorkflow() {
        runJavascript(_jsDoCancelWorkflow, null);
    }

    /**
     * Counts continue-later buttons without any visibility test, so a hidden button still makes
     * the check true.
     */
    private final String _jsExistContinueLater = "return document.getElementsByClassName('button continuelater').length;";
    void checkIfContinueLaterExists(final ValueCallback<Boolean> resultCallback) {
        runJavascript(_jsExistContinueLater, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                resultCallback.onReceiveValue(javascriptStringToBoolean(s));
            }
        });
    }

    private final String _jsDoContinueLater = "try {document.getElementsByClassName('button continuelater')[0].click();} catch(err) {return false;}return true;";
    void continueLater() {
        runJavascript(_jsDoContinueLater, null);
    }

    /**
     * Errors from a missing $$WPUtil are caught inside the page, so the host sees no failure.
     */
    private final String _jsSetActivity = "try {$$WPUtil.setActivity();} catch(err) {return false;}return true;";
    void setActivity() {
        runJavascript(_jsSetActivity, null);
    }

    /* $$WP and $$WP.Payments are objects instantiated within the web trail. Reports digital wallet 2
    as supported when the supported wallet list exists */
    private final String _jsConfirmDigitalWallet = "try {if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {" +
                "$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: true});" +
            "}} catch(err) { return String(err); }";
    /**
     * If $$WP is undeclared, the ReferenceError is caught and returned as text, which is not read
     * here. An absent wallet list means nothing is pushed.
     */
    void confirmDigitalWallet() {
        runJavascript(_jsConfirmDigitalWallet, null);
    }

    /* Reports digital wallet 2 as unsupported on devices without GooglePay support */
    private final String _jsDisallowDigitalWallet = "try {if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {" +
                "$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: false});" +
            "}} catch(err) { return String(err); }";
    void disallowDigitalWallet() {
        runJavascript(_jsDisallowDigitalWallet, null);
    }

    private void runJavascript(String js, ValueCallback<String> resultCallback) {
        final String code = "(function(){" + js + "})();";
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _webView.evaluateJavascript(code, resultCallback);
            }
        });
    }

    /**
     * Maps a JSON-encoded evaluateJavascript result to a Boolean. null, "false", "0", "null"
     * (which is also what undefined becomes) and "" give false; anything else, such as "true" or
     * "3", gives true.
     */
    private boolean javascriptStringToBoolean(String s) {
        if(s==null) { return false; }
        if(s.equals("false")) { return false; }
        if(s.equals("0")) { return false; }
        if(s.equals("null")) { return false; }
        if(s.equals("")) { return false; }
        return true;
    }

}
