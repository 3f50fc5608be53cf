/*
 * One of the two methods runs on the main thread for each finished, uncancelled CustomAsyncTask.
 */
package epic.mychart.android.library.utilities;

import epic.mychart.android.library.customobjects.LoadError;

/**
 * Receives the result of a CustomAsyncTask on the main thread.
 */
public interface AsyncCallback<T> {
    void onSuccess(T result);

    void onError(LoadError error);
}
