/*
 * Component contract for answering a web page's file-upload request, handing any chosen Uris to
 * the WebView's callback.
 */
package com.brivitra.patientengagement.core.component;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;

public interface IWebUploadComponentAPI extends IComponentAPI {
    boolean handleCapture(Activity activity, ValueCallback<Uri[]> filePathCallback, String[] requestedFileTypes);
}
