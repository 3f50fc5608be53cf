/*
 * Base for image results: a subclass receives the target view and the server at construction and
 * fills in both outcomes, which CustomAsyncTask calls on the main thread once the image task ends.
 */
package epic.mychart.android.library.utilities;

import android.view.View;

import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * Receives an image a CustomAsyncTask loaded for a view of a server's login page.
 */
public abstract class BitmapTaskCallback<T> {
    protected final View view;
    protected final WebServer webServer;

    public BitmapTaskCallback(View view, WebServer webServer) {
        this.view = view;
        this.webServer = webServer;
    }

    public abstract void onSuccess(T result);

    public abstract void onFailure(LoadError error);
}
