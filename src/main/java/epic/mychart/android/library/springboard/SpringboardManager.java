/*
 * Keeps one static, process-wide list of features. getFeatures hands out the live list itself, so
 * callers add to it directly, and reset empties that same list in place.
 */
package epic.mychart.android.library.springboard;

import java.util.ArrayList;
import java.util.List;

/**
 * The features of the signed-in organization's home screen for the session.
 */
public final class SpringboardManager {
    private static final List<CustomFeature> sFeatures = new ArrayList<>();

    private SpringboardManager() {
    }

    public static List<CustomFeature> getFeatures() {
        return sFeatures;
    }

    /** A new session or a logout starts from no features. */
    public static void reset() {
        sFeatures.clear();
    }
}
