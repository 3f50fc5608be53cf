package epic.mychart.android.library.springboard;

/**
 * A feature an organization adds to the app (a link to a page or to another app), by its key.
 */
public class CustomFeature {
    public enum WPFeatureType {
        UNKNOWN, APP
    }

    private final String key;
    private boolean app;

    public CustomFeature(String key) {
        this.key = key;
    }

    /** A feature by its key, opening another app or a page. */
    public static CustomFeature create(String key, boolean isApp) {
        CustomFeature feature = new CustomFeature(key);
        feature.app = isApp;
        return feature;
    }

    public boolean isApp() {
        return app;
    }

    public String getKey() {
        return key;
    }
}
