/*
 * Handles WebView chrome events for a web view fragment. Window-close requests and error-looking
 * page titles go to the fragment's manager, fullscreen video is shown by adding the custom view
 * over the activity content, and beforeunload prompts are cancelled. A file upload spans several
 * calls: onShowFileChooser stores the page's callback and accepted types, getUploadIntent builds
 * an intent for the chosen source, and onFileReceived or cancelUpload answers the pending callback
 * and clears it. The temporary camera URI made in getUploadIntent is read back in onFileReceived.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IWebUploadComponentAPI;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.util.Set;

class MyChartWebChromeClient extends WebChromeClient {

    private MyChartWebViewFragment _myChartWebViewFragment;
    private WebChromeClient.CustomViewCallback _callback;
    private View _fullscreenView;
    private ValueCallback<Uri[]> _uploadFilePathCallback;
    private String[] _requestedFileTypes;
    private Uri _tempImageUri;

    MyChartWebChromeClient(MyChartWebViewFragment myChartWebViewFragment){
        _myChartWebViewFragment = myChartWebViewFragment;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        _myChartWebViewFragment._manager.onCloseWindow(_myChartWebViewFragment);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        //search for 4xx and 5xx with boundaries to avoid any other area info to be caught such as %2C that has a 4 and a 5
        if(title.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)") || title.equalsIgnoreCase("Service Unavailable")){
            _myChartWebViewFragment._manager.onHttpError(_myChartWebViewFragment);
        }
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Supplies a blank 50x50 bitmap as the video poster image.
        return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        // A view left over from an earlier fullscreen session is detached first, so two custom
        // views never stack.
        if (_fullscreenView != null) {
            ((ViewGroup)_fullscreenView.getParent()).removeView(_fullscreenView);
        }

        // Without an activity there is no window to attach to, and the new callback is not stored.
        if (_myChartWebViewFragment.getActivity() == null) {
            return;
        }

        _callback = callback;
        _fullscreenView = view;
        _myChartWebViewFragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        _myChartWebViewFragment.getActivity().getWindow().addContentView(_fullscreenView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public void onHideCustomView() {

        // Nothing is undone if no view is showing or the activity is gone; in the second case the
        // view and callback stay stored.
        if (_fullscreenView == null || _myChartWebViewFragment.getActivity() == null) {
            return;
        }

        _myChartWebViewFragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((ViewGroup) _fullscreenView.getParent()).removeView(_fullscreenView);
        _fullscreenView = null;
        // The WebView is told the view is hidden only after the view is detached, and the callback
        // is cleared so a later hide cannot call it again.
        if(_callback != null) {
            _callback.onCustomViewHidden();
            _callback = null;
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        // Returning false tells the WebView that no chooser was opened, and the callback is not
        // stored.
        if (_myChartWebViewFragment.getContext() == null || _myChartWebViewFragment.getFragmentManager() == null) {
            return false;
        }

        _uploadFilePathCallback = filePathCallback;

        _requestedFileTypes = fileChooserParams.getAcceptTypes();
        if (_requestedFileTypes != null) {
            IWebUploadComponentAPI uploadAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.WebUploadBridging, IWebUploadComponentAPI.class);
            // A registered upload component may handle capture itself with the stored callback;
            // when it accepts, the fallback source choice is skipped.
            if (uploadAPI != null && uploadAPI.handleCapture(_myChartWebViewFragment.getActivity(), _uploadFilePathCallback, _requestedFileTypes)) {
                return true;
            }

            Set<FileChooserType> fileChooserTypes = FileUtil.fileChooserTypesForAllowedMIMETypes(_requestedFileTypes);

            // Hands the fragment a source choice built from the accepted MIME types, and returning
            // true keeps the callback pending here.
            FileUtil.getFileChooserTypeSelectionForFragment(_myChartWebViewFragment, fileChooserTypes);
            return true;
        } else {
            // Without accept types no upload starts, so the stored callback is dropped.
            _uploadFilePathCallback = null;
            return false;
        }
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        //suppresses the beforeunload dialog
        result.cancel();
        return true;
    }

    Intent getUploadIntent(FileChooserType fileChooserType) {
        Intent output = null;
        Context c = _myChartWebViewFragment.getContext();
        // Returns null when the fragment has no context, so callers can get a null intent for any
        // type.
        if(c == null)
            return output;

        switch(fileChooserType) {
            case ImageTaker:
                // The camera result is read from this URI in onFileReceived, not from the returned
                // intent's data.
                _tempImageUri = FileUtil.makeTempImageFile(c);
                if(_tempImageUri != null){
                    output = FileUtil.getImageTakerIntent(c, _tempImageUri);
                } else {
                    // If the temp file cannot be made, the page's callback is answered with an
                    // empty array and null is returned.
                    cancelUpload();
                }
                break;
            case ImageChooser:
                output = FileUtil.getImageChooserIntent(_requestedFileTypes);
                break;
            case VideoTaker:
                output = FileUtil.getVideoTakerIntent();
                break;
            case VideoChooser:
                output = FileUtil.getVideoChooserIntent(_requestedFileTypes);
                break;
            case FileChooser:
                output = FileUtil.getFileChooserIntent();
                break;
        }
        return output;
    }

    void onFileReceived(FileChooserType fileChooserType, Intent intent) {
        // With no pending callback, because the upload was already answered or never started, an
        // error toast is shown instead.
        if (_uploadFilePathCallback == null) {
            Toast.makeText(_myChartWebViewFragment.getContext(), R.string.wp_core_filechooser_attachmenterror, Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = null;
        if(fileChooserType == FileChooserType.ImageTaker){
            uri = _tempImageUri;
        } else if (intent != null) {
            uri = intent.getData();
        }
        if (uri != null) {
            _uploadFilePathCallback.onReceiveValue(new Uri[]{uri});
        } else {
            // An empty array tells the page no file was chosen, so the page still gets an answer.
            _uploadFilePathCallback.onReceiveValue(new Uri[0]);
        }
        _uploadFilePathCallback = null;
        _requestedFileTypes = null;
    }
    void cancelUpload() {
        // Answers a pending callback with no files; clearing it means a repeat call answers
        // nothing.
        if(_uploadFilePathCallback!=null) {
            _uploadFilePathCallback.onReceiveValue(new Uri[0]);
            _uploadFilePathCallback = null;
        }
        _requestedFileTypes = null;
    }
}
