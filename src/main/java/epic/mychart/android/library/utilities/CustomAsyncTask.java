package epic.mychart.android.library.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.prelogin.WebServer;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Runs a request of the legacy services off the main thread and reports its result on the main
 * thread: the phonebook (execute()), an XML service call (executeLegacy) or an image (loadBitmap).
 */
public class CustomAsyncTask<T> {
    /** The XML namespace of the legacy service a request belongs to. */
    public enum Namespace {
        MyChart_2013_Service("urn:Epic-com:MyChartMobile.2013.Services");

        private final String value;

        Namespace(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    static final String PHONEBOOK_URL_KEY = "Preference_Phonebook_URL";
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final AsyncCallback<T> callback;
    private final BitmapTaskCallback<T> bitmapCallback;
    private Namespace namespace = Namespace.MyChart_2013_Service;
    private boolean showLoadingDialog = true;
    private Future<?> future;
    private volatile boolean cancelled;

    public CustomAsyncTask(AsyncCallback<T> callback) {
        this(null, callback, null);
    }

    public CustomAsyncTask(Context context, BitmapTaskCallback<T> callback) {
        this(context, null, callback);
    }

    private CustomAsyncTask(Context context, AsyncCallback<T> callback, BitmapTaskCallback<T> bitmapCallback) {
        this.context = context;
        this.callback = callback;
        this.bitmapCallback = bitmapCallback;
    }

    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    public void setShowLoadingDialog(boolean showLoadingDialog) {
        this.showLoadingDialog = showLoadingDialog;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    /**
     * Loads the phonebook: the server list from the phonebook URL in the preferences, kept in the
     * preferences for when it cannot be fetched.
     */
    @SuppressWarnings("unchecked")
    public void execute() {
        run(() -> {
            String url = PreferenceStore.getString(PHONEBOOK_URL_KEY, "");
            WebRequest request = new WebRequest("GET");
            if (!StringUtils.isNullOrWhiteSpace(url)) {
                request.send(url, null, null);
            }
            String xml = request.getLoadError().isSuccess() ? request.getLoadError().getBody() : PreferenceStore.getString("Preference_Phonebook_XML", "");
            if (StringUtils.isNullOrWhiteSpace(xml)) {
                throw new IllegalStateException("No phonebook", request.getLoadError().getThrowable());
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            parser.nextTag();
            ServerListResult<WebServer> result = XmlParseUtil.parseList(parser, "WebServer", parser.getName(), WebServer.class);
            PreferenceStore.putString("Preference_Phonebook_XML", xml);
            PreferenceStore.putString("Preference_Phonebook_Inst", String.valueOf(System.currentTimeMillis()));
            WebServer.register(result.getItems());
            return (T) result;
        });
    }

    /**
     * Posts an XML request to a legacy service of the current server (for the patient at the
     * index) and reports the XML answer.
     */
    @SuppressWarnings("unchecked")
    public void executeLegacy(String path, String body, int userIndex) {
        Namespace requestNamespace = namespace;
        run(() -> (T) postLegacy(path, body, userIndex, requestNamespace));
    }

    /** Like executeLegacy; the requests run side by side. */
    public void executeParallel(String path, String body, int userIndex) {
        executeLegacy(path, body, userIndex);
    }

    /** Posts an XML request to a legacy service of the current server and waits for its XML answer. */
    public static String postLegacy(String path, String body, int userIndex, Namespace namespace) throws Exception {
        WebServer server = SessionStore.getServer();
        String url = (server == null ? "" : server.getUrl()) + "/" + path;
        String token = SessionStore.getUser() == null ? null : SessionStore.getUser().getToken(TokenType.MyChart);
        WebRequest request = new WebRequest("POST");
        request.addHeader("Content-Type", "text/xml");
        request.addHeader("X-Epic-Namespace", namespace.getValue());
        request.addHeader("X-Epic-PatientIndex", String.valueOf(userIndex));
        if (token != null) {
            request.addHeader("Authorization", "MyChart " + token);
        }
        request.send(url, body, null);
        LoadError error = request.getLoadError();
        if (!error.isSuccess()) {
            throw new LoadFailure(error);
        }
        return error.getBody();
    }

    /** A request that came back with an error, or none: its status (-1 without an answer) goes on to the callback. */
    private static final class LoadFailure extends Exception {
        final LoadError error;

        LoadFailure(LoadError error) {
            super("HTTP " + error.getStatus(), error.getThrowable());
            this.error = error;
        }
    }

    /** Loads an image, scaled to the given height (a width or height of -1 keeps the image's own). */
    @SuppressWarnings("unchecked")
    public void loadBitmap(String url, int width, int height) {
        run(() -> {
            WebRequest request = new WebRequest("GET");
            byte[] bytes = request.download(url);
            Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null && height > 0 && bitmap.getHeight() > 0) {
                int scaledWidth = width > 0 ? width : bitmap.getWidth() * height / bitmap.getHeight();
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, scaledWidth), height, true);
            }
            if (bitmap == null) {
                throw new IllegalStateException("No image at " + url);
            }
            return (T) bitmap;
        });
    }

    private void run(Callable<T> work) {
        final boolean dialog = showLoadingDialog && context instanceof FragmentActivity;
        if (dialog) {
            LoadingDialog.showLoadingIndicator(((FragmentActivity) context).getSupportFragmentManager(), null);
        }
        FutureTask<Void> task = new FutureTask<Void>(() -> {
            T result = null;
            Exception failure = null;
            try {
                result = work.call();
            } catch (Exception e) {
                failure = e;
            }
            final T value = result;
            final Exception error = failure;
            sMainHandler.post(() -> {
                if (dialog) {
                    LoadingDialog.dismissLoadingIndicator(((FragmentActivity) context).getSupportFragmentManager());
                }
                if (cancelled) {
                    return;
                }
                if (error == null) {
                    if (callback != null) callback.onSuccess(value);
                    if (bitmapCallback != null) bitmapCallback.onSuccess(value);
                } else {
                    LoadError loadError = error instanceof LoadFailure ? ((LoadFailure) error).error : new LoadError(-1, null, error);
                    if (callback != null) callback.onError(loadError);
                    if (bitmapCallback != null) bitmapCallback.onFailure(loadError);
                }
            });
        }, null) {
            // A task cancelled before it ran never reaches the dismissal above, so its indicator goes here.
            @Override
            protected void done() {
                if (dialog && isCancelled()) {
                    sMainHandler.post(() -> LoadingDialog.dismissLoadingIndicator(((FragmentActivity) context).getSupportFragmentManager()));
                }
            }
        };
        future = task;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }
}
