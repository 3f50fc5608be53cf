/*
 * Resolves a PDF Uri into a local File exposed through LiveData. File Uris are used in place.
 * Other Uris are copied into a temp file in the cache directory on a background thread, and
 * http(s) downloads send the WebView's cookies. Any failure posts null, and deleteFile removes
 * whatever file the holder currently holds.
 */
package com.brivitra.patientengagement.core.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.pdfviewer.utilities.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds the local file of the PDF a PdfFragment shows, fetching it first when its URI is remote;
 * null in the holder means it could not be had.
 */
public class PdfViewModel extends ViewModel {
    private final MutableLiveData<File> _pdfFileHolder = new MutableLiveData<>();

    public LiveData<File> getPdfFileHolder() {
        return _pdfFileHolder;
    }

    /**
     * Copies the stream into a new temp file named "document…pdf" in cacheDir, returning its file
     * Uri, or null if creating or copying fails.
     */
    public static Uri byteStreamToTempFile(InputStream inputStream, File cacheDir) {
        try {
            File file = File.createTempFile("document", ".pdf", cacheDir);
            FileUtils.copy(inputStream, file);
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }

    public void setUri(Uri uri, Context context) {
        if (uri == null) {
            _pdfFileHolder.setValue(null);
        } else if ("file".equals(uri.getScheme())) {
            // A file Uri is used in place without copying, so a later deleteFile deletes that same
            // file.
            _pdfFileHolder.setValue(new File(uri.getPath()));
        } else {
            // The application context is captured so the background task doesn't hold the caller's
            // context.
            final Context appContext = context.getApplicationContext();
            // postValue is used because this runs off the main thread; null arrives when fetch
            // fails.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> _pdfFileHolder.postValue(fetch(appContext, uri)));
        }
    }

    public void deleteFile() {
        // Deletes only what the holder has now; a fetch that is still running may post a new file
        // afterwards.
        File file = _pdfFileHolder.getValue();
        if (file != null) {
            file.delete();
        }
    }

    private static File fetch(Context context, Uri uri) {
        try {
            InputStream in;
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                // The cookies the WebView holds for this URL are sent with the request, so
                // downloads carry the web session.
                String cookies = CookieManager.getInstance().getCookie(uri.toString());
                if (cookies != null) {
                    connection.setRequestProperty("Cookie", cookies);
                }
                // Any final status other than 200 yields null.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                in = connection.getInputStream();
            } else {
                in = context.getContentResolver().openInputStream(uri);
            }
            // try-with-resources closes the stream whichever source opened it.
            try (InputStream stream = in) {
                Uri file = byteStreamToTempFile(stream, context.getCacheDir());
                return file == null ? null : new File(file.getPath());
            }
        } catch (IOException | RuntimeException e) {
            // Runtime failures are mapped to null as well, so the background task always posts a
            // value.
            return null;
        }
    }
}
